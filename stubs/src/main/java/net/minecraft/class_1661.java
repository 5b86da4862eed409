// Stand-in for Minecraft (intermediary names): a player's inventory, written from the mod's calls.
package net.minecraft;

import java.util.Arrays;

/** A player's 36 slots: 0 to 8 are the hotbar, 9 to 35 the main inventory. */
public class class_1661 implements class_1263 {
    /** Host-side: the number of slots. */
    public static final int SIZE = 36;

    private final class_1657 player;
    private final class_1799[] stacks = new class_1799[SIZE];

    public class_1661(class_1657 player) {
        this.player = player;
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override
    public void method_5448() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        // Minecraft's player inventory also counts armour and offhand slots, 41 in all; here 36.
        return SIZE;
    }

    @Override
    public boolean method_5442() {
        for (class_1799 stack : stacks) {
            if (!stack.method_7960()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return stacks[slot];
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = stacks[slot];
        if (amount >= stack.method_7947()) {
            return method_5441(slot);
        }
        return stack.method_7971(amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = stacks[slot];
        stacks[slot] = class_1799.field_8037;
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        stacks[slot] = stack == null || stack.method_7960() ? class_1799.field_8037 : stack;
    }

    /** Nothing to do here: this stand-in keeps the inventory in memory only. */
    @Override
    public void method_5431() {
    }

    /** Only its own player may use a player's inventory. */
    @Override
    public boolean method_5443(class_1657 player) {
        return player == this.player;
    }

    /**
     * Host-side: puts as much of stack as fits into this inventory, first onto stacks of the same item
     * and components, then into empty slots, in slot order. Lowers stack's count by what went in and
     * returns whether all of it did.
     */
    public boolean insertStack(class_1799 stack) {
        for (int slot = 0; slot < SIZE && !stack.method_7960(); slot++) {
            class_1799 held = stacks[slot];
            if (!held.method_7960() && class_1799.canStack(held, stack)) {
                int moved = Math.min(stack.method_7947(), held.getMaxCount() - held.method_7947());
                if (moved > 0) {
                    held.setCount(held.method_7947() + moved);
                    stack.setCount(stack.method_7947() - moved);
                }
            }
        }
        for (int slot = 0; slot < SIZE && !stack.method_7960(); slot++) {
            if (stacks[slot].method_7960()) {
                stacks[slot] = stack.method_7971(Math.min(stack.method_7947(), stack.getMaxCount()));
            }
        }
        return stack.method_7960();
    }
}
