/*
 * Promotes weight between spawn buckets through BucketBoostLogic when BoosterResolver finds an
 * active "bucket" booster. affectSpawnablePosition stores the cause's player in contextPlayerUuid,
 * and affectBucketWeights reads it, so without a fixed UUID the position call has to come first.
 * The step limit, chance cap and boss option come from config, and the map is changed in place.
 */
package org.rensalix.scobbleboosters.booster.influence

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import net.minecraft.class_3222
import org.rensalix.scobbleboosters.booster.effect.BucketBoostLogic
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager
import java.util.Locale
import java.util.UUID

class BucketBoosterInfluence(
    private val fixedPlayerUuid: UUID? = null,
    private val source: String
) : SpawningInfluence {
    /**
     * Overwritten on each position call and set to null when the cause is not a class_3222; with a
     * fixed UUID it is never set.
     */
    private var contextPlayerUuid: UUID? = null

    override fun affectSpawnablePosition(spawnablePosition: SpawnablePosition) {
        if (fixedPlayerUuid != null) return
        contextPlayerUuid = (spawnablePosition.cause.entity as? class_3222)?.method_5667()
    }

    override fun affectBucketWeights(bucketWeights: MutableMap<String, Float>) {
        if (!BoosterConfigManager.isEnabled("bucket")) return
        if (bucketWeights.isEmpty()) return

        // Can be null when there is neither a fixed nor a context player; it is passed on to the
        // resolver as-is.
        val playerUuid = fixedPlayerUuid ?: contextPlayerUuid
        val resolved = BoosterResolver.resolve(
            typeId = "bucket",
            playerUuid = playerUuid
        ) ?: return

        val multiplier = resolved.instance.multiplier.coerceAtLeast(1f)
        // A multiplier of 1, including one clamped up from below, means no boost, so the weights
        // stay unchanged.
        if (multiplier <= 1f) return

        // Negative step counts from config are clamped to 0.
        val maxSteps = BoosterConfigManager.effectInt("bucket", "maxPromotionSteps", 1).coerceAtLeast(0)
        val maxChancePercent = BoosterConfigManager.effectDouble("bucket", "maxPromoteChancePercent", 95.0)
            .coerceIn(0.0, 100.0)
        val includeBoss = BoosterConfigManager.effectBoolean("bucket", "includeBoss", false)

        val debugEnabled = DebugManager.isEnabled("bucket")
        // Weights are formatted only when debug is on; otherwise the empty string is never
        // compared.
        val before = if (debugEnabled) BucketBoostLogic.formatWeights(bucketWeights) else ""
        BucketBoostLogic.promoteWeights(
            weights = bucketWeights,
            multiplier = multiplier,
            maxSteps = maxSteps,
            maxChancePercent = maxChancePercent,
            includeBoss = includeBoss
        )
        if (debugEnabled) {
            val after = BucketBoostLogic.formatWeights(bucketWeights)
            // A line is logged only when promotion actually changed the weights.
            if (before != after) {
                DebugManager.log(
                    "bucket",
                    "source=$source | scope=${resolved.scope.name.lowercase(Locale.ROOT)} | multiplier=${format(multiplier)}x | before=$before | after=$after"
                )
            }
        }
    }

    /**
     * 2.0 prints as "2" and 1.5 as "1.50".
     */
    private fun format(value: Float): String =
        if (value % 1f == 0f) "%.0f".format(Locale.US, value) else "%.2f".format(Locale.US, value)
}
