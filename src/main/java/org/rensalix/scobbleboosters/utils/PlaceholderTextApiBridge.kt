/*
 * Resolves placeholders in a string for a player by finding the placeholder library's classes and
 * methods through reflection at call time. The input comes back unchanged when any step is
 * unavailable or fails.
 */
package org.rensalix.scobbleboosters.utils

import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Reflection bridge for Text Placeholder API.
 */
object PlaceholderTextApiBridge {
    fun parse(input: String, player: class_3222?): String {
        // A null player or blank input skips all reflection lookups.
        if (player == null || input.isBlank()) return input
        return try {
            val contextClass = Class.forName("eu.pb4.placeholders.api.PlaceholderContext")
            val placeholders = Class.forName("eu.pb4.placeholders.api.Placeholders")

            // The first public one-argument "of" whose parameter accepts the player's runtime
            // class is chosen; no match returns the input.
            val ofMethod = contextClass.methods.firstOrNull { method ->
                method.name == "of" && method.parameterCount == 1 && method.parameterTypes[0].isAssignableFrom(player.javaClass)
            } ?: return input

            val context = ofMethod.invoke(null, player)

            val parseText = placeholders.methods.firstOrNull { method ->
                method.name == "parseText" && method.parameterCount == 2
            } ?: return input

            val parsed = parseText.invoke(null, class_2561.method_43470(input), context)
            (parsed as? class_2561)?.string ?: input
        } catch (_: Throwable) {
            input
        }
    }
}
