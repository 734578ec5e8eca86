/*
 * Client-only NeoForge entry point that wires the shared client code into NeoForge's lifecycle.
 * The constructor registers a client-setup listener and a payload-registration listener on the mod
 * bus, a post-tick listener on the game bus, and a config screen factory on the mod container.
 * Each incoming sync payload is decoded by its stream codec and handed to a client holder on the
 * main thread.
 */
package name.modid.neoforge;

import name.modid.CobblemonBattleExtras;
import name.modid.client.BattleExtrasConfigScreen;
import name.modid.client.CobblemonBattleExtrasClient;
import name.modid.client.ServerConfigHolder;
import name.modid.client.net.TeamBallClientData;
import name.modid.net.payload.ServerConfigSyncPayload;
import name.modid.net.payload.TeamBallSyncPayload;
import name.modid.net.payload.UpdateServerConfigPayload;
import name.modid.neoforge.client.MegaShowdownModMenuCompat;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * With dist = Dist.CLIENT, the loader constructs this class only on the physical client.
 */
@Mod(value = CobblemonBattleExtras.MOD_ID, dist = Dist.CLIENT)
public final class CobblemonBattleExtrasNeoForge {

    public CobblemonBattleExtrasNeoForge(IEventBus modEventBus, ModContainer container) {
        // enqueueWork runs client init and the config-screen registration on the main thread
        // instead of the parallel setup worker.
        modEventBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(() -> {
            CobblemonBattleExtrasClient.init();
            MegaShowdownModMenuCompat.registerProvidedConfigScreen();
        }));
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, CobblemonBattleExtrasNeoForge::registerPayloads);
        // Registered on NeoForge.EVENT_BUS rather than the mod bus, because tick events are fired
        // on the game bus; it runs after every client tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> CobblemonBattleExtrasClient.onClientTick());
        // The supplier returns a factory that builds a new BattleExtrasConfigScreen on top of
        // whichever screen opened it.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                () -> (mod, parent) -> new BattleExtrasConfigScreen(parent));
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version under which all three payload types are registered.
        PayloadRegistrar registrar = event.registrar("1");
        // enqueueWork applies the server's options and edit flag on the main game thread.
        registrar.playToClient(ServerConfigSyncPayload.TYPE, ServerConfigSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ServerConfigHolder.update(
                        payload.hideOpponentPokeballTypes(), payload.battleSpeedMultiplier(), payload.canEdit())));
        // The same pattern applies to one actor's team, which is handed over by the actor's UUID
        // with its slot list.
        registrar.playToClient(TeamBallSyncPayload.TYPE, TeamBallSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> TeamBallClientData.update(payload.actor(), payload.slots())));
        // Handled on the server, which is not part of this client mod
        registrar.playToServer(UpdateServerConfigPayload.TYPE, UpdateServerConfigPayload.STREAM_CODEC,
                (payload, context) -> { });
    }
}
