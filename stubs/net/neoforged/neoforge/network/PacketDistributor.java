// Stand-in for NeoForge's PacketDistributor (the client side).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Payloads are handled at once, in call order, not sent over a connection.
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload other : payloads) NetworkRegistry.sendToServer(other);
    }
}
