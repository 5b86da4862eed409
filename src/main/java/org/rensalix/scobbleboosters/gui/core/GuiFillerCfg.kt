/*
 * Configures filler items for listed slots, defaulting to a gray glass pane with a blank name.
 */
package org.rensalix.scobbleboosters.gui.core

data class GuiFillerCfg(
    var id: String = "filler",
    var item: GuiItemCfg = GuiItemCfg(item = "minecraft:gray_stained_glass_pane", name = " "),
    var slots: List<String> = emptyList()
)
