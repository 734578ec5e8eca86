// Stand-in for Cobblemon's client handler of BattleMessagePacket: adds the lines to the battle log.
// handle() runs the mixins' HEAD handlers through the Mixin stand-in.
package com.cobblemon.mod.common.client.net.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.spongepowered.asm.mixin.transformer.MixinWeaver;

public final class BattleMessageHandler {
    public static final BattleMessageHandler INSTANCE = new BattleMessageHandler();

    private BattleMessageHandler() {}

    public void handle(BattleMessagePacket packet, Minecraft client) {
        if (MixinWeaver.inject(this, "handle", "HEAD", packet, client).isCancelled()) return;
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) return;
        for (Component message : packet.getMessages()) battle.getMessages().add(message.getString());
    }
}
