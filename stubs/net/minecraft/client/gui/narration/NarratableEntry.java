// Stand-in for Minecraft's NarratableEntry (narration itself is not played here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
