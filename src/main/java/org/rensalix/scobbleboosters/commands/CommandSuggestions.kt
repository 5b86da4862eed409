/*
 * Supplies tab-completion lists: registered booster ids, the eighteen type names, and sound ids
 * from the game registry. Each list goes to the same matching helper along with the builder.
 */
package org.rensalix.scobbleboosters.commands

import com.mojang.brigadier.suggestion.SuggestionProvider
import net.minecraft.class_2168
import net.minecraft.class_2172
import net.minecraft.class_7923
import org.rensalix.scobbleboosters.booster.BoosterRegistry

object CommandSuggestions {
    /**
     * BoosterRegistry.ids() is read on every request, so the suggestions follow the registry as it
     * changes.
     */
    val boosters: SuggestionProvider<class_2168> =
        SuggestionProvider { _, builder -> class_2172.method_9265(BoosterRegistry.ids(), builder) }

    val pokemonTypes: SuggestionProvider<class_2168> =
        SuggestionProvider { _, builder ->
            class_2172.method_9265(
                listOf(
                    "normal",
                    "fire",
                    "water",
                    "electric",
                    "grass",
                    "ice",
                    "fighting",
                    "poison",
                    "ground",
                    "flying",
                    "psychic",
                    "bug",
                    "rock",
                    "ghost",
                    "dragon",
                    "dark",
                    "steel",
                    "fairy"
                ),
                builder
            )
        }

    val sounds: SuggestionProvider<class_2168> = SuggestionProvider { _, builder ->
        val values = mutableListOf("default", "none")
        values.addAll(class_7923.field_41172.method_10235().map { it.toString() }.sorted())
        class_2172.method_9265(values, builder)
    }
}
