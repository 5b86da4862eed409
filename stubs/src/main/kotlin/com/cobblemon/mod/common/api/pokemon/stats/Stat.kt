// Stand-in for Cobblemon: a Pokémon's stats, written from the mod's calls.
package com.cobblemon.mod.common.api.pokemon.stats

interface Stat {
    val type: Type

    enum class Type {
        /** Stats a Pokémon keeps outside battle, the ones with IVs. */
        PERMANENT
    }
}

enum class Stats(override val type: Stat.Type) : Stat {
    HP(Stat.Type.PERMANENT),
    ATTACK(Stat.Type.PERMANENT),
    DEFENCE(Stat.Type.PERMANENT),
    SPECIAL_ATTACK(Stat.Type.PERMANENT),
    SPECIAL_DEFENCE(Stat.Type.PERMANENT),
    SPEED(Stat.Type.PERMANENT)
}
