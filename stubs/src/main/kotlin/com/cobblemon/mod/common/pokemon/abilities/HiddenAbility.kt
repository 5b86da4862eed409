// Stand-in for Cobblemon: the abilities a Pokémon form may have, written from the mod's calls.
package com.cobblemon.mod.common.pokemon.abilities

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.abilities.AbilityTemplate

/** An ability a form may have; [priority] is handed to the ability created from it. */
open class PotentialAbility(val template: AbilityTemplate, val priority: Priority)

/** A form's hidden ability. */
class HiddenAbility(template: AbilityTemplate, priority: Priority) : PotentialAbility(template, priority)
