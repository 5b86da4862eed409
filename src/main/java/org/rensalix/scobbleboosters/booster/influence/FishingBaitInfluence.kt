/*
 * Applies the "bait" booster to the bucket weights of a fishing spawn for one player. It uses the
 * same BucketBoostLogic promotion as the general bucket booster but reads its own config section.
 * The player UUID is fixed when the object is built, so there is no per-spawn lookup. Debug output
 * is throttled per player.
 */
package org.rensalix.scobbleboosters.booster.influence

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence
import org.rensalix.scobbleboosters.booster.effect.BucketBoostLogic
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager
import java.util.Locale
import java.util.UUID

class FishingBaitInfluence(
    private val playerUuid: UUID
) : SpawningInfluence {

    override fun affectBucketWeights(bucketWeights: MutableMap<String, Float>) {
        if (!BoosterConfigManager.isEnabled("bait")) return
        if (bucketWeights.isEmpty()) return
        // includeFishing defaults to true, so only an explicit false turns this booster off.
        if (!BoosterConfigManager.effectBoolean("bait", "includeFishing", true)) return

        val resolved = BoosterResolver.resolve(
            typeId = "bait",
            playerUuid = playerUuid
        ) ?: return

        val multiplier = resolved.instance.multiplier.coerceAtLeast(1f)
        // A multiplier of 1 or less after clamping means no boost and leaves the map untouched.
        if (multiplier <= 1f) return

        val before = if (DebugManager.isEnabled("bait")) BucketBoostLogic.formatWeights(bucketWeights) else ""
        BucketBoostLogic.promoteWeights(
            weights = bucketWeights,
            multiplier = multiplier,
            maxSteps = BoosterConfigManager.effectInt("bait", "maxPromotionSteps", 1).coerceAtLeast(0),
            maxChancePercent = BoosterConfigManager.effectDouble("bait", "maxPromoteChancePercent", 95.0),
            includeBoss = false
        )

        if (DebugManager.isEnabled("bait")) {
            val after = BucketBoostLogic.formatWeights(bucketWeights)
            if (before != after) {
                // The key embeds the player UUID, so each player's messages share their own
                // throttle under the 3000L setting.
                DebugManager.logThrottled(
                    "bait",
                    "fishing-buckets-$playerUuid",
                    3000L,
                    "fishing rarity | scope=${resolved.scope.name.lowercase(Locale.ROOT)} | multiplier=${format(multiplier)}x | before=$before | after=$after"
                )
            }
        }
    }

    /**
     * 3.0 prints as "3" and 2.5 as "2.50".
     */
    private fun format(value: Float): String =
        if (value % 1f == 0f) "%.0f".format(Locale.US, value) else "%.2f".format(Locale.US, value)
}
