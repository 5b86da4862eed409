/*
 * Holds GUI sound settings: an on/off switch and nullable sound ids for open, close, click and
 * deny.
 */
package org.rensalix.scobbleboosters.gui.core

data class GuiSoundsCfg(
    var enabled: Boolean = true,
    var open: String? = "minecraft:ui.button.click",
    var close: String? = "minecraft:ui.button.click",
    var click: String? = "minecraft:ui.button.click",
    var deny: String? = "minecraft:block.note_block.bass",
)
