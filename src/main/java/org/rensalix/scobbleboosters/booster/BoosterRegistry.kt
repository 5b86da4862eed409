/*
 * Holds the fixed set of booster types keyed by lowercase id and looks them up case-insensitively.
 */
package org.rensalix.scobbleboosters.booster

object BoosterRegistry {
    /**
     * The linked map keeps insertion order, so all() and ids() list types in this order; only type
     * declares a data argument, which makes BoosterValidator.validData require data for it.
     */
    private val definitions = linkedMapOf(
        "shiny" to BoosterDefinition("shiny", "Shiny"),
        "alpha" to BoosterDefinition("alpha", "Alpha"),
        "catch" to BoosterDefinition("catch", "Catch"),
        "experience" to BoosterDefinition("experience", "Experience"),
        "bucket" to BoosterDefinition("bucket", "Bucket"),
        "bait" to BoosterDefinition("bait", "Bait"),
        "fishing" to BoosterDefinition("fishing", "Fishing"),
        "snack" to BoosterDefinition("snack", "Snack"),
        "iv" to BoosterDefinition("iv", "IV"),
        "type" to BoosterDefinition("type", "Type", dataArgument = "pokemon_type"),
        "hiddenability" to BoosterDefinition("hiddenability", "Hidden Ability")
    )

    /**
     * Only the input is lowercased, so keys must stay lowercase: "Shiny" finds shiny, but an
     * uppercase key would be unreachable.
     */
    fun get(id: String): BoosterDefinition? = definitions[id.lowercase()]

    fun exists(id: String): Boolean = get(id) != null

    fun all(): List<BoosterDefinition> = definitions.values.toList()

    /**
     * Returns the map's ordered key view, exposed as a read-only Set.
     */
    fun ids(): Set<String> = definitions.keys
}
