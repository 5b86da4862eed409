// Stand-in for Cobblemon: abilities and their templates, written from the mod's calls.
package com.cobblemon.mod.common.api.abilities

import com.cobblemon.mod.common.api.Priority

/** One kind of ability; templates are unique, so two are the same ability only if they are the same object. */
class AbilityTemplate(val name: String) {
    /** A Pokémon's ability of this kind; [forced] marks one set on purpose rather than picked. */
    fun create(forced: Boolean, priority: Priority): Ability = Ability(this, forced, priority)
}

/** A Pokémon's ability. */
class Ability(val template: AbilityTemplate, val forced: Boolean, val priority: Priority) {
    val name: String
        get() = template.name
}
