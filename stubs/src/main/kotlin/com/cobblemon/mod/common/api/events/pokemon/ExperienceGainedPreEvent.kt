// Stand-in for Cobblemon: the event raised before a Pokémon gains experience, written from the mod's calls.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon

/** Subscribers may change [experience]; the host awards the value left after posting. */
class ExperienceGainedPreEvent(val pokemon: Pokemon, var experience: Int)
