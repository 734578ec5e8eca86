// Stand-in for Cobblemon's BattleMessagePacket: battle log lines from the server, as translatable components.
package com.cobblemon.mod.common.net.messages.client.battle;

import net.minecraft.network.chat.Component;

import java.util.List;

public record BattleMessagePacket(List<Component> messages) {
    public List<Component> getMessages() { return messages; }
}
