/*
 * Scales the weight of Cobblemon Pokémon spawns when an active "type" booster names a label that
 * the spawn detail carries, and writes one debug line per spawned Pokémon. Both hooks take the
 * player from fixedPlayerUuid or the spawn cause's entity, ask BoosterResolver for the booster,
 * and compare strings only after normalize. Weight boosting matches the detail's labels, but the
 * debug line checks the entity's actual types, so "matched" in the log can differ from whether the
 * weight was raised.
 */
package org.rensalix.scobbleboosters.booster.influence

import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

import java.util.Locale
import java.util.UUID

import net.minecraft.class_1297
import net.minecraft.class_3222

import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager

class TypeBoosterInfluence(
    private val fixedPlayerUuid: UUID? = null,
    private val source: String
) : SpawningInfluence {

    override fun affectWeight(
        detail: SpawnDetail,
        spawnablePosition: SpawnablePosition,
        weight: Float
    ): Float {
        // Zero or negative weights are returned as they are, so a booster never makes a blocked
        // spawn possible.
        if (weight <= 0f) return weight
        if (!BoosterConfigManager.isEnabled("type")) return weight

        if (detail !is PokemonSpawnDetail) return weight

        // fixedPlayerUuid wins; otherwise the UUID comes from a cause entity of type class_3222,
        // and null leaves only global boosters resolvable.
        val playerUuid = fixedPlayerUuid ?: (spawnablePosition.cause.entity as? class_3222)?.method_5667()

        val resolved = BoosterResolver.resolve("type", playerUuid) ?: return weight

        // A null or blank data value means there is no target type, so the weight stays unchanged.
        val targetType = resolved.instance.data
            ?.takeIf { it.isNotBlank() }
            ?: return weight

        val normalizedTarget = normalize(targetType)

        // Labels are normalized the same way as the target; for example "mod:Dark_Type" and
        // "darktype" are equal.
        val spawnLabels = detail.labels.map { normalize(it) }
        if (spawnLabels.none { it == normalizedTarget }) return weight

        // The cap is floored at 1 so the range passed to coerceIn below always has a lower bound
        // no greater than its upper bound.
        val maxMultiplier = BoosterConfigManager
            .effectFloat("type", "maxMultiplier", 100_000f)
            .coerceAtLeast(1f)

        // A multiplier of 0.5 becomes 1, so the weight is never lowered; 250000 under the default
        // cap becomes 100000.
        val multiplier = resolved.instance.multiplier.coerceIn(1f, maxMultiplier)

        return weight * multiplier
    }

    override fun affectSpawn(action: SpawnAction<*>, entity: class_1297) {
        if (!DebugManager.isEnabled("type")) return
        if (!BoosterConfigManager.isEnabled("type")) return
        if (entity !is PokemonEntity) return

        val playerUuid = fixedPlayerUuid ?: (action.spawnablePosition.cause.entity as? class_3222)?.method_5667()

        val resolved = BoosterResolver.resolve("type", playerUuid) ?: return
        val targetType = resolved.instance.data
            ?.takeIf { it.isNotBlank() }
            ?: return

        val normalizedTarget = normalize(targetType)
        // The comparison uses the spawned Pokémon's showdown type ids, not the spawn labels used
        // in affectWeight.
        val actualTypes = entity.pokemon.types.map { normalize(it.showdownId) }

        // The logged multiplier is the raw instance value, before the clamp that affectWeight
        // applies.
        DebugManager.log(
            "type",
            "source=$source | scope=${resolved.scope.name.lowercase()} | target=$normalizedTarget | " +
                "pokemon=${entity.pokemon.species.resourceIdentifier} | types=${actualTypes.joinToString(",")} | " +
                "matched=${actualTypes.contains(normalizedTarget)} | multiplier=${format(resolved.instance.multiplier)}x"
        )
    }

    /** Strips namespace/path prefixes and separators so type ids and labels compare equal. */
    private fun normalize(value: String): String {
        // For example, "a:b.Dark_Type" becomes "b.Dark_Type", then "Dark_Type", then "darktype";
        // the final trim only removes whitespace other than spaces.
        return value.substringAfterLast(":")
            .substringAfterLast(".")
            .replace("_", "")
            .replace("-", "")
            .replace(" ", "")
            .lowercase()
            .trim()
    }

    private fun format(value: Float): String {
        // Whole values drop the decimals, so 3.0 prints as "3" and 2.5 as "2.50"; Locale.US keeps
        // the decimal point a dot.
        return if (value % 1f == 0f) {
            String.format(Locale.US, "%.0f", value)
        } else {
            String.format(Locale.US, "%.2f", value)
        }
    }
}
