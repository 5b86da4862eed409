/*
 * Turns a template string into event-specific text by replacing %name% placeholders with values
 * drawn from a WebhookEventContext and its booster. The public apply builds every value up front,
 * resolving the player's name through the server when one is available. It then runs each
 * replacement over the whole string in list order. Private helpers turn raw reason ids, Pokémon
 * type data and multipliers into display text. Most missing values become "-", and an absent
 * activator name becomes "Console".
 */
package org.rensalix.scobbleboosters.webhook

import java.util.Locale
import net.minecraft.server.MinecraftServer
import org.rensalix.scobbleboosters.message.MessageManager
import org.rensalix.scobbleboosters.utils.DurationParser
import org.rensalix.scobbleboosters.webhook.model.WebhookEventContext

object WebhookPlaceholders {
    fun apply(
        input: String,
        context: WebhookEventContext,
        server: MinecraftServer?,
        reasonNames: Map<String, String> = emptyMap()
    ): String {
        // An empty template returns at once, skipping the name lookup and all formatting.
        if (input.isEmpty()) {
            return input
        }
        val booster = context.booster
        val playerUuid = context.playerUuid
        // A null server, or any null step in the lookup chain, falls back to the UUID text, so a
        // name is only shown when the server resolves it.
        val player = if (playerUuid != null) {
            server?.method_3760()?.method_14602(playerUuid)?.method_5477()?.string ?: playerUuid.toString()
        } else {
            "-"
        }

        val event = context.event.name.lowercase()
        val scope = context.scope.name.lowercase()
        // The raw id is kept for %reason_id%, while %reason% gets the display form built by
        // formatReason.
        val reasonId = context.reason.ifBlank { "-" }
        val reason = formatReason(context.reason, reasonNames)
        val playerUuidText = playerUuid?.toString() ?: "-"
        val activatorName = booster.activatorName ?: "Console"
        val activatorUuidText = booster.activatorUuid?.toString() ?: "-"
        val data = booster.data ?: "-"
        val queuePosition = context.queuePosition?.toString() ?: "-"

        val replacements = listOf(
            "%event%" to event,
            "%scope%" to scope,
            "%booster%" to MessageManager.boosterName(booster.type),
            "%booster_id%" to booster.type,
            "%instance_id%" to booster.id,
            "%multiplier%" to formatMultiplier(booster.multiplier),
            "%duration%" to DurationParser.formatMillis(booster.durationMillis),
            "%remaining%" to DurationParser.formatMillis(booster.remaining(context.now)),
            "%player%" to player,
            "%player_uuid%" to playerUuidText,
            "%activator%" to activatorName,
            "%activator_uuid%" to activatorUuidText,
            "%data%" to data,
            "%pokemon_type%" to formatPokemonType(booster.data),
            "%text%" to booster.text,
            "%sound%" to booster.sound,
            "%queue_position%" to queuePosition,
            "%reason%" to reason,
            "%reason_id%" to reasonId
        )

        var value = input
        // Replacements run one after another on the result so far, so an inserted value such as
        // booster text that contains a later placeholder like %reason% is replaced too.
        for ((key, replacement) in replacements) {
            value = value.replace(key, replacement)
        }
        return value
    }

    private fun formatReason(reason: String, reasonNames: Map<String, String>): String {
        if (reason.isBlank()) return "-"
        // The override map is keyed by the raw id, so "double_xp" must appear exactly as written;
        // otherwise it becomes "Double Xp", with only the first letter of each word raised.
        val override = reasonNames[reason]
        if (override != null) {
            return override
        }
        return reason.replace('_', ' ')
            .split(' ')
            .filter { it.isNotBlank() }
            .joinToString(" ") { it.replaceFirstChar { ch -> ch.uppercase() } }
    }

    /**
     * Unlike formatReason, this also splits on hyphens and lowercases each word first, so "
     * FIRE-type " gives "Fire Type".
     */
    private fun formatPokemonType(value: String?): String {
        if (value.isNullOrBlank()) return "-"
        val parts = value.trim()
            .replace('_', ' ')
            .replace('-', ' ')
            .split(' ')
            .filter { it.isNotBlank() }
        return parts.joinToString(" ") { part ->
            part.lowercase().replaceFirstChar { ch -> ch.uppercase() }
        }
    }

    private fun formatMultiplier(value: Float): String {
        // Whole values print with no decimals and others with two, so 2.0 gives "2" and 1.5 gives
        // "1.50"; Locale.US keeps the dot as separator.
        return if (value % 1.0f == 0.0f) {
            String.format(java.util.Locale.US, "%.0f", value)
        } else {
            String.format(java.util.Locale.US, "%.2f", value)
        }
    }
}
