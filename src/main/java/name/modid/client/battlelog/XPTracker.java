package name.modid.client.battlelog;

public final class XPTracker {
    private XPTracker() {
    }

    public static void tick() {
        // The feature's code is not part of this program.
    }
}
