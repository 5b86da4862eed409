/*
 * Defines the callbacks a GUI implements to react to slot clicks and closing.
 */
package org.rensalix.scobbleboosters.gui.core

import net.minecraft.class_3222

interface GuiInteraction {

    fun onItemClick(slot: Int, player: class_3222, rightClick: Boolean)
    fun onGuiClose(player: class_3222)
}
