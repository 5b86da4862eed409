// Stand-in for Minecraft (intermediary names): a named menu factory, written from the mod's calls.
package net.minecraft;

import java.util.Objects;

/** Makes a menu for a player, and holds the title the menu is shown with. */
public final class class_747 {
    /** How the menu is made: from a sync id, the player's inventory and the player. */
    @FunctionalInterface
    public interface MenuConstructor {
        class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player);
    }

    private final MenuConstructor constructor;

    public class_747(MenuConstructor constructor, class_2561 title) {
        // The title is dropped; Minecraft keeps it as the display name.
        this.constructor = Objects.requireNonNull(constructor, "constructor");
    }

    /** Host-side: makes the menu. */
    public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player) {
        return constructor.createMenu(syncId, inventory, player);
    }
}
