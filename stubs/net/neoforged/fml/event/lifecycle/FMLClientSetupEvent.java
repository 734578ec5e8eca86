// Stand-in for NeoForge's FMLClientSetupEvent.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    /**
     * Runs the work at once on the calling thread and returns nothing, unlike NeoForge, which
     * queues it for later and returns a CompletableFuture.
     */
    public void enqueueWork(Runnable work) { work.run(); }
}
