/*
 * Holds the settings for a custom menu until create wraps them in a class_747 with the title. Its
 * lambda builds a new CustomGuiScreenHandler from those settings, using the sync id and player
 * inventory it receives.
 */
package org.rensalix.scobbleboosters.gui.core

import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_747

/**
 * Factory for custom chest-like GUIs.
 */
internal class CustomGuiScreenHandlerFactory(
    private val title: class_2561,
    private val guiItems: List<GuiItem>,
    private val inventorySize: Int,
    private val menuId: String,
    private val interaction: GuiInteraction,
) {
    /**
     * Each call of the lambda makes a separate handler, but all of them share the same guiItems
     * list and interaction.
     */
    fun create(player: class_3222): class_747 {
        return class_747(
            { syncId, inv, _ ->
                CustomGuiScreenHandler(
                    syncId,
                    inv,
                    guiItems,
                    inventorySize,
                    menuId,
                    interaction,
                )
            },
            title,
        )
    }
}
