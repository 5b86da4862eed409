// Stand-in for Cobblemon: a Pokémon type, written from the mod's calls.
package com.cobblemon.mod.common.api.types

/** [showdownId] is the type's lower-case id, for example "fire". */
class ElementalType(val showdownId: String)
