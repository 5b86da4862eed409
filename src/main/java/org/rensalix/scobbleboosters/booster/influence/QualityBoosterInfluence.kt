/*
 * Runs when a spawn happens and may improve a spawned Pokémon: it raises its IVs and may give it a
 * hidden ability, each scaled by a booster multiplier. affectSpawn settles which player the
 * booster is resolved for, then runs the IV step and then the hidden-ability step. Each step reads
 * its own config section ("iv" or "hiddenability"), resolves a booster, clamps its multiplier and
 * turns it into a chance. Both steps draw rolls from the spawn world's `random` and log to
 * DebugManager when debugging is on for their type.
 */
package org.rensalix.scobbleboosters.booster.influence

import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnAction
import com.cobblemon.mod.common.api.spawning.detail.SpawnAction
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility
import com.cobblemon.mod.common.pokemon.stat.CobblemonStatProvider
import net.minecraft.class_1297
import net.minecraft.class_3222
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager
import java.util.Locale
import java.util.UUID

/**
 * playerUuid may be null, in which case the spawn's cause decides the player; source is only
 * echoed in debug lines.
 */
class QualityBoosterInfluence(
    private val playerUuid: UUID? = null,
    private val source: String
) : SpawningInfluence {

    override fun affectSpawn(
        action: SpawnAction<*>,
        entity: class_1297
    ) {
        // Entities that are not PokemonEntity are left untouched.
        val pokemonEntity = entity as? PokemonEntity ?: return
        // Fall back to the player that caused the spawn when no player was given
        val affectedPlayerUuid = playerUuid ?: (action.spawnablePosition.cause.entity as? class_3222)?.method_5667()

        applyIV(
            action = action,
            entity = pokemonEntity,
            playerUuid = affectedPlayerUuid
        )

        applyHiddenAbility(
            action = action,
            entity = pokemonEntity,
            playerUuid = affectedPlayerUuid
        )
    }

    private fun applyIV(
        action: SpawnAction<*>,
        entity: PokemonEntity,
        playerUuid: UUID?
    ) {
        // The IV step is skipped when its type is disabled, or when BoosterResolver yields nothing
        // for this player.
        if (!BoosterConfigManager.isEnabled("iv")) return

        val resolved = BoosterResolver.resolve("iv", playerUuid) ?: return

        // maxMultiplier is floored at 1 so that the coerceIn range below never has a minimum
        // greater than its maximum, which would throw.
        val maxMultiplier = BoosterConfigManager
            .effectFloat("iv", "maxMultiplier", 10.0f)
            .coerceAtLeast(1.0f)

        val multiplier = resolved.instance.multiplier
            .coerceIn(1.0f, maxMultiplier)

        // A multiplier of exactly 1 means no boost, so nothing is changed or logged.
        if (multiplier <= 1.0f) return

        val minIV = BoosterConfigManager
            .effectInt("iv", "minIV", 10)
            .coerceIn(0, 31)

        val chancePerMultiplier = BoosterConfigManager
            .effectDouble("iv", "perfectIvChancePerMultiplierPercent", 4.0)
            .coerceIn(0.0, 100.0) / 100.0

        val maxPerfectChance = BoosterConfigManager
            .effectDouble("iv", "maxPerfectIvChancePercent", 75.0)
            .coerceIn(0.0, 100.0) / 100.0

        // The chance grows linearly with the multiplier above 1 and is capped. With defaults and a
        // multiplier of 3: (3 - 1) * 0.04 = 0.08. A multiplier of 10 gives 0.36, which is still
        // under the 0.75 cap.
        val perfectChance = ((multiplier - 1.0f) * chancePerMultiplier)
            .coerceIn(0.0, maxPerfectChance)

        val pokemon = entity.pokemon

        val stats = CobblemonStatProvider
            .ofType(Stat.Type.PERMANENT)

        val random = action.spawnablePosition.world.field_9229

        var changed = 0
        var maxed = 0

        // A stat with no stored IV is treated as 0, so it is lifted to at least minIV.
        for (stat in stats) {
            val original = pokemon.ivs[stat] ?: 0

            // Minimum IV uygula
            var boosted = original.coerceAtLeast(minIV)

            // Each stat gets its own roll, so several stats can become perfect on the same spawn.
            val forcePerfect =
                random.method_43058() < perfectChance

            if (forcePerfect) {
                boosted = 31
            }

            // setIV is called only for stats whose value moved. maxed also counts stats that were
            // already 31, so perfect can exceed changed.
            if (boosted != original) {
                pokemon.setIV(stat, boosted)
                changed++
            }

            if (boosted == 31) {
                maxed++
            }
        }

        if (DebugManager.isEnabled("iv")) {
            DebugManager.log(
                typeId = "iv",
                "source=$source | scope=${resolved.scope.name.lowercase()} | pokemon=${pokemon.species.resourceIdentifier} | changed=$changed | perfect=$maxed | minIV=$minIV | perfectChance=${format(perfectChance * 100)}% | multiplier=${format(multiplier)}x"
            )
        }
    }

    private fun applyHiddenAbility(
        action: SpawnAction<*>,
        entity: PokemonEntity,
        playerUuid: UUID?
    ) {
        if (!BoosterConfigManager.isEnabled("hiddenability")) return

        // Only a PokemonSpawnAction has props with a preset ability, so other actions skip this
        // step.
        val pokemonAction =
            action as? PokemonSpawnAction
                ?: return

        val explicitSpawnAbility =
            pokemonAction.props.ability

        // Explicit spawn abilities always win
        if (!explicitSpawnAbility.isNullOrBlank()) {
            if (DebugManager.isEnabled("hiddenability")) {
                DebugManager.log(
                    typeId = "hiddenability",
                    message =
                        "source=$source | pokemon=${entity.pokemon.species.resourceIdentifier} | explicit spawn ability | skipped"
                )
            }

            return
        }

        val resolved = BoosterResolver.resolve(
            "hiddenability",
            playerUuid
        ) ?: return

        // The multiplier is clamped the same way as in applyIV, so the coerceIn range stays valid.
        val maxMultiplier = BoosterConfigManager
            .effectFloat("hiddenability", "maxMultiplier", 10.0f)
            .coerceAtLeast(1.0f)

        val multiplier = resolved.instance.multiplier
            .coerceIn(1.0f, maxMultiplier)

        if (multiplier <= 1.0f) return

        val chancePerMultiplier = BoosterConfigManager
            .effectDouble("hiddenability", "chancePerMultiplierPercent", 8.0)
            .coerceIn(0.0, 100.0) / 100.0

        val maxChance = BoosterConfigManager
            .effectDouble("hiddenability", "maxChancePercent", 75.0)
            .coerceIn(0.0, 100.0) / 100.0

        // With defaults and a multiplier of 3: (3 - 1) * 0.08 = 0.16. A multiplier of 10 gives
        // 0.72, just under the 0.75 cap.
        val chance = (
            (multiplier - 1.0f)
                * chancePerMultiplier
            ).coerceIn(0.0, maxChance)

        val pokemon = entity.pokemon

        val hiddenAbilities = pokemon.form.abilities
            .filterIsInstance<HiddenAbility>()

        if (hiddenAbilities.isEmpty()) {
            if (DebugManager.isEnabled("hiddenability")) {
                DebugManager.log(
                    typeId = "hiddenability",
                    message =
                        "source=$source | pokemon=${pokemon.species.resourceIdentifier} | no hidden ability available"
                )
            }

            return
        }

        // Templates are compared, so a Pokémon that already has one of its form's hidden abilities
        // is left alone.
        val currentlyHidden =
            hiddenAbilities.any {
                it.template == pokemon.ability.template
            }

        if (currentlyHidden) {
            if (DebugManager.isEnabled("hiddenability")) {
                DebugManager.log(
                    typeId = "hiddenability",
                    message =
                        "source=$source | pokemon=${pokemon.species.resourceIdentifier} | already hidden=${pokemon.ability.name}"
                )
            }

            return
        }

        val random = action.spawnablePosition.world.field_9229
        val roll = random.method_43058()

        // The roll succeeds only when it falls below chance, so a chance of 0 never grants an
        // ability.
        if (roll >= chance) {
            if (DebugManager.isEnabled("hiddenability")) {
                DebugManager.log(
                    typeId = "hiddenability",
                    message =
                        "source=$source | scope=${resolved.scope.name.lowercase()} | pokemon=${pokemon.species.resourceIdentifier} | chance=${format(chance * 100)}% | result=normal | multiplier=${format(multiplier)}x"
                )
            }

            return
        }

        // When a form has more than one hidden ability, one is picked with an index drawn from
        // method_43048, using the list size as the bound.
        val selected =
            hiddenAbilities[
                random.method_43048(hiddenAbilities.size)
            ]

        // The old name is read before updateAbility replaces the ability, so the log can show it.
        val oldAbility =
            pokemon.ability.name

        // A fresh ability is built from the chosen template and keeps that entry's priority.
        pokemon.updateAbility(
            selected.template.create(
                false,
                selected.priority
            )
        )

        if (DebugManager.isEnabled("hiddenability")) {
            DebugManager.log(
                typeId = "hiddenability",
                message =
                    "source=$source | scope=${resolved.scope.name.lowercase()} | pokemon=${pokemon.species.resourceIdentifier} | ability=$oldAbility -> ${pokemon.ability.name} | chance=${format(chance * 100)}% | multiplier=${format(multiplier)}x"
            )
        }
    }

    private fun format(
        value: Float
    ): String = format(value.toDouble())

    private fun format(
        value: Double
    ): String {
        // Whole values print without decimals and others with two, so 8.0 prints as "8" and 7.5 as
        // "7.50". Locale.US keeps the decimal point regardless of the server's locale.
        return if (value % 1.0 == 0.0) {
            String.format(Locale.US, "%.0f", value)
        } else {
            String.format(Locale.US, "%.2f", value)
        }
    }

}
