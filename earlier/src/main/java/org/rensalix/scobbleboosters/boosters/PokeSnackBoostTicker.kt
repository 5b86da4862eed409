/*
 * Speeds up lure-type PokeSnackBlockEntity blocks near players who have a bait or snack multiplier
 * above 1 by calling randomTick on them extra times. Each call to tick counts one step, and work
 * runs only on every Nth call. It first gathers snacks within a sphere around each boosted player
 * into one map keyed by dimension id and position, so a snack near several players is ticked once,
 * at the highest multiplier. It then ticks each gathered snack and writes a throttled debug
 * summary.
 */
package org.rensalix.scobbleboosters.boosters

import com.cobblemon.mod.common.block.entity.PokeSnackBlockEntity
import kotlin.math.floor
import kotlin.math.max
import net.minecraft.class_2338
import net.minecraft.class_3218
import net.minecraft.server.MinecraftServer
import org.rensalix.scobbleboosters.config.SBConfig
import org.rensalix.scobbleboosters.debug.DebugManager

object PokeSnackBoostTicker {

    /**
     * Counts calls to tick; with activeTickerEveryTicks = 20, work runs on calls 20, 40, 60 and so
     * on.
     */
    private var tickCounter: Int = 0

    /**
     * The dimension id is part of the key so equal positions in different worlds stay separate.
     */
    private data class SnackKey(val worldId: String, val pos: class_2338)

    fun tick(server: MinecraftServer) {
        val snackConfig = SBConfig.config.snack
        if (!snackConfig.enabled) return
        if (!snackConfig.activeTickerEnabled) return

        tickCounter++
        val every = snackConfig.activeTickerEveryTicks.coerceAtLeast(1)
        if (tickCounter % every != 0) return

        /**
         * Clamped to 1..32, which bounds how many chunks each player scans.
         */
        val radius = snackConfig.activeTickerRadius.coerceIn(1, 32)
        val targets = HashMap<SnackKey, SnackEntry>()

        /**
         * Bait boosters count toward snacks only when the bait config includes snacks; otherwise
         * 1.0 leaves them out of the max below.
         */
        val baitMultiplier = if (SBConfig.config.bait.includeSnack) {
            BoosterService.getMultiplier("bait")
        } else {
            1.0f
        }
        val snackMultiplier = BoosterService.getMultiplier("snack")

        for (player in server.method_3760().method_14571()) {
            val playerBaitMultiplier = if (SBConfig.config.bait.includeSnack) {
                PlayerBoosterService.getMultiplier(player.method_5667(), "bait")
            } else {
                1.0f
            }
            val playerSnackMultiplier = PlayerBoosterService.getMultiplier(player.method_5667(), "snack")
            // The largest of the four values wins, e.g. global snack 1.5 and player bait 2.0 give
            // 2.0.
            val mult = max(
                max(baitMultiplier, snackMultiplier),
                max(playerBaitMultiplier, playerSnackMultiplier)
            )
            if (mult <= 1.0f) continue

            val world = player.method_51469()
            val center = player.method_24515()
            collectSnacksNearPlayer(world, center, radius, mult, targets)
        }

        var snacksFound = 0
        var maxMult = 1.0f
        var maxExtraTicks = 0

        for (entry in targets.values) {
            // The block entity is looked up again and skipped unless it is still a lure snack.
            val snack = entry.world.method_8321(entry.pos) as? PokeSnackBlockEntity ?: continue
            if (!snack.isLure()) continue

            // The multiplier is capped at maxSpeedMultiplier, floored, then capped by
            // activeTickerMaxExtraTicks, with at least 1 tick: mult 2.7, max speed 5 and max extra
            // 3 give min(3, 2) = 2.
            val extraTicks = minOf(
                snackConfig.activeTickerMaxExtraTicks.coerceAtLeast(1),
                floor(entry.mult.coerceAtMost(snackConfig.maxSpeedMultiplier)).toInt()
            ).coerceAtLeast(1)

            // Speed the snack up by giving it additional random ticks
            repeat(extraTicks) {
                snack.randomTick()
            }

            snacksFound++
            if (entry.mult > maxMult) maxMult = entry.mult
            if (extraTicks > maxExtraTicks) maxExtraTicks = extraTicks
        }

        if (snacksFound > 0) {
            DebugManager.logThrottled(
                "snack",
                "active-ticker",
                5_000L,
                "active ticker | snacks=$snacksFound | extraTicks=$maxExtraTicks | mult=${String.format("%.2f", maxMult)}x"
            )
        }
    }

    /**
     * mult is mutable so a later player with a higher multiplier can raise it.
     */
    private data class SnackEntry(val world: class_3218, val pos: class_2338, var mult: Float)

    private fun collectSnacksNearPlayer(
        world: class_3218,
        center: class_2338,
        radius: Int,
        mult: Float,
        out: MutableMap<SnackKey, SnackEntry>
    ) {
        val minX = center.method_10263() - radius
        val maxX = center.method_10263() + radius
        val minY = center.method_10264() - radius
        val maxY = center.method_10264() + radius
        val minZ = center.method_10260() - radius
        val maxZ = center.method_10260() + radius
        val radiusSq = radius * radius

        /**
         * Shifting right by 4 turns block coordinates into 16-block chunk coordinates, and it also
         * works for negatives: -1 gives chunk -1.
         */
        val minChunkX = minX shr 4
        val maxChunkX = maxX shr 4
        val minChunkZ = minZ shr 4
        val maxChunkZ = maxZ shr 4

        val worldId = world.method_27983().method_29177().toString()
        for (cx in minChunkX..maxChunkX) {
            for (cz in minChunkZ..maxChunkZ) {
                // Chunks for which the lookup returns null are skipped.
                val chunk = world.method_14178().method_21730(cx, cz) ?: continue
                for ((pos, be) in chunk.method_12214()) {
                    val snack = be as? PokeSnackBlockEntity ?: continue
                    if (!snack.isLure()) continue

                    val p = pos.method_10062()
                    if (p.method_10264() !in minY..maxY) continue

                    val dx = p.method_10263() - center.method_10263()
                    val dy = p.method_10264() - center.method_10264()
                    val dz = p.method_10260() - center.method_10260()
                    // Sphere test: with radius 4, an offset of (3, 3, 0) gives 18 > 16, so the
                    // snack is skipped.
                    if ((dx * dx + dy * dy + dz * dz) > radiusSq) continue

                    val key = SnackKey(worldId, p)
                    val existing = out[key]
                    // A duplicate key keeps the existing entry and only raises its multiplier.
                    if (existing == null) {
                        out[key] = SnackEntry(world, p, mult)
                    } else if (mult > existing.mult) {
                        existing.mult = mult
                    }
                }
            }
        }
    }
}
