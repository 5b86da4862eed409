/*
 * Pairs a built item stack with its slot and an optional identifier.
 */
package org.rensalix.scobbleboosters.gui.core

import net.minecraft.class_1799

data class GuiItem(val itemStack: class_1799, val slot:Int, val id: String? = null)
