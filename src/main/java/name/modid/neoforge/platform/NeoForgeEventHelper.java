/*
 * Implements the shared render hooks with NeoForge's post-render events, turning each event's
 * fields into the arguments of the loader-neutral callback.
 */
package name.modid.neoforge.platform;

import name.modid.platform.services.IEventHelper;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class NeoForgeEventHelper implements IEventHelper {
    @Override
    public void registerHudRender(HudRenderCallback callback) {
        // Fires after the GUI is drawn each frame, passing the partial tick taken from the event's
        // delta tracker.
        NeoForge.EVENT_BUS.addListener(RenderGuiEvent.Post.class,
                event -> callback.onHudRender(event.getGuiGraphics(), event.getPartialTick().getGameTimeDeltaPartialTick(true)));
    }

    @Override
    public void registerScreenRender(ScreenRenderCallback callback) {
        // Fires after each screen renders and passes the screen itself, so a callback can check
        // which screen is open.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Render.Post.class,
                event -> callback.onScreenRender(event.getScreen(), event.getGuiGraphics(), event.getMouseX(), event.getMouseY(), event.getPartialTick()));
    }
}
