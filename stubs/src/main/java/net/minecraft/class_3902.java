// Stand-in for Minecraft (intermediary names): the unit value, written from the mod's calls.
package net.minecraft;

/** The single value of a component that is only present or absent. */
public enum class_3902 {
    field_17274
}
