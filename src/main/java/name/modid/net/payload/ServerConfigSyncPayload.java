/*
 * Encodes the server's battle options and this player's edit permission as a boolean, a float and
 * a boolean, in that order. STREAM_CODEC pairs write with the buffer constructor, so both must
 * keep the same field order; otherwise each read lands on the wrong field.
 */
package name.modid.net.payload;

import name.modid.CobblemonBattleExtras;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: the server's options and whether this player may edit them. */
public record ServerConfigSyncPayload(boolean hideOpponentPokeballTypes, float battleSpeedMultiplier, boolean canEdit) implements CustomPacketPayload {
    /**
     * Channel id in the mod's namespace; the sender must register the same id.
     */
    public static final Type<ServerConfigSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(CobblemonBattleExtras.MOD_ID, "server_config_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerConfigSyncPayload> STREAM_CODEC =
            CustomPacketPayload.codec(ServerConfigSyncPayload::write, ServerConfigSyncPayload::new);

    /**
     * Reads the fields in the order write emits them: hide flag, speed multiplier, edit flag.
     */
    private ServerConfigSyncPayload(RegistryFriendlyByteBuf buf) {
        this(buf.readBoolean(), buf.readFloat(), buf.readBoolean());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(hideOpponentPokeballTypes);
        buf.writeFloat(battleSpeedMultiplier);
        buf.writeBoolean(canEdit);
    }

    @Override
    public Type<ServerConfigSyncPayload> type() {
        return TYPE;
    }
}
