// Stand-in for Minecraft (intermediary names): a menu slot, written from the mod's calls.
package net.minecraft;

/** One slot of a menu, showing slot index of an inventory at a position (x, y) on screen. */
public class class_1735 {
    private final class_1263 inventory;
    private final int index;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
    }

    /** Whether stack may be put into this slot; any stack may by default. */
    public boolean method_7680(class_1799 stack) {
        return true;
    }

    /** Whether the player may take from this slot; anyone may by default. */
    public boolean method_7674(class_1657 player) {
        return true;
    }

    /** Whether the slot holds a stack. */
    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    /** The stack in the slot. */
    public class_1799 method_7677() {
        return inventory.method_5438(index);
    }

    /** Puts stack into the slot and marks it changed. */
    public void method_53512(class_1799 stack) {
        inventory.method_5447(index, stack);
        method_7668();
    }

    /** Marks the slot's inventory as changed. */
    public void method_7668() {
        inventory.method_5431();
    }

    /** Host-side: the inventory behind this slot. */
    public class_1263 getInventory() {
        return inventory;
    }

    /** Host-side: the slot index within its inventory. */
    public int getIndex() {
        return index;
    }
}
