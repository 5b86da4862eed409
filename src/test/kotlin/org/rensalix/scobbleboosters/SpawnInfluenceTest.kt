/*
 * Exercises the booster effects that reach into Cobblemon spawning: bait saving, fishing and
 * poke-snack bucket weights, the settings the retry mixins read, and the snack spawn counter.
 * Weights are checked by running the factories' influences over a fixed common, uncommon and rare
 * table and comparing the result with a promoted table. Bait saving is checked by posting a bobber
 * spawn event to record the biting player, then a bait consumed event whose cancellation means the
 * bait was kept. Effects supplies players, the world and settings, and Effects.reset runs after
 * each test.
 */
package org.rensalix.scobbleboosters

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.fishing.BaitConsumedEvent
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent
import com.cobblemon.mod.common.api.events.pokesnack.PokeSnackSpawnPokemonEvent
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnAction
import com.cobblemon.mod.common.api.spawning.spawner.FishingSpawnerFactory
import com.cobblemon.mod.common.api.spawning.spawner.PokeSnackSpawnerFactory
import com.cobblemon.mod.common.block.entity.PokeSnackBlockEntity
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.minecraft.class_2338
import net.minecraft.class_3222
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.rensalix.scobbleboosters.booster.effect.FishingBooster
import org.rensalix.scobbleboosters.booster.effect.SnackBooster
import org.rensalix.scobbleboosters.booster.effect.SnackSpawnTracker

/** Fishing, bait and poke-snack effects, and the booster settings the two mixins read. */
class SpawnInfluenceTest {
    /**
     * Base bucket weights, kept as an array of pairs so each helper can spread them into a fresh
     * insertion-ordered map.
     */
    private val weights = arrayOf("common" to 10f, "uncommon" to 5f, "rare" to 1f)
    /**
     * The weights under a 2x bait or snack booster, as the assertions below expect. The total
     * stays 16 (10+5+1 becomes 5+7.5+3.5), while common halves and uncommon and rare rise.
     */
    private val promoted = mapOf("common" to 5f, "uncommon" to 7.5f, "rare" to 3.5f)

    @AfterEach
    fun reset() = Effects.reset()

    private fun fishingWeights(player: class_3222): Map<String, Float> {
        // A new map on each call, because the influences change the weights in place.
        val map = linkedMapOf(*weights)
        val influences = FishingSpawnerFactory.createPositionInfluences(FishingSpawnerFactory.Context(player))
        // Each influence sees the player's position first and the bucket weights second. The
        // assertions show the weights change only for a boosted player's position.
        influences.forEach { it.affectSpawnablePosition(Effects.position(player)) }
        influences.forEach { it.affectBucketWeights(map) }
        return map
    }

    private fun snackWeights(snack: PokeSnackBlockEntity, player: class_3222): Map<String, Float> {
        val map = linkedMapOf(*weights)
        // Built from the snack's world and position only, so the boosted player is known only from
        // the spawn position passed next.
        val influences = PokeSnackSpawnerFactory.createInfluences(PokeSnackSpawnerFactory.Context(Effects.world, snack.pos))
        influences.forEach { it.affectSpawnablePosition(Effects.position(player)) }
        influences.forEach { it.affectBucketWeights(map) }
        return map
    }

    private fun placeSnack(pos: class_2338, lure: Boolean) =
        PokeSnackBlockEntity(pos, lure).also { Effects.world.setBlockEntity(pos, it) }

    /** A bite for [fisher] (null: none before), then the bait is about to be used up: was it saved? */
    private fun baitSaved(fisher: class_3222?): Boolean {
        // Skipping the bobber event tests whether a player recorded by an earlier bite is still
        // remembered.
        if (fisher != null) {
            val action = PokemonSpawnAction(Effects.position(fisher), PokemonProperties())
            CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.post(BobberSpawnPokemonEvent(action))
        }
        // A canceled bait consumed event counts as bait saved.
        return CobblemonEvents.BAIT_CONSUMED.post(BaitConsumedEvent()).isCanceled
    }

    @Test
    fun `bait booster saves the fishing player's bait up to maxSaveChancePercent`() {
        val fisher = Effects.player("fisher")
        // (m-1)/m rounds to 1 in float for this multiplier, so only the cap decides.
        Effects.ok("sb personal activate fisher bait 100000000 10m default default")
        // With a cap of 100 percent the save is certain, so the result does not depend on chance.
        Effects.configure("bait", "maxSaveChancePercent" to 100)
        assertTrue(baitSaved(fisher))
        assertFalse(baitSaved(null), "the bite's player is forgotten after one bait event")
        // A bite by a player without a bait booster does not save bait.
        assertFalse(baitSaved(Effects.player("other")))
        Effects.configure("bait", "maxSaveChancePercent" to 0)
        // A cap of 0 turns saving off even at this multiplier.
        assertFalse(baitSaved(fisher))
        // includeFishing false stops saving, even with the cap back at 100.
        Effects.configure("bait", "maxSaveChancePercent" to 100, "includeFishing" to false)
        assertFalse(baitSaved(fisher))
    }

    @Test
    fun `bait booster promotes fishing bucket weights for the fishing player`() {
        val fisher = Effects.player("fisher")
        Effects.ok("sb personal activate fisher bait 2 10m default default")
        assertEquals(promoted, fishingWeights(fisher))
        // Only the booster's owner gets promoted weights; another player's position keeps the base
        // table.
        assertEquals(mapOf(*weights), fishingWeights(Effects.player("other")))
        Effects.configure("bait", "includeFishing" to false)
        assertEquals(mapOf(*weights), fishingWeights(fisher))
    }

    @Test
    fun `snack booster promotes lure weights and bait booster cake weights`() {
        val player = Effects.player("snacker")
        val lure = placeSnack(class_2338(0, 64, 0), lure = true)
        val cake = placeSnack(class_2338(5, 64, 0), lure = false)
        Effects.ok("sb personal activate snacker snack 2 10m default default")
        // The snack booster promotes only the lure. The cake keeps base weights until a bait
        // booster is added, and includeCake false then turns that off again.
        assertEquals(promoted, snackWeights(lure, player))
        assertEquals(mapOf(*weights), snackWeights(cake, player))
        assertEquals(mapOf(*weights), snackWeights(lure, Effects.player("other")))
        Effects.ok("sb personal activate snacker bait 2 10m default default")
        assertEquals(promoted, snackWeights(cake, player))
        Effects.configure("bait", "includeCake" to false)
        assertEquals(mapOf(*weights), snackWeights(cake, player))
    }

    @Test
    fun `the retry mixins read the player's multiplier and the settings written in the booster files`() {
        val angler = Effects.player("angler")
        val other = Effects.player("other")
        Effects.ok("sb personal activate angler fishing 3 10m default default")
        Effects.ok("sb personal activate angler snack 2 10m default default")
        // Multipliers are looked up per player, and a player without the booster gets 1.
        assertEquals(3f, FishingBooster.multiplier(angler.method_5667()))
        assertEquals(1f, FishingBooster.multiplier(other.method_5667()))
        assertEquals(2f, SnackBooster.multiplier(angler.method_5667()))

        // Each setting is written under the name the default file uses, so a name read differently fails here.
        val fishing = Effects.effectSettings("fishing")
        assertEquals(
            setOf("maxSpeedMultiplier", "minWaitTicks", "minTravelTicks", "maxPokemonChance", "guaranteePokemonBite", "extraPlanAttempts", "suppressNoBiteMessage"),
            fishing.keySet()
        )
        Effects.configure(
            "fishing", "maxSpeedMultiplier" to 3, "minWaitTicks" to 7, "minTravelTicks" to 2, "maxPokemonChance" to 60,
            "guaranteePokemonBite" to false, "extraPlanAttempts" to 9, "suppressNoBiteMessage" to false
        )
        Effects.configure("snack", "extraAttempts" to 6)
        // Each value reads back exactly as written, with maxSpeedMultiplier as a float.
        assertEquals(
            listOf<Any>(3f, 7, 2, 60, false, 9, false, 6),
            listOf(
                FishingBooster.maxSpeedMultiplier(), FishingBooster.minWaitTicks(), FishingBooster.minTravelTicks(),
                FishingBooster.maxPokemonChance(), FishingBooster.guaranteePokemonBite(), FishingBooster.extraPlanAttempts(),
                FishingBooster.suppressNoBiteMessage(), SnackBooster.extraAttempts()
            )
        )
        // Floors: the speed cap never slows fishing, waits stay at least a tick, attempts never go negative.
        Effects.configure("fishing", "maxSpeedMultiplier" to 0.5, "minWaitTicks" to 0, "minTravelTicks" to -3, "maxPokemonChance" to 0, "extraPlanAttempts" to -1)
        Effects.configure("snack", "extraAttempts" to -2)
        // Traced: 0.5 becomes 1f, a wait of 0 becomes 1, a travel of -3 becomes 1, a chance of 0
        // becomes 1, and attempts of -1 and -2 both become 0.
        assertEquals(
            listOf<Any>(1f, 1, 1, 1, 0, 0),
            listOf(
                FishingBooster.maxSpeedMultiplier(), FishingBooster.minWaitTicks(), FishingBooster.minTravelTicks(),
                FishingBooster.maxPokemonChance(), FishingBooster.extraPlanAttempts(), SnackBooster.extraAttempts()
            )
        )
        // With the booster files disabled, both multipliers fall back to 1 even though angler's
        // boosters were activated.
        Effects.configure("fishing", enabled = false)
        Effects.configure("snack", enabled = false)
        assertEquals(1f, FishingBooster.multiplier(angler.method_5667()))
        assertEquals(1f, SnackBooster.multiplier(angler.method_5667()))
    }

    @Test
    fun `a poke-snack spawn post event counts a success for the snack retry mixin`() {
        val lure = placeSnack(class_2338(9, 64, 9), lure = true)
        // The counter is kept per snack block entity and starts at 0 for a new one. One post event
        // raises it to 1.
        assertEquals(0L, SnackSpawnTracker.count(lure))
        CobblemonEvents.POKE_SNACK_SPAWN_POKEMON_POST.post(PokeSnackSpawnPokemonEvent(lure))
        assertEquals(1L, SnackSpawnTracker.count(lure))
    }
}
