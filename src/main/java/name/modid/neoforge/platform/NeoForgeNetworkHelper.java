/*
 * Sends client-to-server payloads through NeoForge's PacketDistributor for shared code that calls
 * Services.NETWORK.
 */
package name.modid.neoforge.platform;

import name.modid.platform.services.INetworkHelper;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

public class NeoForgeNetworkHelper implements INetworkHelper {
    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // The payload's type has to be registered with playToServer, as UpdateServerConfigPayload
        // is.
        PacketDistributor.sendToServer(payload);
    }
}
