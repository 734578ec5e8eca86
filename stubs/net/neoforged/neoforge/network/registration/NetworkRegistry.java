// Stand-in for NeoForge's NetworkRegistry and the client's connection: payloads cross it encoded and decoded by their
// registered codecs; client-bound ones reach the registered client handler, server-bound ones the server that the host plugs in.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class NetworkRegistry {
    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private static final Map<ResourceLocation, Registration> toClient = new HashMap<>();
    private static final Map<ResourceLocation, Registration> toServer = new HashMap<>();
    /**
     * Server-bound payloads go to this consumer, which does nothing until connectServer is called;
     * their registered handlers are never called here.
     */
    private static Consumer<CustomPacketPayload> server = payload -> {};

    private NetworkRegistry() {}

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                         IPayloadHandler<?> handler, boolean clientBound) {
        (clientBound ? toClient : toServer).put(type.id(), new Registration(codec, handler));
    }

    public static void connectServer(Consumer<CustomPacketPayload> serverSide) { server = serverSide; }

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(Registration registration, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, Object> codec = (StreamCodec<RegistryFriendlyByteBuf, Object>) registration.codec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        return (T) codec.decode(buffer);
    }

    @SuppressWarnings("unchecked")
    public static void deliverToClient(CustomPacketPayload payload) {
        // The client handler runs at once on the calling thread, with a context whose enqueueWork
        // runs the work immediately, unlike NeoForge's network thread handoff.
        Registration registration = toClient.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("No client handler for " + payload.type().id());
        ((IPayloadHandler<Object>) registration.handler()).handle(roundTrip(registration, payload), new IPayloadContext() {});
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Registration registration = toServer.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload not registered: " + payload.type().id());
        server.accept(roundTrip(registration, payload));
    }
}
