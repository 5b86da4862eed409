// Stand-in for Minecraft (intermediary names): the kind of a click in a menu, written from the mod's calls.
package net.minecraft;

/** What a click in a menu does (see {@link class_1703#method_7593}). */
public enum class_1713 {
    /** A click kind the code names; the default click of {@link class_1703} does nothing for it. */
    field_7793,
    /** Host-side: a plain click that picks up, puts down, merges or swaps with the cursor stack. */
    PICKUP,
    /** Host-side: a click that moves the slot's stack elsewhere through the menu's quick move. */
    QUICK_MOVE
}
