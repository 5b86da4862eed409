/*
 * Turns slot expressions such as "13" or "0-8" into a list of distinct slot indices below the GUI
 * size, then picks a button's slots from them.
 */
package org.rensalix.scobbleboosters.gui.core

/**
 * Slot parsing helpers for GUIs.
 * Supports comma-separated single slots "13" and ranges "0-8".
 */
object GuiSlotParser {
    fun parse(expressions: List<String>, size: Int): List<Int> {
        // The linked set drops duplicates but keeps first-seen order, so "3,1-3" gives [3, 1, 2].
        val out = linkedSetOf<Int>()
        expressions.flatMap { it.split(",") }.forEach { raw ->
            val s = raw.trim()
            if (s.isBlank()) return@forEach
            if (s.contains("-")) {
                // A negative number like "-1" is read as a range with an empty start and is
                // skipped.
                val a = s.substringBefore("-").trim().toIntOrNull() ?: return@forEach
                val b = s.substringAfter("-").trim().toIntOrNull() ?: return@forEach
                val start = minOf(a, b)
                val end = maxOf(a, b)
                for (i in start..end) if (i in 0 until size) out.add(i)
            } else {
                val i = s.toIntOrNull() ?: return@forEach
                if (i in 0 until size) out.add(i)
            }
        }
        return out.toList()
    }

    fun buttonSlots(button: GuiButtonCfg, size: Int): List<Int> {
        val slots = parse(button.slots, size)
        if (slots.isNotEmpty()) return slots
        // The single slot is a fallback used only when no listed slot is valid.
        return if (button.slot in 0 until size) listOf(button.slot) else emptyList()
    }
}
