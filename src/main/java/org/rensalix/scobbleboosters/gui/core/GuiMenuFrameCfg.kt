/*
 * Holds one menu's title, slot count, sounds, fillers and buttons, with defaults for a 54-slot
 * menu.
 */
package org.rensalix.scobbleboosters.gui.core

data class GuiMenuFrameCfg(
    var title: String = "&8Menu",
    var size: Int = 54,
    var sounds: GuiSoundsCfg = GuiSoundsCfg(),
    var fillers: List<GuiFillerCfg> = emptyList(),
    var buttons: List<GuiButtonCfg> = emptyList()
)
