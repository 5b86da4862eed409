/*
 * Turns a Pokémon spawn into an alpha by chance when BoosterResolver finds an active "alpha"
 * booster. affectAction skips non-Pokémon and already-alpha spawns, scales the configured base
 * percent by the booster multiplier, caps it, and rolls the world's random source against it. On
 * success it swaps in alpha properties through updatePokemon.
 */
package org.rensalix.scobbleboosters.booster.influence

import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnAction
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence
import net.minecraft.class_3222
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager
import java.util.Locale
import java.util.UUID

/**
 * playerUuid ties the booster lookup to one player; when it is null, the player comes from each
 * spawn's cause. source only labels debug lines.
 */
class AlphaBoosterInfluence(
    private val playerUuid: UUID? = null,
    private val source: String
) : SpawningInfluence {

    override fun affectAction(action: SpawnAction<*>) {
        if (!BoosterConfigManager.isEnabled("alpha")) return

        val pokemonAction = action as? PokemonSpawnAction ?: return
        // isAlpha is nullable, so only an explicit true counts as already alpha.
        if (pokemonAction.props.isAlpha == true) return

        // A fixed playerUuid wins; otherwise the cause entity's method_5667 is used if it is a
        // class_3222, and null for any other cause.
        val resolvedPlayer = playerUuid ?: (action.spawnablePosition.cause.entity as? class_3222)?.method_5667()
        val resolved = BoosterResolver.resolve(
            typeId = "alpha",
            playerUuid = resolvedPlayer
        ) ?: return

        val multiplier = resolved.instance.multiplier.coerceAtLeast(1f)
        val baseChance = BoosterConfigManager.effectDouble("alpha", "baseChancePercent", 0.1)
            .coerceIn(0.0, 100.0)
        val maxChance = BoosterConfigManager.effectDouble("alpha", "maxChancePercent", 100.0)
            .coerceIn(0.0, 100.0)
        // Example: base 0.1%, multiplier 5 and max 100% give 0.5%; a max of 0.3% would cap it at
        // 0.3%.
        val finalChance = (baseChance * multiplier).coerceAtMost(maxChance).coerceIn(0.0, 100.0)
        if (finalChance <= 0.0) return

        // Multiplied by 100 so the roll is on the same percent scale as finalChance.
        val roll = action.spawnablePosition.world.field_9229.method_43058() * 100.0
        if (DebugManager.isEnabled("alpha")) {
            DebugManager.log(
                "alpha",
                "source=$source | scope=${resolved.scope.name.lowercase(Locale.ROOT)} | chance=${format(finalChance)}% | roll=${format(roll)} | multiplier=${format(multiplier)}x | result=${if (roll < finalChance) "alpha" else "normal"}"
            )
        }
        // The roll succeeds only when strictly below finalChance, which matches the result shown
        // in the debug line.
        if (roll >= finalChance) return

        val updatedProps = pokemonAction.props.copy()
        updatedProps.isAlpha = true
        pokemonAction.updatePokemon(updatedProps)
    }

    private fun format(value: Float): String = format(value.toDouble())

    /**
     * Whole numbers print without decimals: 5.0 gives "5", 0.5 gives "0.500".
     */
    private fun format(value: Double): String =
        if (value % 1.0 == 0.0) "%.0f".format(Locale.US, value) else "%.3f".format(Locale.US, value)
}
