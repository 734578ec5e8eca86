// Stand-in for Cobblemon's FloatingState: a posable state not tied to an entity (GUI portraits).
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState extends PosableState {
}
