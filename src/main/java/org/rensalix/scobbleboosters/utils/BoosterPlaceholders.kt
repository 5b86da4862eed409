package org.rensalix.scobbleboosters.utils

import java.util.Locale
import net.minecraft.class_3222
import org.rensalix.scobbleboosters.message.MessageManager

/**
 * Placeholder formatter for booster messages.
 *
 * Template format tokens:
 *  - %booster_type%, %booster_id%  → booster id (e.g. "experience")
 *  - %type%        → booster id, or the formatted Pokémon type for "type" boosters with data
 *  - %pokemon_type% → data formatted as a Pokémon type (e.g. "fire_flying" → "Fire Flying")
 *  - %booster%     → display name (e.g. “XP Boost”)
 *  - %mult%, %multiplier% → multiplier (e.g. “1.5”), at most 1 decimal
 *  - %duration%, %remaining%     → "Hh Mm Ss" remaining
 *  - %total_duration%           → "Hh Mm Ss" full configured duration (ceil seconds)
 *  - %h%, %m%, %s%         → respective numeric components of remaining time
 *  - %total_h%              → whole hours in total_duration
 *  - %total_m%, %total_s%    → minutes/seconds remainders in total_duration (0-59)
 *  - %player%, %player_uuid% → recipient
 *  - %activator%, %activator_uuid% → who activated
 *  - %player_active%, %player_active_uuid% → same as activator placeholders
 *  - %data%, %target%       → optional booster-specific data string on use/end messages
 *  - Afterwards, printf-style specifiers are formatted with the multiplier and remaining time.
 */
object BoosterPlaceholders {
    fun applyAndFormat(
        raw: String,
        multiplier: Float,
        h: Int,
        m: Int,
        s: Int,
        totalDurationMillis: Long,
        typeId: String,
        data: String? = null,
        playerName: String? = null,
        playerUuid: String? = null,
        activatorName: String? = null,
        activatorUuid: String? = null,
        placeholderPlayer: class_3222? = null
    ): String {
        val normalizedType = typeId.lowercase()
        val boosterName = MessageManager.boosterName(normalizedType)
        val safeData = data?.trim().orEmpty()
        val pokemonType = formatPokemonType(safeData)
        // Only "type" boosters that carry data show the formatted Pokémon type under %type%; all
        // other boosters show their lowercased id.
        val displayType = if (normalizedType == "type" && safeData.isNotBlank()) pokemonType else normalizedType
        val remaining = "${h}h ${m}m ${s}s"

        // Compute full total duration in H/M/S (ceil to nearest second)
        val totalMs = totalDurationMillis.coerceAtLeast(0)
        // This rounds up to whole seconds, so 1 ms gives 1s and 61001 ms gives 0h 1m 2s. Negative
        // totals are clamped to 0 first.
        val totalSeconds = (totalMs + 999) / 1000
        val totalH = (totalSeconds / 3600).toInt()
        // Minutes and seconds wrap at 60, but hours do not, so 90000 s gives 25h 0m 0s.
        val totalM = ((totalSeconds / 60) % 60).toInt()
        val totalS = (totalSeconds % 60).toInt()
        val totalDuration = "${totalH}h ${totalM}m ${totalS}s"

        val multText = fmt(multiplier)
        // Replace logical tokens
        val withBoosterTokens = raw
            .replace("%booster%", boosterName)
            .replace("%booster_id%", normalizedType)
            .replace("%booster_type%", normalizedType)
            .replace("%type%", displayType)
            .replace("%data%", safeData)
            .replace("%target%", safeData)
            .replace("%pokemon_type%", pokemonType)
            .replace("%mult%", multText)
            .replace("%multiplier%", multText)
            .replace("%duration%", remaining)
            .replace("%remaining%", remaining)
            .replace("%total_duration%", totalDuration)
            .replace("%h%", h.toString())
            .replace("%m%", m.toString())
            // "%s%%" is the multiplier followed by an escaped percent sign, not the seconds token.
            .replace(Regex("%s%(?!%)"), s.toString())
            // Total duration component tokens (full total, not remaining)
            .replace("%total_h%", totalH.toString())
            .replace("%total_m%", totalM.toString())
            .replace("%total_s%", totalS.toString())

        // Player and activator values are substituted after the booster tokens, so a name
        // containing a token like %booster% is left as literal text.
        val withPlayerTokens = withBoosterTokens
            .replace("%player%", playerName ?: "")
            .replace("%player_uuid%", playerUuid ?: "")
            .replace("%player_active%", activatorName ?: "")
            .replace("%player_active_uuid%", activatorUuid ?: "")
            // Aliases for activator placeholders
            .replace("%activator%", activatorName ?: "")
            .replace("%activator_uuid%", activatorUuid ?: "")

        // Printf-style pass on the replaced text, using as many time components as there are %d specifiers.
        val formatted = legacyStringFormat(withPlayerTokens, multiplier, h, m, s)
        // Placeholder tokens are resolved only after the printf pass, so their values never go
        // through String.format.
        return PlaceholderTextApiBridge.parse(formatted, placeholderPlayer)
    }

    private fun formatPokemonType(value: String): String {
        if (value.isBlank()) return ""
        // Underscores and hyphens both become word breaks, so "fire_flying" and "fire-flying" both
        // give "Fire Flying".
        return value.replace('_', ' ')
            .replace('-', ' ')
            .split(' ')
            .filter { it.isNotBlank() }
            .joinToString(" ") { word ->
                word.lowercase(Locale.ROOT).replaceFirstChar { it.uppercase() }
            }
    }

    // Counts %d specifiers (skipping escaped %%) and formats accordingly; falls back to a plain text on failure.
    private fun legacyStringFormat(raw: String, mult: Float, h: Int, m: Int, s: Int): String {
        var dCount = 0
        var i = 0
        // The scan stops one character short of the end, so a lone trailing % is not counted but
        // will still make String.format throw.
        while (i < raw.length - 1) {
            // Only %d counts toward the time arguments; the multiplier always comes first, so the
            // template's first specifier should take a float, such as %s or %.1f.
            if (raw[i] == '%' && raw[i + 1] == 'd') dCount++
            if (raw[i] == '%' && raw[i + 1] == '%') i++ // skip escaped
            i++
        }
        if (dCount == 0) {
            // Only multiplier expected
            // Any bad format, such as %d aimed at the Float, returns a fixed "Boost: Nx" string
            // instead of throwing.
            return try { String.format(Locale.US, raw, mult) } catch (_: Throwable) { "Boost: ${fmt(mult)}x" }
        }
        // One %d gets seconds, two get minutes and seconds, and three or more get hours, minutes
        // and seconds. A fourth %d has no argument left and falls back to the plain text.
        val args = when (dCount) {
            1 -> arrayOf<Any>(mult, s)
            2 -> arrayOf<Any>(mult, m, s)
            else -> arrayOf<Any>(mult, h, m, s)
        }
        return try {
            String.format(Locale.US, raw, *args)
        } catch (_: Throwable) {
            "Boost: ${fmt(mult)}x"
        }
    }

    /**
     * Whole values print with no decimals (2.0 becomes "2"), and others are rounded to one decimal
     * (1.25 becomes "1.3").
     */
    private fun fmt(v: Float) = if (v % 1f == 0f) String.format(Locale.US, "%.0f", v) else String.format(Locale.US, "%.1f", v)
}
