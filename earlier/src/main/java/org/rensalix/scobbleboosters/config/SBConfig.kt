/*
 * Holds the mod's settings as a tree of immutable data classes whose constructor defaults define
 * every setting, and loads them from a JSON file. load turns a default Config into a JSON tree,
 * lays the user's file over it key by key with deepMerge, writes the merged tree back and parses
 * it into the config property. Booster sections share a flat layout of an enabled flag plus
 * limits, while webhook settings come as a full Webhook template and a Webhooks set of per-type
 * WebhookOverride entries picked by forType. Until load runs, config holds the built-in defaults;
 * reload simply runs load again.
 */
package org.rensalix.scobbleboosters.config

import com.google.gson.JsonObject
import java.io.File
import org.rensalix.scobbleboosters.SCobbleBoosters
import org.rensalix.scobbleboosters.utils.FileIO
import org.rensalix.scobbleboosters.utils.Gsons

/**
 * sCobbleBoosters config.
 *
 * Auto-merge writer:
 * - loads defaults from data class
 * - merges any user overrides from config/sCobbleBoosters/config.json
 * - overwrites the file with the merged result (missing fields get added)
 */
object SBConfig {

    /**
     * Relative path, so it is resolved against the process working directory; both the read and
     * the rewrite in load use this single file.
     */
    private val file: File = File("config/sCobbleBoosters/config.json")

    /**
     * personalWebhook reuses Webhook with its own title and a template that adds %player% and
     * %player_active%. Every other field keeps the Webhook defaults, so it stays disabled until it
     * is enabled and a usable url is set.
     */
    data class Config(
        val commands: Commands = Commands(),
        val shiny: Shiny = Shiny(),
        val catch: Catch = Catch(),
        val experience: Experience = Experience(),
        val bucket: Bucket = Bucket(),
        val bait: Bait = Bait(),
        val fishing: Fishing = Fishing(),
        val snack: Snack = Snack(),
        val iv: IV = IV(),
        val type: Type = Type(),
        val hiddenAbility: HiddenAbility = HiddenAbility(),
        val webhook: Webhook = Webhook(),
        val webhooks: Webhooks = Webhooks(),
        val personalWebhook: Webhook = Webhook(
            embedTitle = "✨ Personal Booster Activated!",
            messageTemplate = "%player% received %booster% booster from %player_active%: %multiplier%x for %duration%",
        ),
        val personalWebhooks: Webhooks = Webhooks(),
        val sounds: Sounds = Sounds(),
    )

    /**
     * Lists are not merged element by element: a user value of ["boost"] replaces the default
     * ["sb"] as a whole, because deepMerge recurses only into JSON objects.
     */
    data class Commands(
        val aliases: List<String> = listOf("sb"),
    )

    /**
     * Each section becomes a nested JSON object under its property name, for example "shiny":
     * {...}, so a user file holding only "shiny": {"enabled": false} keeps minAllowedRate and
     * showQueueOnBossbar from these defaults.
     */
    data class Shiny(
        val enabled: Boolean = true,
        val minAllowedRate: Float = 1.0f,
        val showQueueOnBossbar: Boolean = true,
    )

    data class Catch(
        val enabled: Boolean = true,
        val maxCatchRate: Float = 255.0f,
    )

    data class Experience(
        val enabled: Boolean = true,
        val maxMultiplier: Float = 100.0f,
    )

    data class Bucket(
        val enabled: Boolean = true,
        val maxPromotionSteps: Int = 1,
        val maxPromoteChance: Double = 0.95,
    )

    data class Bait(
        val enabled: Boolean = true,
        val maxPromotionSteps: Int = 1,
        val maxPromoteChance: Double = 0.95,
        val maxSaveChance: Double = 0.90,
        val includeFishing: Boolean = true,
        val includeCake: Boolean = true,
        val includeSnack: Boolean = true,
    )

    /**
     * Same merge rule as the other sections: any field left out of the user file is filled from
     * these defaults on the next load and written back.
     */
    data class Fishing(
        val enabled: Boolean = true,
        val maxSpeedMultiplier: Float = 5.0f,
        val minWaitTicks: Int = 20,
        val minTravelTicks: Int = 5,
        val maxPokemonChance: Int = 101,
        val guaranteePokemonBite: Boolean = true,
        val extraPlanAttempts: Int = 5,
        val suppressNoBiteMessage: Boolean = true,
    )

    /**
     * The four activeTicker fields are a separate group inside the same JSON object; they can be
     * set independently of the spawn-speed fields above.
     */
    data class Snack(
        val enabled: Boolean = true,
        val maxSpeedMultiplier: Float = 25.0f,
        val minTicksBetweenSpawns: Float = 1.0f,
        val extraAttempts: Int = 3,

        val activeTickerEnabled: Boolean = true,
        val activeTickerEveryTicks: Int = 100, // 5s
        val activeTickerRadius: Int = 8,
        val activeTickerMaxExtraTicks: Int = 5,
    )

    /**
     * Probabilities here are plain Double fractions between 0 and 1 in their defaults (0.04 and
     * 0.75); the file accepts any number, as nothing in this object clamps them.
     */
    data class IV(
        val enabled: Boolean = true,
        val maxMultiplier: Float = 10.0f,
        val minIV: Int = 10,
        val perfectIvChancePerMultiplier: Double = 0.04,
        val maxPerfectIvChance: Double = 0.75,
    )

    /**
     * forceOnlyTargetAtMultiplier shares its default of 100.0 with Experience.maxMultiplier, while
     * maxMultiplier here defaults far higher, so the two limits are set independently.
     */
    data class Type(
        val enabled: Boolean = true,
        val maxMultiplier: Float = 100000.0f,
        val affectPercentageSpawns: Boolean = false,
        val forceOnlyTargetAtMultiplier: Float = 100.0f,
        val ignorePokeSnackSpawners: Boolean = true,
    )

    /**
     * Like IV, these chances are stored as Double fractions and copied into Config unchanged by
     * load.
     */
    data class HiddenAbility(
        val enabled: Boolean = true,
        val maxMultiplier: Float = 10.0f,
        val chancePerMultiplier: Double = 0.08,
        val maxChance: Double = 0.75,
        val fallbackToLastAbility: Boolean = true,
    )

    /**
     * Sound settings are nested one level deeper than the other sections, as "sounds":
     * {"boosterActivated": {...}}, and deepMerge recurses through both levels.
     */
    data class Sounds(
        val boosterActivated: Sound = Sound(),
    ) {
        // volume and pitch are Floats kept as written; id is a namespaced resource string whose
        // default names a vanilla sound.
        data class Sound(
            val enabled: Boolean = true,
            val id: String = "minecraft:entity.player.levelup",
            val volume: Float = 1.0f,
            val pitch: Float = 1.0f,
        )
    }

    /**
     * Every entry starts disabled with the placeholder url and spells out its fields, so the
     * written file shows each one; boosterDisplayNames and targetDisplayNames stay null, and only
     * type sets pokemonTypeFieldName and a template that uses %target%.
     */
    data class Webhooks(
        val shiny: WebhookOverride = WebhookOverride(
            enabled = false,
            url = "https://discord.com/api/webhooks/PUT_HERE",
            mentionRoleId = "",
            username = "",
            avatarUrl = "",
            embedTitle = "✨ Booster Activated!",
            embedColor = 3066993,
            imageUrl = "",
            thumbnailUrl = "",
            footer = "sCobbleBoosters",
            boosterFieldName = "Booster",
            multiplierFieldName = "Multiplier",
            durationFieldName = "Duration",
            targetFieldName = "Target",
            messageFieldName = "Message",
            boosterDisplayName = "Shiny",
            messageTemplate = "%booster% booster activated: %multiplier%x for %duration%",
        ),
        val catch: WebhookOverride = WebhookOverride(
            enabled = false,
            url = "https://discord.com/api/webhooks/PUT_HERE",
            mentionRoleId = "",
            username = "",
            avatarUrl = "",
            embedTitle = "✨ Booster Activated!",
            embedColor = 3066993,
            imageUrl = "",
            thumbnailUrl = "",
            footer = "sCobbleBoosters",
            boosterFieldName = "Booster",
            multiplierFieldName = "Multiplier",
            durationFieldName = "Duration",
            targetFieldName = "Target",
            messageFieldName = "Message",
            boosterDisplayName = "Catch",
            messageTemplate = "%booster% booster activated: %multiplier%x for %duration%",
        ),
        val experience: WebhookOverride = WebhookOverride(
            enabled = false,
            url = "https://discord.com/api/webhooks/PUT_HERE",
            mentionRoleId = "",
            username = "",
            avatarUrl = "",
            embedTitle = "✨ Booster Activated!",
            embedColor = 3066993,
            imageUrl = "",
            thumbnailUrl = "",
            footer = "sCobbleBoosters",
            boosterFieldName = "Booster",
            multiplierFieldName = "Multiplier",
            durationFieldName = "Duration",
            targetFieldName = "Target",
            messageFieldName = "Message",
            boosterDisplayName = "Experience",
            messageTemplate = "%booster% booster activated: %multiplier%x for %duration%",
        ),
        val bucket: WebhookOverride = WebhookOverride(
            enabled = false,
            url = "https://discord.com/api/webhooks/PUT_HERE",
            mentionRoleId = "",
            username = "",
            avatarUrl = "",
            embedTitle = "✨ Booster Activated!",
            embedColor = 3066993,
            imageUrl = "",
            thumbnailUrl = "",
            footer = "sCobbleBoosters",
            boosterFieldName = "Booster",
            multiplierFieldName = "Multiplier",
            durationFieldName = "Duration",
            targetFieldName = "Target",
            messageFieldName = "Message",
            boosterDisplayName = "Bucket",
            messageTemplate = "%booster% booster activated: %multiplier%x for %duration%",
        ),
        val bait: WebhookOverride = WebhookOverride(
            enabled = false,
            url = "https://discord.com/api/webhooks/PUT_HERE",
            mentionRoleId = "",
            username = "",
            avatarUrl = "",
            embedTitle = "✨ Booster Activated!",
            embedColor = 3066993,
            imageUrl = "",
            thumbnailUrl = "",
            footer = "sCobbleBoosters",
            boosterFieldName = "Booster",
            multiplierFieldName = "Multiplier",
            durationFieldName = "Duration",
            targetFieldName = "Target",
            messageFieldName = "Message",
            boosterDisplayName = "Bait",
            messageTemplate = "%booster% booster activated: %multiplier%x for %duration%",
        ),
        val fishing: WebhookOverride = WebhookOverride(
            enabled = false,
            url = "https://discord.com/api/webhooks/PUT_HERE",
            mentionRoleId = "",
            username = "",
            avatarUrl = "",
            embedTitle = "✨ Booster Activated!",
            embedColor = 3066993,
            imageUrl = "",
            thumbnailUrl = "",
            footer = "sCobbleBoosters",
            boosterFieldName = "Booster",
            multiplierFieldName = "Multiplier",
            durationFieldName = "Duration",
            targetFieldName = "Target",
            messageFieldName = "Message",
            boosterDisplayName = "Fishing",
            messageTemplate = "%booster% booster activated: %multiplier%x for %duration%",
        ),
        val snack: WebhookOverride = WebhookOverride(
            enabled = false,
            url = "https://discord.com/api/webhooks/PUT_HERE",
            mentionRoleId = "",
            username = "",
            avatarUrl = "",
            embedTitle = "✨ Booster Activated!",
            embedColor = 3066993,
            imageUrl = "",
            thumbnailUrl = "",
            footer = "sCobbleBoosters",
            boosterFieldName = "Booster",
            multiplierFieldName = "Multiplier",
            durationFieldName = "Duration",
            targetFieldName = "Target",
            messageFieldName = "Message",
            boosterDisplayName = "Snack",
            messageTemplate = "%booster% booster activated: %multiplier%x for %duration%",
        ),
        val iv: WebhookOverride = WebhookOverride(
            enabled = false,
            url = "https://discord.com/api/webhooks/PUT_HERE",
            mentionRoleId = "",
            username = "",
            avatarUrl = "",
            embedTitle = "✨ Booster Activated!",
            embedColor = 3066993,
            imageUrl = "",
            thumbnailUrl = "",
            footer = "sCobbleBoosters",
            boosterFieldName = "Booster",
            multiplierFieldName = "Multiplier",
            durationFieldName = "Duration",
            targetFieldName = "Target",
            messageFieldName = "Message",
            boosterDisplayName = "IV",
            messageTemplate = "%booster% booster activated: %multiplier%x for %duration%",
        ),
        val type: WebhookOverride = WebhookOverride(
            enabled = false,
            url = "https://discord.com/api/webhooks/PUT_HERE",
            mentionRoleId = "",
            username = "",
            avatarUrl = "",
            embedTitle = "✨ Type Booster Activated!",
            embedColor = 3066993,
            imageUrl = "",
            thumbnailUrl = "",
            footer = "sCobbleBoosters",
            boosterFieldName = "Booster",
            multiplierFieldName = "Multiplier",
            durationFieldName = "Duration",
            targetFieldName = "Target",
            pokemonTypeFieldName = "Pokémon Type",
            messageFieldName = "Message",
            boosterDisplayName = "Type",
            messageTemplate = "%booster% booster activated for %target%: %multiplier%x for %duration%",
        ),
        val hiddenAbility: WebhookOverride = WebhookOverride(
            enabled = false,
            url = "https://discord.com/api/webhooks/PUT_HERE",
            mentionRoleId = "",
            username = "",
            avatarUrl = "",
            embedTitle = "✨ Booster Activated!",
            embedColor = 3066993,
            imageUrl = "",
            thumbnailUrl = "",
            footer = "sCobbleBoosters",
            boosterFieldName = "Booster",
            multiplierFieldName = "Multiplier",
            durationFieldName = "Duration",
            targetFieldName = "Target",
            messageFieldName = "Message",
            boosterDisplayName = "Hidden Ability",
            messageTemplate = "%booster% booster activated: %multiplier%x for %duration%",
        ),
    ) {
        // Maps a booster id to its entry, ignoring case: forType("IV") returns iv, and "HA",
        // "hidden_ability" and "hiddenability" all return hiddenAbility. An unknown id returns a
        // fresh WebhookOverride whose every field is null.
        fun forType(typeId: String): WebhookOverride {
            return when (typeId.lowercase()) {
                "shiny" -> shiny
                "catch" -> catch
                "experience" -> experience
                "bucket" -> bucket
                "bait" -> bait
                "fishing" -> fishing
                "snack" -> snack
                "iv" -> iv
                "type" -> type
                "ha", "hidden_ability", "hiddenability" -> hiddenAbility
                else -> WebhookOverride()
            }
        }
    }

    /**
     * Every field is nullable with a null default, so an instance carries only the values that
     * were set; the all-null instance from forType carries none.
     */
    data class WebhookOverride(
        val enabled: Boolean? = null,
        val url: String? = null,
        val mentionRoleId: String? = null,
        val username: String? = null,
        val avatarUrl: String? = null,
        val embedTitle: String? = null,
        val embedColor: Int? = null,
        val imageUrl: String? = null,
        val thumbnailUrl: String? = null,
        val footer: String? = null,
        val boosterFieldName: String? = null,
        val multiplierFieldName: String? = null,
        val durationFieldName: String? = null,
        val targetFieldName: String? = null,
        val pokemonTypeFieldName: String? = null,
        val messageFieldName: String? = null,
        val boosterDisplayName: String? = null,
        val boosterDisplayNames: Map<String, String>? = null,
        val targetDisplayNames: Map<String, String>? = null,
        val messageTemplate: String? = null,
    )

    /**
     * Unlike WebhookOverride, each field except username and avatarUrl has a non-null default, so
     * a parsed Webhook is complete. The boosterDisplayNames keys use "hiddenability", matching one
     * of the aliases forType accepts.
     */
    data class Webhook(
        val enabled: Boolean = false,
        val url: String = "https://discord.com/api/webhooks/PUT_HERE",
        val mentionRoleId: String = "",
        val username: String? = null,
        val avatarUrl: String? = null,
        val embedTitle: String = "✨ Booster Activated!",
        val embedColor: Int = 3066993,
        val imageUrl: String = "",
        val thumbnailUrl: String = "",
        val footer: String = "sCobbleBoosters",
        val boosterFieldName: String = "Booster",
        val multiplierFieldName: String = "Multiplier",
        val durationFieldName: String = "Duration",
        val targetFieldName: String = "Target",
        val pokemonTypeFieldName: String = "Pokémon Type",
        val messageFieldName: String = "Message",
        val boosterDisplayName: String = "",
        val boosterDisplayNames: Map<String, String> = mapOf(
            "shiny" to "Shiny",
            "catch" to "Catch",
            "experience" to "Experience",
            "bucket" to "Bucket",
            "bait" to "Bait",
            "fishing" to "Fishing",
            "snack" to "Snack",
            "iv" to "IV",
            "type" to "Type",
            "hiddenability" to "Hidden Ability",
        ),
        val targetDisplayNames: Map<String, String> = mapOf(
            "normal" to "Normal",
            "fire" to "Fire",
            "water" to "Water",
            "grass" to "Grass",
            "electric" to "Electric",
            "ice" to "Ice",
            "fighting" to "Fighting",
            "poison" to "Poison",
            "ground" to "Ground",
            "flying" to "Flying",
            "psychic" to "Psychic",
            "bug" to "Bug",
            "rock" to "Rock",
            "ghost" to "Ghost",
            "dragon" to "Dragon",
            "dark" to "Dark",
            "steel" to "Steel",
            "fairy" to "Fairy",
        ),
        val messageTemplate: String = "%booster% booster activated: %multiplier%x for %duration%",
    ) {
        fun isUsable(): Boolean {
            return enabled && url.isNotBlank() && !url.contains("PUT_HERE", ignoreCase = true)
        }
    }

    /**
     * Volatile makes a new Config assigned by load visible to every thread at once; as all its
     * fields are vals, readers get a whole snapshot and never a half-updated one.
     */
    @Volatile
    var config: Config = Config()
        private set

    /**
     * Any settings file that exists and parses is rewritten with the merged tree each time, so
     * keys from newer defaults show up in it after one load.
     */
    fun load() {
        val gson = Gsons.pretty
        // Built from a fresh Config(), so a property added to any data class with a default
        // becomes part of this tree, and of the file, without other changes.
        val defaults = gson.toJsonTree(Config()).asJsonObject

        // First run: the defaults are written out and the same tree is parsed back, giving a
        // Config equal to the defaults.
        if (!file.exists()) {
            FileIO.atomicWriteText(file, gson.toJson(defaults))
            config = gson.fromJson(defaults, Config::class.java)
            return
        }

        // An unreadable or malformed file is logged and left as it is, so the user's settings are
        // not replaced; the defaults are used until it is fixed.
        val userJson = runCatching {
            // A null from safeReadText becomes an exception through error(...), so it takes the
            // same logged path as malformed JSON. An empty file parses to null instead, which the
            // elvis below turns into an empty overlay, so the defaults are written in its place.
            gson.fromJson(FileIO.safeReadText(file) ?: error("cannot read $file"), JsonObject::class.java)
        }.getOrElse {
            SCobbleBoosters.LOGGER.error("Failed to load config {}", file.name, it)
            config = gson.fromJson(defaults, Config::class.java)
            return
        } ?: JsonObject()

        // Example: defaults {"catch": {"enabled": true, "maxCatchRate": 255.0}} with user
        // {"catch": {"maxCatchRate": 100.0}} merge to {"catch": {"enabled": true, "maxCatchRate":
        // 100.0}}.
        val merged = deepMerge(defaults, userJson)

        // Persist the merged result so missing fields are added to the file
        FileIO.atomicWriteText(file, gson.toJson(merged))

        // Keys in the file that match no property stay in the file, as deepMerge keeps them, and
        // Gson skips them when building Config.
        config = gson.fromJson(merged, Config::class.java)
    }

    /**
     * Runs the full load again, including the rewrite of the file, and swaps in the new Config in
     * one assignment.
     */
    fun reload() {
        load()
    }

    /**
     * Returns a new object and leaves base unchanged: base entries are deep-copied first, then
     * each overlay key wins. Recursion happens only when both sides hold an object under the same
     * key.
     */
    private fun deepMerge(base: JsonObject, overlay: JsonObject): JsonObject {
        val out = JsonObject()

        // start with base defaults
        for ((k, v) in base.entrySet()) out.add(k, v.deepCopy())

        // overlay user values (recursively)
        for ((k, vOverlay) in overlay.entrySet()) {
            // Read from out rather than base, so the value compared is the copied default; a key
            // missing from the defaults gives null here and falls to the else branch.
            val vBase = out.get(k)
            // Both sides objects: merge field by field, so {"bait": {"maxSaveChance": 0.5}} keeps
            // the other six bait defaults.
            if (vBase is JsonObject && vOverlay is JsonObject) {
                out.add(k, deepMerge(vBase, vOverlay))
            } else {
                // Covers primitives, arrays, nulls, keys absent from the defaults and type
                // mismatches: the overlay value replaces the default as it is, with no check
                // against the default's type.
                out.add(k, vOverlay)
            }
        }

        // Key order follows base first, since those keys were added before the overlay loop and
        // replacing a key does not move it; keys found only in the overlay come after them.
        return out
    }
}
