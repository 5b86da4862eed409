// Stand-in for Cobblemon: the block entity of a placed poke snack, written from the mod's calls.
package com.cobblemon.mod.common.block.entity

import net.minecraft.BlockEntity
import net.minecraft.class_1657
import net.minecraft.class_2338

/** [isLure] tells a lure snack from a cake. */
open class PokeSnackBlockEntity(pos: class_2338, open val isLure: Boolean) : BlockEntity(pos) {
    /** One try at spawning a Pokémon near the snack for [player]; this stand-in spawns nothing. */
    open fun attemptSpawn(player: class_1657) {
    }
}
