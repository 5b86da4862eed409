/*
 * Builds a chest-style menu whose top slots show GuiItem entries and cannot be taken from, with
 * the player's main inventory and hotbar below. An anonymous class_1263 holds the menu items, and
 * each GuiLockedSlot points into it. Clicks on menu slots are handed to the GuiInteraction instead
 * of moving items, and closing the screen is reported to it as well. updateGuiContents and
 * updateGuiSlots rewrite that backing array in place, then call method_5431 once.
 */
package org.rensalix.scobbleboosters.gui.core

import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1713
import net.minecraft.class_1735
import net.minecraft.class_1799
import net.minecraft.class_3222

/**
 * Generic menu handler for chest-like custom GUIs.
 */
class CustomGuiScreenHandler(
    syncId: Int,
    playerInventory: class_1661,
    initialGuiItems: List<GuiItem>,
    private val inventorySize: Int,
    val menuId: String,
    private val interaction: GuiInteraction,
) : class_1703(getGuiScreenHandlerType(inventorySize), syncId) {
    /** Accessor for the GUI inventory size. */
    val size: Int get() = inventorySize

    private val guiInventory =
        object : class_1263 {
            // Every entry starts as field_8037, so a slot without a GuiItem stays empty.
            private val items = Array(inventorySize) { class_1799.field_8037 }

            init {
                // A GuiItem whose slot is outside 0 until inventorySize is dropped without error;
                // if two share a slot, the later one in the list wins.
                initialGuiItems.forEach { guiItem ->
                    if (guiItem.slot in 0 until inventorySize) {
                        items[guiItem.slot] = guiItem.itemStack
                    }
                }
            }

            override fun method_5448() = items.fill(class_1799.field_8037)

            override fun method_5439(): Int = items.size

            override fun method_5442(): Boolean = items.all { it.method_7960() }

            override fun method_5438(slot: Int): class_1799 = items[slot]

            override fun method_5434(
                slot: Int,
                amount: Int,
            ): class_1799 {
                val stack = method_5438(slot)
                // Removes the whole stack when amount covers its count; otherwise method_7971
                // splits amount off the stored stack.
                return if (stack.method_7947() <= amount) method_5441(slot) else stack.method_7971(amount)
            }

            override fun method_5441(slot: Int): class_1799 {
                val stack = items[slot]
                items[slot] = class_1799.field_8037
                return stack
            }

            override fun method_5447(
                slot: Int,
                stack: class_1799,
            ) {
                items[slot] = stack
            }

            // Forwards change notices to the handler's method_7623, which is how updateGuiSlots
            // pushes rewritten slots out.
            override fun method_5431() = method_7623()

            override fun method_5443(player: class_1657): Boolean = true
        }

    /**
     * The order in which slots are added fixes their indices: menu slots first, then 27
     * main-inventory slots, then 9 hotbar slots. method_7601 and method_7593 rely on this order.
     */
    init {
        // Add locked inventory rows for the GUI.
        for (i in 0 until inventorySize) {
            // Slot i goes in column i % 9 and row i / 9; for example, i = 10 lands at x = 26, y =
            // 18.
            method_7621(
                GuiLockedSlot(
                    guiInventory,
                    i,
                    8 + (i % 9) * 18,
                    18 * (i / 9),
                ),
            )
        }

        // Player inventory.
        for (row in 0 until 3) {
            for (col in 0 until 9) {
                // The + 9 skips player inventory indices 0..8, which the hotbar loop below uses.
                method_7621(class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18))
            }
        }

        // Hotbar.
        for (col in 0 until 9) {
            method_7621(class_1735(playerInventory, col, 8 + col * 18, 142))
        }
    }

    override fun method_7597(player: class_1657?): Boolean = true

    override fun method_7601(
        player: class_1657,
        invSlot: Int,
    ): class_1799 {
        // A missing index, or a slot whose method_7681 is false, gives field_8037.
        val slot = field_7761.getOrNull(invSlot) ?: return class_1799.field_8037
        if (!slot.method_7681()) return class_1799.field_8037

        // Locked GUI slots never produce items.
        if (invSlot < inventorySize) return class_1799.field_8037

        val slotStack = slot.method_7677()
        // Copied before the move because method_7616 may shrink the slot stack; the copy is what
        // gets returned.
        val original = slotStack.method_7972()

        // For example, with inventorySize 27 the main inventory spans 27..53 and the hotbar
        // 54..62. A shift-click in one range moves the stack into the other.
        val playerInvStart = inventorySize
        val hotbarStart = playerInvStart + 27
        val hotbarEnd = playerInvStart + 36

        val moved =
            when (invSlot) {
                in playerInvStart until hotbarStart -> {
                    method_7616(slotStack, hotbarStart, hotbarEnd, false)
                }

                in hotbarStart until hotbarEnd -> {
                    method_7616(slotStack, playerInvStart, hotbarStart, false)
                }

                else -> {
                    false
                }
            }

        // Returning field_8037 when nothing moved tells the caller no transfer happened.
        if (!moved) return class_1799.field_8037

        // An emptied source slot is set to field_8037; a partly moved stack stays and method_7668
        // is called on its slot.
        if (slotStack.method_7960()) {
            slot.method_53512(class_1799.field_8037)
        } else {
            slot.method_7668()
        }

        return original
    }

    override fun method_7593(
        slotIndex: Int,
        button: Int,
        actionType: class_1713?,
        player: class_1657?,
    ) {
        // Clicks outside the menu slots, or by a player that is not class_3222, go to the default
        // handling, except action type field_7793, which is ignored. Menu-slot clicks never reach
        // super.
        if (slotIndex !in 0 until inventorySize || player !is class_3222) {
            when (actionType) {
                class_1713.field_7793 -> {}

                else -> super.method_7593(slotIndex, button, actionType, player)
            }
            return
        }

        // The flag is true only for button 1.
        interaction.onItemClick(slotIndex, player, button == 1)
    }

    override fun method_7595(player: class_1657?) {
        // super runs before the close callback.
        super.method_7595(player)
        if (player is class_3222) {
            interaction.onGuiClose(player)
        }
    }

    /** Updates the GUI items without closing the current screen. */
    fun updateGuiContents(newItems: List<GuiItem>) {
        updateGuiSlots(newItems, 0 until inventorySize)
    }

    /** Updates only the specified slots without touching the rest of the GUI. */
    fun updateGuiSlots(
        newItems: List<GuiItem>,
        targetSlots: Iterable<Int>,
    ) {
        // If newItems has duplicate slots, associateBy keeps the last one.
        val itemsBySlot = newItems.associateBy { it.slot }

        // Each target slot is written once. A target with no entry in newItems is cleared. For
        // example, targets [2, 2, 5] with only slot 2 supplied write slot 2, then empty slot 5.
        targetSlots.distinct().forEach { slot ->
            if (slot !in 0 until inventorySize) return@forEach

            val itemStack = itemsBySlot[slot]?.itemStack ?: class_1799.field_8037
            guiInventory.method_5447(slot, itemStack)
        }

        guiInventory.method_5431()
    }
}
