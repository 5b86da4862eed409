// Stand-in for Minecraft (intermediary names): an inventory, written from the mod's calls.
package net.minecraft;

/** A fixed number of stack slots. */
public interface class_1263 {
    /** Empties every slot. */
    void method_5448();

    /** The number of slots. */
    int method_5439();

    /** Whether every slot is empty. */
    boolean method_5442();

    /** The stack in a slot. */
    class_1799 method_5438(int slot);

    /** Takes up to amount items out of a slot and returns them. */
    class_1799 method_5434(int slot, int amount);

    /** Takes the whole stack out of a slot and returns it. */
    class_1799 method_5441(int slot);

    /** Puts a stack into a slot. */
    void method_5447(int slot, class_1799 stack);

    /** Marks the contents as changed. */
    void method_5431();

    /** Whether the player may use this inventory. */
    boolean method_5443(class_1657 player);
}
