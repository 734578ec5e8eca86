// Stand-in for NeoForge's IPayloadContext: what a payload handler may do on receipt.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    /**
     * Runs at once; NeoForge queues it for the main thread.
     */
    default void enqueueWork(Runnable work) { work.run(); }
}
