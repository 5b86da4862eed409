/*
 * Describes one GUI button read from configuration, and every field has a default, so a
 * no-argument instance is valid.
 */
package org.rensalix.scobbleboosters.gui.core

data class GuiButtonCfg(
    var id: String = "button",
    var slot: Int = 0,
    var slots: List<String> = emptyList(),
    var item: GuiItemCfg = GuiItemCfg(),
    var disabledItem: GuiItemCfg? = null,
    var requiresPermission: String? = null,
    var clickSound: String? = null,
    var denySound: String? = null,
    var closeOnClick: Boolean = false
)
