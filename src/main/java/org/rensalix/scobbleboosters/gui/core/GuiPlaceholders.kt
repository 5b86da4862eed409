/*
 * Replaces %key% tokens in GUI text with map values, one string at a time or for each line of a
 * list.
 */
package org.rensalix.scobbleboosters.gui.core

/**
 * Lightweight placeholder support for GUI text.
 */
object GuiPlaceholders {
    fun apply(input: String, placeholders: Map<String, String>): String {
        var out = input
        // Entries apply in map order, so a value holding a later key's token gets replaced too.
        for ((k, v) in placeholders) {
            // support %key%
            out = out.replace("%${k}%", v)
        }
        return out
    }

    fun applyList(input: List<String>, placeholders: Map<String, String>): List<String> {
        return input.map { apply(it, placeholders) }
    }
}
