// Stand-in for Minecraft (intermediary names): a block position (BlockPos), written from the mod's calls.
package net.minecraft;

/** A block position; a value with equals, hashCode and toString. */
public record class_2338(int x, int y, int z) {
}
