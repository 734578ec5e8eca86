package name.modid.client;

public final class StatStageRenderer {
    private StatStageRenderer() {
    }

    /**
     * Empty body, so calling it any number of times changes nothing.
     */
    public static void init() {
        // The feature's code is not part of this program.
    }
}
