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

    /** Plans what a bite spawns; this stand-in plans none. */
    private fun planSpawn(player: class_3222, rodItemStack: class_1799, lureLevel: Int) {
        plannedSpawnAction = null
    }

    private fun tickFishingLogic(pos: class_2338) {
        when {
            waitCountdown > 0 -> waitCountdown--
            fishTravelCountdown > 0 -> fishTravelCountdown--
            hookCountdown > 0 -> hookCountdown--
        }
    }

    private fun getPokemonSpawnChance(stack: class_1799): Int = 0

    private fun noBite(player: class_3222) {
    }
}
