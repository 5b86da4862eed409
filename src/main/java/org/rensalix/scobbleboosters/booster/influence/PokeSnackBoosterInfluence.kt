/*
 * Raises the rarity of poke snack spawn buckets for the player who caused the spawn.
 * affectSpawnablePosition stores that player's UUID, and affectBucketWeights later reads it to
 * resolve a bait or snack booster through resolveEffect. The chosen effect is passed to
 * BucketBoostLogic.promoteWeights, with before and after weights logged when debugging is on. The
 * UUID is shared state, so the position must be affected before the bucket weights for the right
 * player to be used.
 */
package org.rensalix.scobbleboosters.booster.influence

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.api.spawning.spawner.PokeSnackSpawnerFactory
import com.cobblemon.mod.common.block.entity.PokeSnackBlockEntity

import java.util.Locale
import java.util.UUID

import net.minecraft.class_3222

import org.rensalix.scobbleboosters.booster.effect.BucketBoostLogic
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager

/**
 * Player-aware poke snack bucket boost.
 *
 * This influence captures the player UUID during affectSpawnablePosition
 * and resolves the active bait or snack booster in affectBucketWeights.
 */
class PokeSnackBoosterInfluence(private val ctx: PokeSnackSpawnerFactory.Context) : SpawningInfluence {

    /**
     * Holds the promotion settings passed to promoteWeights, plus the booster's label and its
     * debug channel name.
     */
    private data class PromotionEffect(
        val multiplier: Float,
        val maxSteps: Int,
        val maxChancePercent: Double,
        val source: String,
        val debugType: String
    )

    /**
     * Kept from the most recent spawnable position and read during the next bucket weight pass.
     */
    private var playerUuid: UUID? = null

    override fun affectSpawnablePosition(spawnablePosition: SpawnablePosition) {
        // Overwritten on every call, so a cause that is not a class_3222 sets this back to null.
        playerUuid = (spawnablePosition.cause.entity as? class_3222)?.method_5667()
    }

    override fun affectBucketWeights(bucketWeights: MutableMap<String, Float>) {
        if (bucketWeights.isEmpty()) return
        val effect = resolveEffect() ?: return
        // The weights are only formatted when debugging is on; otherwise an empty placeholder is
        // used.
        val before = if (DebugManager.isEnabled(effect.debugType)) {
            BucketBoostLogic.formatWeights(bucketWeights)
        } else {
            ""
        }
        // Boss buckets are excluded from promotion here.
        BucketBoostLogic.promoteWeights(
            bucketWeights,
            effect.multiplier,
            effect.maxSteps,
            effect.maxChancePercent,
            includeBoss = false
        )

        if (!DebugManager.isEnabled(effect.debugType)) return
        val after = BucketBoostLogic.formatWeights(bucketWeights)
        // Logs only when promotion changed the weights, throttled to once every 3000 ms for each
        // block position.
        if (before != after) {
            DebugManager.logThrottled(
                effect.debugType,
                "poke-snack-buckets-${ctx.pos}",
                3_000L,
                "poke snack rarity | source=${effect.source} | multiplier=${format(effect.multiplier)}x | before=$before | after=$after"
            )
        }
    }

    private fun resolveEffect(): PromotionEffect? {
        val isLure = isLure()
        val baitEnabled = BoosterConfigManager.isEnabled("bait")
        // On lure blocks, bait is gated by includeSnack; on other blocks it is gated by
        // includeCake. Both default to true.
        val canBoostViaBait = baitEnabled && if (isLure) {
            BoosterConfigManager.effectBoolean("bait", "includeSnack", true)
        } else {
            BoosterConfigManager.effectBoolean("bait", "includeCake", true)
        }
        val baitResolved = if (canBoostViaBait) {
            BoosterResolver.resolve("bait", playerUuid)
        } else {
            null
        }

        // The snack booster is only considered on lure blocks.
        val allowSnack = isLure && BoosterConfigManager.isEnabled("snack")
        val snackResolved = if (allowSnack) {
            BoosterResolver.resolve("snack", playerUuid)
        } else {
            null
        }

        val baitMultiplier = baitResolved?.instance?.multiplier ?: 1f
        val snackMultiplier = snackResolved?.instance?.multiplier ?: 1f
        // No effect when neither multiplier is above 1, for example when both boosters resolve to
        // nothing.
        if (baitMultiplier <= 1f && snackMultiplier <= 1f) return null

        // Snack wins ties: on a lure where bait and snack are both 1.5, the snack settings are
        // used.
        if (isLure && snackMultiplier >= baitMultiplier) {
            return PromotionEffect(
                multiplier = snackMultiplier,
                maxSteps = BoosterConfigManager.effectInt("snack", "maxPromotionSteps", 1).coerceAtLeast(0),
                maxChancePercent = BoosterConfigManager.effectDouble("snack", "maxPromoteChancePercent", 95.0),
                source = "snack",
                debugType = "snack"
            )
        }

        // Reached on non-lure blocks, or on lures where bait is strictly stronger.
        return PromotionEffect(
            multiplier = baitMultiplier,
            maxSteps = BoosterConfigManager.effectInt("bait", "maxPromotionSteps", 1).coerceAtLeast(0),
            maxChancePercent = BoosterConfigManager.effectDouble("bait", "maxPromoteChancePercent", 95.0),
            source = "bait",
            debugType = "bait"
        )
    }

    private fun isLure(): Boolean {
        // A missing or different block entity counts as not a lure.
        val snackBlockEntity = ctx.world.method_8321(ctx.pos) as? PokeSnackBlockEntity ?: return false
        return snackBlockEntity.isLure
    }

    /**
     * Whole numbers print without decimals, so 2.0 gives "2" and 1.25 gives "1.25".
     */
    private fun format(value: Float): String = if (value % 1f == 0f) {
        String.format(Locale.US, "%.0f", value)
    } else {
        String.format(Locale.US, "%.2f", value)
    }
}
