// Stand-in for Minecraft (intermediary names): the custom model data component value, written from the mod's calls.
package net.minecraft;

/** Custom model data: a number a resource pack can pick a model by. */
public record class_9280(int value) {
}
