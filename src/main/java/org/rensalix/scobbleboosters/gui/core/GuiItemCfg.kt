/*
 * Configures an item's look from data, and the defaults give one unnamed paper with no lore and
 * its additional tooltip hidden.
 */
package org.rensalix.scobbleboosters.gui.core

data class GuiItemCfg(
    var item: String = "minecraft:paper",
    var amount: Int = 1,
    var name: String? = null,
    var lore: List<String> = emptyList(),
    var modelData: Int? = null,
    var glow: Boolean = false,
    var hideAdditionalTooltip: Boolean = true,
    var hideTooltip: Boolean = false
)
