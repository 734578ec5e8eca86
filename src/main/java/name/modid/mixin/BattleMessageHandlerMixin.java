/*
 * Injects at the start of Cobblemon's battle message handler so each message component in a packet
 * reaches BattleMessageSubscriber before the original handling runs. The injection never cancels,
 * so Cobblemon still processes the packet as usual.
 */
package name.modid.mixin;

import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;

import name.modid.client.BattleMessageSubscriber;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands every battle message (key and arguments, before Cobblemon wraps it into log lines) to BattleMessageSubscriber. */
@Mixin(BattleMessageHandler.class)
public class BattleMessageHandlerMixin {
    @Inject(method = "handle", at = @At("HEAD"))
    private void cobblemonBattleExtras$onHandle(BattleMessagePacket packet, Minecraft client, CallbackInfo ci) {
        for (Component message : packet.getMessages()) {
            // Each message has its own try, so a throw for one message skips only that message and
            // never stops the remaining ones or Cobblemon's handler.
            try {
                BattleMessageSubscriber.onMessage(message);
            } catch (Throwable ignored) {}
        }
    }
}
