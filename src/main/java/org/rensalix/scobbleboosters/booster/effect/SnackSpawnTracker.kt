/*
 * Counts successful spawns for each Poke Snack block entity in memory.
 */
package org.rensalix.scobbleboosters.booster.effect

import com.cobblemon.mod.common.block.entity.PokeSnackBlockEntity
import java.util.WeakHashMap
import kotlin.jvm.JvmStatic

object SnackSpawnTracker {

    /**
     * Weak keys let a block entity's count be dropped once nothing else references it.
     */
    private val successCounts = WeakHashMap<PokeSnackBlockEntity, Long>()

    @JvmStatic
    fun markSuccess(blockEntity: PokeSnackBlockEntity) {
        // The first success for a block stores 1.
        successCounts[blockEntity] = (successCounts[blockEntity] ?: 0L) + 1L
    }

    @JvmStatic
    fun count(blockEntity: PokeSnackBlockEntity): Long {
        return successCounts[blockEntity] ?: 0L
    }
}
