// Stand-in for Minecraft (intermediary names): the lore component value, written from the mod's calls.
package net.minecraft;

import java.util.List;

/** Lore: the lines shown under an item's name. */
public record class_9290(List<class_2561> lines) {
    public class_9290 {
        lines = List.copyOf(lines);
    }
}
