// Stand-in for Cobblemon: the block entity of a placed poke snack, written from the mod's calls.
package com.cobblemon.mod.common.block.entity

import net.minecraft.BlockEntity
import net.minecraft.class_1657
import net.minecraft.class_2338

/** [isLure] tells a lure snack from a cake. */
open class PokeSnackBlockEntity(pos: class_2338, open val isLure: Boolean) : BlockEntity(pos) {
    /** Host-side: how many spawn attempts have run on this snack. */
    var spawnAttempts: Int = 0
        private set

    /** Host-side: what an attempt does after it is counted (a spawn, say); nothing unless set. */
    var attemptHandler: (PokeSnackBlockEntity, class_1657) -> Unit = { _, _ -> }

    /** One try at spawning a Pokémon near the snack for [player]. */
    open fun attemptSpawn(player: class_1657) {
        spawnAttempts++
        attemptHandler(this, player)
    }
}
