// Stand-in for Cobblemon: the bobber of a cast poke rod, written from the mod's calls.
package com.cobblemon.mod.common.entity.fishing

import com.cobblemon.mod.common.api.spawning.detail.SpawnAction
import java.util.UUID
import net.minecraft.class_1297
import net.minecraft.class_1676
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_3222

/**
 * A bobber waits ([waitCountdown]), then a fish travels to it ([fishTravelCountdown]), then it can be
 * hooked ([hookCountdown]); each counts down one per tick. The private members keep these names
 * because code that extends the class at load time refers to them by name.
 */
open class PokeRodFishingBobberEntity(uuid: UUID, name: String, owner: class_1297) : class_1676(uuid, name, owner) {
    private var waitCountdown: Int = 0
    private var fishTravelCountdown: Int = 0
    private var hookCountdown: Int = 0
    private var plannedSpawnAction: SpawnAction<*>? = null

    /** Host-side: plans what a bite spawns (null for nothing) from the player, the rod and its lure level. */
    var spawnPlanner: (class_3222, class_1799, Int) -> SpawnAction<*>? = { _, _, _ -> null }

    /** Host-side: the chance, in percent, that a bite is a Pokémon. */
    var basePokemonChance: Int = 0

    /** Host-side: how many times the no-bite handling ran. */
    var noBiteCount: Int = 0
        private set

    /** Host-side: the countdowns and the planned spawn, read. */
    val waitTicks: Int get() = waitCountdown
    val fishTravelTicks: Int get() = fishTravelCountdown
    val hookTicks: Int get() = hookCountdown
    val plannedSpawn: SpawnAction<*>? get() = plannedSpawnAction

    /** Host-side: sets the three countdowns. */
    fun setCountdowns(wait: Int, fishTravel: Int, hook: Int) {
        waitCountdown = wait
        fishTravelCountdown = fishTravel
        hookCountdown = hook
    }

    /** Host-side: one tick of fishing at [pos]. */
    fun tick(pos: class_2338) = tickFishingLogic(pos)

    /** Host-side: plans the spawn for [player] and returns it (null for none). */
    fun plan(player: class_3222, rodItemStack: class_1799, lureLevel: Int): SpawnAction<*>? {
        planSpawn(player, rodItemStack, lureLevel)
        return plannedSpawnAction
    }

    /** Host-side: the chance, in percent, that a bite with [stack] is a Pokémon. */
    fun pokemonChanceFor(stack: class_1799): Int = getPokemonSpawnChance(stack)

    /** Host-side: runs the no-bite handling for [player]. */
    fun reportNoBite(player: class_3222) = noBite(player)

    private fun planSpawn(player: class_3222, rodItemStack: class_1799, lureLevel: Int) {
        plannedSpawnAction = spawnPlanner(player, rodItemStack, lureLevel)
    }

    private fun tickFishingLogic(pos: class_2338) {
        when {
            waitCountdown > 0 -> waitCountdown--
            fishTravelCountdown > 0 -> fishTravelCountdown--
            hookCountdown > 0 -> hookCountdown--
        }
    }

    private fun getPokemonSpawnChance(stack: class_1799): Int = basePokemonChance

    private fun noBite(player: class_3222) {
        noBiteCount++
    }
}
