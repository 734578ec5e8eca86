/*
 * Encodes the server options that this player asks for as a boolean followed by a float. Unlike
 * ServerConfigSyncPayload, it carries no edit flag. The client only registers a no-op handler for
 * it, so it is only sent from here.
 */
package name.modid.net.payload;

import name.modid.CobblemonBattleExtras;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: the full server options this player asks for. */
public record UpdateServerConfigPayload(boolean hideOpponentPokeballTypes, float battleSpeedMultiplier) implements CustomPacketPayload {
    public static final Type<UpdateServerConfigPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(CobblemonBattleExtras.MOD_ID, "update_server_config"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateServerConfigPayload> STREAM_CODEC =
            CustomPacketPayload.codec(UpdateServerConfigPayload::write, UpdateServerConfigPayload::new);

    /**
     * Must read in the same order that write uses: the hide flag first, then the speed multiplier.
     */
    private UpdateServerConfigPayload(RegistryFriendlyByteBuf buf) {
        this(buf.readBoolean(), buf.readFloat());
    }

    /**
     * The field order here defines the wire format that the receiving side decodes.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(hideOpponentPokeballTypes);
        buf.writeFloat(battleSpeedMultiplier);
    }

    @Override
    public Type<UpdateServerConfigPayload> type() {
        return TYPE;
    }
}
