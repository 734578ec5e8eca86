package name.modid.client;

public final class UpdateChecker {
    private UpdateChecker() {
    }

    public static void init() {
        // The feature's code is not part of this program.
    }
}
