// Stand-in for Minecraft (intermediary names): a menu (screen handler), written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * An open menu: a list of slots over one or more inventories, and the stack the player holds on the
 * cursor while moving items between slots.
 */
public abstract class class_1703 {
    /** The slots, in the order they were added; a click names a slot by its index here. */
    public final List<class_1735> field_7761 = new ArrayList<>();

    private class_1799 cursorStack = class_1799.field_8037;

    /**
     * Type and syncId are dropped; Minecraft keeps them as the menu's type and syncId.
     */
    protected class_1703(class_3917<?> type, int syncId) {
    }

    /** Adds a slot at the next index and returns it. */
    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    /** Moves the stack of slot index elsewhere in the menu; returns what moved, or the empty stack. */
    public abstract class_1799 method_7601(class_1657 player, int index);

    /** Whether the player may keep using this menu. */
    public abstract boolean method_7597(class_1657 player);

    /**
     * A click on slot slotIndex with button 0 (left) or 1 (right). The default carries out
     * {@link class_1713#PICKUP} and {@link class_1713#QUICK_MOVE} clicks, then sends updates; other
     * action types do nothing here.
     */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Minecraft treats index -999 as a click outside the window that drops the cursor stack;
        // here it is ignored.
        if (slotIndex < 0 || slotIndex >= field_7761.size()) {
            return;
        }
        if (actionType == class_1713.PICKUP && (button == 0 || button == 1)) {
            pickup(field_7761.get(slotIndex), button == 0, player);
        } else if (actionType == class_1713.QUICK_MOVE) {
            // Minecraft calls this again while it keeps moving the same item; this stub calls it
            // once.
            method_7601(player, slotIndex);
        } else {
            return;
        }
        method_7623();
    }

    /**
     * The menu was closed. The cursor stack goes back into the player's inventory; what does not fit
     * is discarded, as this stand-in has no world to drop it into.
     */
    public void method_7595(class_1657 player) {
        if (!cursorStack.method_7960() && player != null) {
            player.getInventory().insertStack(cursorStack);
        }
        cursorStack = class_1799.field_8037;
    }

    /**
     * Moves stack into the slots from startIndex (inclusive) to endIndex (exclusive), walking
     * backwards when fromLast: first onto stacks of the same item and components, then into empty
     * slots that accept it. Lowers stack's count by what moved and returns whether anything did.
     */
    protected boolean method_7616(class_1799 stack, int startIndex, int endIndex, boolean fromLast) {
        boolean moved = false;
        int from = Math.max(startIndex, 0);
        int to = Math.min(endIndex, field_7761.size());
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            boolean fillEmpty = pass == 1;
            for (int i = 0; i < to - from && !stack.method_7960(); i++) {
                class_1735 slot = field_7761.get(fromLast ? to - 1 - i : from + i);
                class_1799 held = slot.method_7677();
                if (!fillEmpty && !held.method_7960() && class_1799.canStack(held, stack)) {
                    int room = held.getMaxCount() - held.method_7947();
                    int amount = Math.min(room, stack.method_7947());
                    if (amount > 0) {
                        held.setCount(held.method_7947() + amount);
                        stack.setCount(stack.method_7947() - amount);
                        slot.method_7668();
                        moved = true;
                    }
                } else if (fillEmpty && held.method_7960() && slot.method_7680(stack)) {
                    slot.method_53512(stack.method_7971(Math.min(stack.method_7947(), stack.getMaxCount())));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Sends the slots that changed to the client; this stand-in has no client to send them to. */
    public void method_7623() {
    }

    // ---- Host-side ----

    /** Host-side: sets the stack the player holds on the cursor. */
    public void setCursorStack(class_1799 stack) {
        cursorStack = stack == null || stack.method_7960() ? class_1799.field_8037 : stack;
    }

    /**
     * A pickup click: an empty cursor takes the slot's stack (half of it, rounded up, for the right
     * button); a cursor over an empty slot puts its stack down (one item for the right button); a
     * cursor over a like stack adds to it (one item for the right button) up to the stack limit; a
     * cursor over another stack swaps with it.
     */
    private void pickup(class_1735 slot, boolean leftButton, class_1657 player) {
        class_1799 held = slot.method_7677();
        if (cursorStack.method_7960()) {
            if (held.method_7960() || !slot.method_7674(player)) {
                return;
            }
            int amount = leftButton ? held.method_7947() : (held.method_7947() + 1) / 2;
            setCursorStack(slot.getInventory().method_5434(slot.getIndex(), amount));
            slot.method_7668();
        } else if (held.method_7960()) {
            if (!slot.method_7680(cursorStack)) {
                return;
            }
            int amount = leftButton ? Math.min(cursorStack.method_7947(), cursorStack.getMaxCount()) : 1;
            slot.method_53512(cursorStack.method_7971(amount));
            setCursorStack(cursorStack);
        } else if (class_1799.canStack(held, cursorStack)) {
            if (!slot.method_7680(cursorStack)) {
                return;
            }
            int room = held.getMaxCount() - held.method_7947();
            int amount = Math.min(room, leftButton ? cursorStack.method_7947() : 1);
            if (amount <= 0) {
                return;
            }
            held.setCount(held.method_7947() + amount);
            cursorStack.setCount(cursorStack.method_7947() - amount);
            setCursorStack(cursorStack);
            slot.method_7668();
        } else if (slot.method_7680(cursorStack) && slot.method_7674(player)
                && cursorStack.method_7947() <= cursorStack.getMaxCount()) {
            class_1799 taken = slot.getInventory().method_5441(slot.getIndex());
            slot.method_53512(cursorStack);
            setCursorStack(taken);
        }
    }
}
