/*
 * Loader-neutral way to send a payload from client to server; Services.NETWORK holds the
 * implementation.
 */
package name.modid.platform.services;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface INetworkHelper {
    void sendToServer(CustomPacketPayload payload);
}
