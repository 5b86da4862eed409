// Stand-in for Minecraft (intermediary names): an item type, written from the mod's calls.
package net.minecraft;

import java.util.Objects;

/** One kind of item, known by its id; the items themselves live in {@link class_7923#field_41178}. */
public final class Item {
    /** Host-side: how many of one item a single slot holds; every item of this stand-in stacks to 64. */
    public static final int MAX_COUNT = 64;

    private final class_2960 id;

    public Item(class_2960 id) {
        this.id = Objects.requireNonNull(id, "id");
    }

    public class_2960 id() {
        return id;
    }

    /** Host-side: the largest count one stack of this item may have. */
    public int maxCount() {
        // Real items differ: swords stack to 1.
        return MAX_COUNT;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
