/*
 * Carries one opposing actor's team as a UUID followed by a count-prefixed list of slots. write
 * and readSlots mirror each other field by field: a var-int slot index, four UTF strings (ball,
 * species, display name, form), then the fainted and revealed flags. Null strings are written as
 * empty strings, so after decoding no slot string is null.
 */
package name.modid.net.payload;

import name.modid.CobblemonBattleExtras;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Server to client: one opposing actor's team, slot by slot (ball, species, display name, form, fainted, revealed). */
public record TeamBallSyncPayload(UUID actor, List<Slot> slots) implements CustomPacketPayload {
    /** One team slot: 0..5 in team order. */
    public record Slot(int slot, String ballName, String speciesName, String speciesDisplayName, String formName,
            boolean fainted, boolean revealed) {
    }

    public static final Type<TeamBallSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(CobblemonBattleExtras.MOD_ID, "team_ball_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TeamBallSyncPayload> STREAM_CODEC =
            CustomPacketPayload.codec(TeamBallSyncPayload::write, TeamBallSyncPayload::new);

    private TeamBallSyncPayload(RegistryFriendlyByteBuf buf) {
        this(buf.readUUID(), readSlots(buf));
    }

    private static List<Slot> readSlots(RegistryFriendlyByteBuf buf) {
        // The var-int count sizes the list up front; a count of 0 yields an empty list.
        int count = buf.readVarInt();
        List<Slot> slots = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates constructor arguments from left to right, so the reads happen in
            // exactly the order write produced them.
            slots.add(new Slot(buf.readVarInt(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                    buf.readBoolean(), buf.readBoolean()));
        }
        return slots;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(actor);
        // The count goes before the slots so that readSlots knows how many to read.
        buf.writeVarInt(slots.size());
        for (Slot slot : slots) {
            buf.writeVarInt(slot.slot());
            // writeUtf cannot take null, so each string passes through orEmpty; a null ball name
            // arrives as an empty string.
            buf.writeUtf(orEmpty(slot.ballName()));
            buf.writeUtf(orEmpty(slot.speciesName()));
            buf.writeUtf(orEmpty(slot.speciesDisplayName()));
            buf.writeUtf(orEmpty(slot.formName()));
            buf.writeBoolean(slot.fainted());
            buf.writeBoolean(slot.revealed());
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public Type<TeamBallSyncPayload> type() {
        return TYPE;
    }
}
