package name.modid.client;

import com.cobblemon.mod.common.client.CobblemonClient;

/**
 * Static helpers that fade battle HUD colours to Cobblemon's overlay opacity.
 */
public final class BattleOpacityHelper {
    private BattleOpacityHelper() {
    }

    /**
     * Alpha for the battle HUD: Cobblemon's overlay fade (0.5 while the battle is minimised, 1.0 while it is open),
     * or by the standby transparency mode: invisible fades to 0 while minimised, opaque stays at 1.
     */
    public static float getBattleOpacity() {
        double overlay;
        double ratio;
        try {
            overlay = CobblemonClient.INSTANCE.getBattleOverlay().getOpacity();
            ratio = CobblemonClient.INSTANCE.getBattleOverlay().getOpacityRatio();
        } catch (Throwable ignored) {
            return 1.0f;
        }
        float opacity = switch (BattleExtrasConfig.getStandbyHudTransparencyMode()) {
            case 1 -> (float) ratio;
            case 2 -> 1.0f;
            default -> (float) overlay;
        };
        return Math.max(0.0f, Math.min(1.0f, opacity));
    }

    public static int applyOpacity(int argb, float opacity) {
        float clamped = Math.max(0.0f, Math.min(1.0f, opacity));
        // Only the existing alpha byte is scaled and RGB is kept. For example, alpha 0x80 at 0.5
        // becomes round(64) = 0x40.
        int alpha = Math.round(((argb >>> 24) & 0xFF) * clamped);
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }
}
