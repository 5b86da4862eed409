// Stand-in for Minecraft (intermediary names): the sound category (SoundCategory), written from the mod's calls.
package net.minecraft;

/** Sound categories; only the one the mod plays sounds in. */
public enum class_3419 {
    field_15248
}
