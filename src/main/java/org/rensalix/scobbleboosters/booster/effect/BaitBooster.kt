/*
 * Gives a fishing player a chance to keep their bait when a bait booster applies. A high-priority
 * bobber-spawn hook stores the fishing player's id in a thread-local. The bait-consumed hook then
 * reads that id, resolves the booster and may cancel the consumption. This works only if the
 * bobber hook ran earlier on the same thread. Otherwise the id is null and the booster is resolved
 * without a player.
 */
package org.rensalix.scobbleboosters.booster.effect

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.fishing.BaitConsumedEvent
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent
import com.cobblemon.mod.common.api.spawning.spawner.FishingSpawnerFactory
import net.minecraft.class_3222
import org.rensalix.scobbleboosters.booster.influence.FishingBaitInfluence
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ThreadLocalRandom

object BaitBooster {
    private var registered = false
    /**
     * Holds a player id only from a bobber spawn until the next bait-consumed event on the same
     * thread. It stays null when the spawn cause is not a class_3222.
     */
    private val fishingPlayerContext = ThreadLocal<UUID?>()

    fun register() {
        if (registered) return
        registered = true

        FishingSpawnerFactory.positionInfluenceBuilders.add { context ->
            listOf(FishingBaitInfluence(context.player.method_5667()))
        }

        CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.subscribe(Priority.HIGH) { event ->
            fishingPlayerContext.set((event.spawnAction.spawnablePosition.cause.entity as? class_3222)?.method_5667())
        }

        CobblemonEvents.BAIT_CONSUMED.subscribe(Priority.HIGH) { event ->
            val playerUuid = fishingPlayerContext.get()
            try {
                if (!BoosterConfigManager.isEnabled("bait")) return@subscribe
                if (!BoosterConfigManager.effectBoolean("bait", "includeFishing", true)) return@subscribe

                val booster = BoosterResolver.resolve("bait", playerUuid) ?: return@subscribe
                val multiplier = booster.instance.multiplier.coerceAtLeast(1.0f)
                // After the coercion above, a multiplier of 1 or less means no boost and nothing
                // to save.
                if (multiplier <= 1.0f) return@subscribe

                val maxSaveChance = (BoosterConfigManager.effectDouble("bait", "maxSaveChancePercent", 90.0) / 100.0)
                    .coerceIn(0.0, 1.0)
                // The save chance is (m-1)/m. A multiplier of 2 gives 0.5 and a multiplier of 4
                // gives 0.75. A multiplier of 20 gives 0.95, which the default cap cuts to 0.9.
                val saveChance = ((multiplier - 1.0f) / multiplier).toDouble()
                    .coerceIn(0.0, maxSaveChance)
                val saved = ThreadLocalRandom.current().nextDouble() < saveChance
                if (saved) {
                    event.cancel()
                }

                // Log lines are throttled per player, or under "global" when there is no id, to
                // one every 2000.
                DebugManager.logThrottled(
                    "bait",
                    "consume-${playerUuid ?: "global"}",
                    2_000,
                    "bait consume | scope=${booster.scope.name.lowercase()} | saveChance=${format(saveChance * 100.0)}% | result=${if (saved) "saved" else "consumed"} | multiplier=${format(multiplier)}x"
                )
            } finally {
                // Runs even after an early return, so a stale id cannot carry over into a later
                // bait event on this thread.
                fishingPlayerContext.remove()
            }
        }
    }

    /**
     * Whole values print without decimals, so 3.0 becomes "3" and 1.5 becomes "1.50".
     */
    private fun format(value: Float): String = if (value % 1f == 0f) String.format(Locale.US, "%.0f", value) else String.format(Locale.US, "%.2f", value)
    private fun format(value: Double): String = if (value % 1.0 == 0.0) String.format(Locale.US, "%.0f", value) else String.format(Locale.US, "%.2f", value)
}
