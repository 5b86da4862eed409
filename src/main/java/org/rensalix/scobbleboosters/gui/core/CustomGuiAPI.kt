package org.rensalix.scobbleboosters.gui.core

import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3917

/**
 * Opens a GUI using the reusable menu factory.
 */
fun openGui(
    player: class_3222,
    title: class_2561,
    guiItems: List<GuiItem>,
    inventorySize: Int,
    menuId: String,
    interaction: GuiInteraction,
) {
    // Sizes must be whole rows of 9, from 1 to 6 rows (e.g. 27 = 3 rows). getGuiScreenHandlerType
    // throws for any other size.
    require(inventorySize in 9..54 && inventorySize % 9 == 0)

    val factory = CustomGuiScreenHandlerFactory(
        title = title,
        guiItems = guiItems,
        inventorySize = inventorySize,
        menuId = menuId,
        interaction = interaction,
    )

    player.method_17355(factory.create(player))
}

/**
 * Updates currently open custom GUI for [player] without closing it.
 * Returns false when target player is not in compatible custom GUI.
 */
fun updateOpenGui(
    player: class_3222,
    newItems: List<GuiItem>,
    expectedSize: Int? = null,
    expectedMenuId: String? = null,
): Boolean {
    // Returns false when the open handler is not a CustomGuiScreenHandler. A null expectation
    // skips its check.
    val activeHandler = player.field_7512 as? CustomGuiScreenHandler ?: return false

    if (expectedSize != null && expectedSize != activeHandler.size) return false
    if (expectedMenuId != null && expectedMenuId != activeHandler.menuId) return false

    activeHandler.updateGuiContents(newItems)
    return true
}

/**
 * Updates only specific slots of the currently open custom GUI for [player] without closing it.
 * Returns false when target player is not in compatible custom GUI.
 */
fun updateOpenGuiSlots(
    player: class_3222,
    newItems: List<GuiItem>,
    slots: Iterable<Int>,
    expectedSize: Int? = null,
    expectedMenuId: String? = null,
): Boolean {
    val activeHandler = player.field_7512 as? CustomGuiScreenHandler ?: return false

    if (expectedSize != null && expectedSize != activeHandler.size) return false
    if (expectedMenuId != null && expectedMenuId != activeHandler.menuId) return false

    activeHandler.updateGuiSlots(newItems, slots)
    return true
}

/**
 * Maps each allowed size to its handler type at 9 slots per row, so 54 is six rows.
 */
fun getGuiScreenHandlerType(size: Int): class_3917<*> {
    return when (size) {
        9 -> class_3917.field_18664
        18 -> class_3917.field_18665
        27 -> class_3917.field_17326
        36 -> class_3917.field_18666
        45 -> class_3917.field_18667
        54 -> class_3917.field_17327
        else -> throw IllegalArgumentException("Invalid GUI size: $size")
    }
}
