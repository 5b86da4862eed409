// Stand-in for Cobblemon: a Pokémon, its species and its form, written from the mod's calls.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.abilities.Ability
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.pokemon.abilities.PotentialAbility
import java.util.UUID
import net.minecraft.class_2960

class Species(val resourceIdentifier: class_2960)

/** A form of a species: the abilities it may have (hidden ones among them) and its types. */
class FormData(val abilities: List<PotentialAbility>, val types: List<ElementalType>)

class Pokemon(
    val species: Species,
    val form: FormData,
    ability: Ability,
    /** The owning player, or null for a wild Pokémon. */
    val ownerUUID: UUID? = null
) {
    var ability: Ability = ability
        private set

    private val ivValues = HashMap<Stat, Int>()

    /** The IVs set so far, by stat; a stat with none set is missing. */
    val ivs: Map<Stat, Int>
        get() = ivValues

    val types: List<ElementalType>
        get() = form.types

    fun setIV(stat: Stat, value: Int) {
        require(value in 0..31) { "IV out of range 0..31: $value" }
        ivValues[stat] = value
    }

    fun updateAbility(ability: Ability) {
        this.ability = ability
    }
}
