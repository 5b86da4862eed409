/*
 * Moves part of each rarity bucket's spawn weight up to a higher bucket, editing the map in place.
 * It also formats weights for logs. Keys are normalized only when matching tiers: the text after
 * the last ':' or '.' is taken, underscores become hyphens and the result is lowercased. The
 * original keys stay in the output.
 */
package org.rensalix.scobbleboosters.booster.effect

import java.util.Locale

object BucketBoostLogic {
    private val normalOrder = listOf("common", "uncommon", "rare", "ultra-rare")
    /**
     * "boss" can only be a target when includeBoss is set.
     */
    private val bossOrder = listOf("common", "uncommon", "rare", "ultra-rare", "boss")

    fun promoteWeights(
        weights: MutableMap<String, Float>,
        multiplier: Float,
        maxSteps: Int,
        maxChancePercent: Double,
        includeBoss: Boolean
    ) {
        if (weights.isEmpty() || multiplier <= 1.0f || maxSteps <= 0) return
        val order = if (includeBoss) bossOrder else normalOrder
        val maxChance = (maxChancePercent / 100.0).coerceIn(0.0, 1.0)
        val promotionChance = ((multiplier - 1.0f) / multiplier).toDouble().coerceIn(0.0, maxChance)
        if (promotionChance <= 0.0) return

        // The loop reads from this copy, so weights added to one bucket are not promoted again.
        val original = LinkedHashMap(weights)
        // If two keys normalize to the same name, associateBy keeps the last one.
        val keysByName = original.keys.associateBy { normalize(it) }
        val result = LinkedHashMap<String, Float>()
        original.keys.forEach { result[it] = 0f }

        original.forEach { (bucket, weight) ->
            val index = order.indexOf(normalize(bucket))
            // Unknown buckets, the top tier and zero weights keep their weight unchanged.
            if (index == -1 || index >= order.lastIndex || weight <= 0f) {
                result[bucket] = (result[bucket] ?: 0f) + weight
                return@forEach
            }

            // Highest reachable bucket that actually exists in the weights wins
            val target = ((index + maxSteps).coerceAtMost(order.lastIndex) downTo (index + 1)).firstNotNullOfOrNull { targetIndex ->
                keysByName[order[targetIndex]]
            }
            // Null when no bucket within maxSteps above this one exists in the weights.
            if (target == null) {
                result[bucket] = (result[bucket] ?: 0f) + weight
                return@forEach
            }

            // A weight of 10 with a chance of 0.5 moves 5 up and leaves 5, so the total weight is
            // unchanged.
            val moved = weight * promotionChance.toFloat()
            result[bucket] = (result[bucket] ?: 0f) + weight - moved
            result[target] = (result[target] ?: 0f) + moved
        }

        weights.clear()
        weights.putAll(result)
    }

    /**
     * Prints normalized names, for example "rare=2.50, ultra-rare=1".
     */
    fun formatWeights(weights: Map<String, Float>): String = weights.entries.joinToString(", ") { "${normalize(it.key)}=${format(it.value)}" }

    private fun normalize(value: String): String = value.substringAfterLast(":").substringAfterLast(".").replace("_", "-").lowercase().trim()
    private fun format(value: Float): String = if (value % 1f == 0f) String.format(Locale.US, "%.0f", value) else String.format(Locale.US, "%.2f", value)
}
