/*
 * Tests each booster's effect by posting Cobblemon events and running the player spawner's
 * influences directly, then comparing the numbers that come back. Effects holds the shared
 * helpers: players joined on demand, and a fresh Bulbasaur with one normal and one hidden ability.
 * It also builds spawn positions and edits config files followed by sb reload. Config edits and
 * activated boosters live on the shared server. For that reason every test ends with
 * Effects.reset, so each one starts from the default files and no boosters.
 */
package org.rensalix.scobbleboosters

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.abilities.AbilityTemplate
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedPreEvent
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.spawning.SpawnCause
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnAction
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawnerFactory
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility
import com.cobblemon.mod.common.pokemon.abilities.PotentialAbility
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Files
import java.util.UUID
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import net.minecraft.class_2960
import net.minecraft.class_3222
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test

/** What the effect tests share: players, Pokémon, spawn positions and booster config edits. */
internal object Effects {
    val world get() = TestServer.host.server().getOverworld()
    /**
     * These stay as single instances so that the hidden ability test can compare templates by
     * identity with assertSame.
     */
    val normal = AbilityTemplate("overgrow")
    val hidden = AbilityTemplate("chlorophyll")

    fun player(name: String): class_3222 {
        val players = TestServer.host.server().method_3760()
        // Returns the online player, joining them through the console first if absent. The !!
        // fails the test if the join produced no player.
        return players.getPlayer(name) ?: TestServer.run("join $name").let { players.getPlayer(name)!! }
    }

    /**
     * A new Pokémon on each call, starting with the normal ability. A null owner stands for a
     * Pokémon no player owns, which the experience test uses.
     */
    fun pokemon(owner: UUID? = null) = Pokemon(
        Species(class_2960.method_60654("cobblemon:bulbasaur")),
        FormData(listOf(PotentialAbility(normal, Priority.LOWEST), HiddenAbility(hidden, Priority.LOW)), listOf(ElementalType("grass"))),
        normal.create(false, Priority.LOWEST),
        owner
    )

    /**
     * A null player gives a position with no player in its cause, as used for the ownerless shiny
     * check.
     */
    fun position(player: class_3222?) = SpawnablePosition(SpawnCause(player), world)

    /** Runs one console line and checks that it printed no error. */
    fun ok(line: String) {
        val out = TestServer.run(line)
        // On failure the message holds the command and everything it printed.
        assertTrue("[error]" !in out, "$line printed $out")
    }

    /** Edits boosters/<type>.json (effect settings and, if given, enabled), then `sb reload`. */
    fun configure(type: String, vararg effect: Pair<String, Any>, enabled: Boolean? = null) {
        // The value is discarded. The read of TestServer.host comes before any file access.
        TestServer.host
        val file = TestServer.dir.resolve("config/scobbleboosters/boosters/$type.json")
        val json = JsonParser.parseString(Files.readString(file)).asJsonObject
        // Each pair is written into the effect object and replaces any value with the same key.
        // Gson turns Int, Double and Boolean into JSON primitives.
        effect.forEach { (key, value) -> json.getAsJsonObject("effect").add(key, Gson().toJsonTree(value)) }
        // A null enabled leaves the file's flag as it was.
        enabled?.let { json.addProperty("enabled", it) }
        // Written back as compact JSON, not in the original layout.
        Files.writeString(file, json.toString())
        ok("sb reload")
    }

    fun effectSettings(type: String): JsonObject = JsonParser.parseString(
        Files.readString(TestServer.dir.resolve("config/scobbleboosters/boosters/$type.json"))
    ).asJsonObject.getAsJsonObject("effect")

    /** Back to default booster files and no boosters, so each test starts from the same state. */
    fun reset() {
        TestServer.host
        // Deletes every file in the boosters directory. use closes the directory stream.
        Files.list(TestServer.dir.resolve("config/scobbleboosters/boosters")).use { files -> files.forEach(Files::delete) }
        ok("sb reload")
        // Clears both scopes so no booster from one test is active in the next.
        TestServer.run("sb global clear all", "sb personal clear all")
    }
}

class BoosterEffectsTest {
    private val world get() = Effects.world

    /**
     * Runs after every test, including failing ones, so config edits and boosters do not leak into
     * the next test.
     */
    @AfterEach
    fun reset() = Effects.reset()

    /** A spawn by the player spawner: the influences see the position, the action, then the entity. */
    private fun spawn(player: class_3222, props: PokemonProperties = PokemonProperties(), pokemon: Pokemon = Effects.pokemon()): PokemonSpawnAction {
        // Influences are built for this player, so only boosters that apply to them take part. The
        // action is returned so tests can read props such as isAlpha, while IV and ability changes
        // land on the pokemon argument.
        val influences = PlayerSpawnerFactory.createInfluences(player)
        val position = Effects.position(player)
        influences.forEach { it.affectSpawnablePosition(position) }
        val action = PokemonSpawnAction(position, props)
        influences.forEach { it.affectAction(action) }
        val entity = PokemonEntity(UUID.randomUUID(), pokemon)
        influences.forEach { it.affectSpawn(action, entity) }
        return action
    }

    private fun shinyRate(base: Float, player: class_3222?) =
        CobblemonEvents.SHINY_CHANCE_CALCULATION.post(ShinyChanceCalculationEvent(base, Effects.pokemon())).calculate(player)

    private fun catchRate(rate: Float, thrower: class_3222) =
        CobblemonEvents.POKEMON_CATCH_RATE.post(PokemonCatchRateEvent(thrower, PokemonEntity(UUID.randomUUID(), Effects.pokemon()), rate)).catchRate

    private fun experience(amount: Int, owner: UUID?) =
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.post(ExperienceGainedPreEvent(Effects.pokemon(owner), amount)).experience

    private fun bucketWeights(player: class_3222, vararg weights: Pair<String, Float>): Map<String, Float> {
        // A linked map keeps the given order, and the influences change its weights in place.
        val map = linkedMapOf(*weights)
        val influences = PlayerSpawnerFactory.createInfluences(player)
        influences.forEach { it.affectSpawnablePosition(Effects.position(player)) }
        influences.forEach { it.affectBucketWeights(map) }
        return map
    }

    private fun weight(player: class_3222, detail: SpawnDetail, weight: Float) =
        PlayerSpawnerFactory.createInfluences(player).fold(weight) { w, it -> it.affectWeight(detail, Effects.position(player), w) }

    @Test
    fun `shiny booster divides the rate, never below minAllowedRate`() {
        val ash = Effects.player("ash")
        // Without a booster the rate is unchanged.
        assertEquals(8192f, shinyRate(8192f, ash))
        Effects.ok("sb global activate shiny 4 10m default default")
        assertEquals(2048f, shinyRate(8192f, ash))
        // 2 divided by 4 would be 0.5, which the default floor holds at 1.
        assertEquals(1f, shinyRate(2f, null))
        Effects.configure("shiny", "minAllowedRate" to 3000)
        // 8192 / 4 = 2048 is below the new floor, so 3000 is returned.
        assertEquals(3000f, shinyRate(8192f, ash))
    }

    @Test
    fun `catch booster raises the rate up to maxCatchRate and never lowers it`() {
        val ash = Effects.player("ash")
        Effects.ok("sb global activate catch 3 10m default default")
        // 45 × 3 = 135.
        assertEquals(135f, catchRate(45f, ash))
        // 100 × 3 = 300 exceeds the default cap, so the result is 255.
        assertEquals(255f, catchRate(100f, ash))
        // A rate already above the cap is left at 300 rather than cut down.
        assertEquals(300f, catchRate(300f, ash))
        Effects.configure("catch", "maxCatchRate" to 100)
        // 45 × 3 = 135 is capped at the configured 100.
        assertEquals(100f, catchRate(45f, ash))
    }

    @Test
    fun `experience booster multiplies only its owner's Pokemon`() {
        val ash = Effects.player("ash")
        val misty = Effects.player("misty")
        Effects.ok("sb personal activate ash experience 1.5 10m default default")
        // 33 × 1.5 = 49.5, which comes back as 50.
        assertEquals(50, experience(33, ash.method_5667()))
        // Personal to ash, so misty's Pokémon and an ownerless one gain nothing extra.
        assertEquals(33, experience(33, misty.method_5667()))
        assertEquals(33, experience(33, null))
        Effects.configure("experience", "maxMultiplier" to 1.2)
        // The multiplier is capped at 1.2: 33 × 1.2 = 39.6, which comes back as 40.
        assertEquals(40, experience(33, ash.method_5667()))
    }

    @Test
    fun `alpha booster makes the spawn alpha at a certain base chance`() {
        val ash = Effects.player("ash")
        val misty = Effects.player("misty")
        Effects.configure("alpha", "baseChancePercent" to 100)
        // Even at a 100% base chance, no booster means isAlpha stays unset.
        assertNull(spawn(ash).props.isAlpha)
        Effects.ok("sb personal activate ash alpha 2 10m default default")
        assertEquals(true, spawn(ash).props.isAlpha)
        // The booster is personal to ash, so misty's spawn is untouched.
        assertNull(spawn(misty).props.isAlpha)
        Effects.configure("alpha", "maxChancePercent" to 0)
        // A maximum chance of 0 overrides the base chance, so nothing becomes alpha.
        assertNull(spawn(ash).props.isAlpha)
    }

    @Test
    fun `bucket booster moves weight to the next bucket present, boss only with includeBoss`() {
        val ash = Effects.player("ash")
        Effects.ok("sb global activate bucket 2 10m default default")
        // Each bucket passes half its own starting weight to the next present bucket. Common gives
        // 5 to uncommon, and uncommon gives 2.5 of its 5 to rare. So 10, 5 and 1 become 5, 7.5 and
        // 3.5.
        assertEquals(
            mapOf("common" to 5f, "uncommon" to 7.5f, "rare" to 3.5f),
            bucketWeights(ash, "common" to 10f, "uncommon" to 5f, "rare" to 1f)
        )
        // By default boss does not take part, so ultra-rare keeps its weight.
        assertEquals(mapOf("ultra-rare" to 2f, "boss" to 1f), bucketWeights(ash, "ultra-rare" to 2f, "boss" to 1f))
        Effects.configure("bucket", "includeBoss" to true)
        // With includeBoss, half of ultra-rare's 2 moves to boss.
        assertEquals(mapOf("ultra-rare" to 1f, "boss" to 2f), bucketWeights(ash, "ultra-rare" to 2f, "boss" to 1f))
        Effects.configure("bucket", "maxPromotionSteps" to 2, "maxPromoteChancePercent" to 25)
        // With the cap at 25%, 2.5 of common's 10 moves to rare, the next bucket present, since
        // uncommon is missing.
        assertEquals(mapOf("common" to 7.5f, "rare" to 3.5f), bucketWeights(ash, "common" to 10f, "rare" to 1f))
    }

    @Test
    fun `iv booster raises IVs to minIV and the perfect chance grows with the multiplier`() {
        val ash = Effects.player("ash")
        Effects.ok("sb global activate iv 3 10m default default")
        // With a perfect chance of 0, only the minimum IV applies.
        Effects.configure("iv", "perfectIvChancePerMultiplierPercent" to 0)
        val pokemon = Effects.pokemon().apply { setIV(Stats.HP, 3); setIV(Stats.ATTACK, 20) }
        spawn(ash, pokemon = pokemon)
        // HP goes from 3 up to 10, attack stays at 20 because it is already above, and every other
        // stat rises to 10. drop(2) assumes HP and ATTACK are the first two entries of
        // Stats.entries.
        assertEquals<Map<Stat, Int>>(mapOf(Stats.HP to 10, Stats.ATTACK to 20) + Stats.entries.drop(2).associateWith { 10 }, pokemon.ivs)
        // (3 - 1) x 50% = 100%: every IV becomes perfect.
        Effects.configure("iv", "perfectIvChancePerMultiplierPercent" to 50, "maxPerfectIvChancePercent" to 100)
        assertEquals<Map<Stat, Int>>(Stats.entries.associateWith { 31 }, Effects.pokemon().also { spawn(ash, pokemon = it) }.ivs)
    }

    @Test
    fun `hidden ability booster gives a hidden ability unless the spawn names one`() {
        val ash = Effects.player("ash")
        Effects.ok("sb global activate hiddenability 2 10m default default")
        // (2 - 1) × 100% = 100%, so the hidden ability is always given.
        Effects.configure("hiddenability", "chancePerMultiplierPercent" to 100, "maxChancePercent" to 100)
        assertSame<AbilityTemplate>(Effects.hidden, Effects.pokemon().also { spawn(ash, pokemon = it) }.ability.template)
        val explicit = Effects.pokemon()
        // The properties name overgrow, so the booster must leave the normal ability in place.
        spawn(ash, PokemonProperties(ability = "overgrow"), explicit)
        assertSame<AbilityTemplate>(Effects.normal, explicit.ability.template)
    }

    @Test
    fun `type booster multiplies the weight of spawns labelled with its type`() {
        val ash = Effects.player("ash")
        Effects.ok("sb global activate type fire 3 10m default default")
        // The label can carry a namespace: cobblemon:fire matches, and 2 × 3 = 6.
        assertEquals(6f, weight(ash, PokemonSpawnDetail(listOf("cobblemon:fire", "common")), 2f))
        assertEquals(2f, weight(ash, PokemonSpawnDetail(listOf("water")), 2f))
        // A detail with no labels keeps its weight.
        assertEquals(2f, weight(ash, SpawnDetail(), 2f))
        Effects.configure("type", "maxMultiplier" to 2)
        // The multiplier is capped at 2, so 2 × 2 = 4.
        assertEquals(4f, weight(ash, PokemonSpawnDetail(listOf("fire")), 2f))
    }

    @Test
    fun `a paused or disabled booster changes nothing`() {
        val ash = Effects.player("ash")
        Effects.ok("sb global activate catch 3 10m default default")
        // A manual stop pauses the booster, and the rate returns to 45 until start.
        Effects.ok("sb global stop catch")
        assertEquals(45f, catchRate(45f, ash))
        Effects.ok("sb global start catch")
        assertEquals(135f, catchRate(45f, ash))
        // The booster stays active, but with its config disabled its effect stops.
        Effects.configure("catch", enabled = false)
        assertEquals(45f, catchRate(45f, ash))
        Effects.ok("sb personal activate ash shiny 4 10m default default")
        assertEquals(2048f, shinyRate(8192f, ash))
        Effects.configure("shiny", enabled = false)
        assertEquals(8192f, shinyRate(8192f, ash))
    }
}
