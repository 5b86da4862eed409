/*
 * Converts between compact duration strings such as "1h30m" and seconds, and formats milliseconds
 * back into a spaced form such as "1d 1h 1m 1s".
 */
package org.rensalix.scobbleboosters.utils

object DurationParser {

    /**
     * Example: "1h30m" gives 3600 + 1800 = 5400. A digit run too long for a Long makes
     * toLongOrNull fail, and the whole input is rejected.
     */
    fun parseSeconds(input: String): Long? {
        val s = input.trim()
        if (s.isEmpty()) return null

        var total = 0L
        var matchedAny = false

        part.findAll(s).forEach { m ->
            matchedAny = true
            val amount = m.groupValues[1].toLongOrNull() ?: return null
            total += when (m.groupValues[2].lowercase()) {
                "s" -> amount
                "m" -> amount * 60
                "h" -> amount * 3600
                "d" -> amount * 86400
                else -> return null
            }
        }

        if (!matchedAny) return null

        // Joining the matches must reproduce the input, so spaces or stray characters, as in "1h
        // 30m" or "1hx", make the input invalid.
        val rebuilt = part.findAll(s).joinToString("") { it.value }
        if (!s.equals(rebuilt, ignoreCase = true)) return null

        // "0s" parses as 0 and is raised to 1.
        return total.coerceAtLeast(1)
    }

    private val part = Regex("""(\d+)([smhd])""", RegexOption.IGNORE_CASE)

    /**
     * 90061000 ms is 90061 s, giving "1d 1h 1m 1s"; zero components are omitted. Negative values
     * and anything under a second give "0s".
     */
    fun formatMillis(milliseconds: Long): String {
        val totalSeconds = (milliseconds / 1000L).coerceAtLeast(0)

        val days = totalSeconds / 86400
        val hours = (totalSeconds % 86400) / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        val parts = mutableListOf<String>()
        if (days > 0) parts.add("${days}d")
        if (hours > 0) parts.add("${hours}h")
        if (minutes > 0) parts.add("${minutes}m")
        if (seconds > 0 || parts.isEmpty()) parts.add("${seconds}s")

        return parts.joinToString(" ")
    }
}
