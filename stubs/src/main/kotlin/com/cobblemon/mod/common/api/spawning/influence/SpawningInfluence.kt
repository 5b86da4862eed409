// Stand-in for Cobblemon: a hook into the steps of spawning, written from the mod's calls.
package com.cobblemon.mod.common.api.spawning.influence

import com.cobblemon.mod.common.api.spawning.detail.SpawnAction
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import net.minecraft.class_1297

/** Every member leaves its step as it is unless overridden. */
interface SpawningInfluence {
    /** Sees a spawn action before it runs. */
    fun affectAction(action: SpawnAction<*>) {}

    /** Sees the position a spawn is considered at. */
    fun affectSpawnablePosition(spawnablePosition: SpawnablePosition) {}

    /** May change, in place, the weights of the rarity buckets (by bucket name). */
    fun affectBucketWeights(bucketWeights: MutableMap<String, Float>) {}

    /** Returns the weight of [detail] at [spawnablePosition]; [weight] is the weight so far. */
    fun affectWeight(detail: SpawnDetail, spawnablePosition: SpawnablePosition, weight: Float): Float = weight

    /** Sees the entity a spawn action created. */
    fun affectSpawn(action: SpawnAction<*>, entity: class_1297) {}
}
