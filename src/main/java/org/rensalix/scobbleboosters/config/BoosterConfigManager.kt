/*
 * Loads one JSON config for each booster type in BoosterRegistry and serves lookups and typed
 * effect values from the result. loadAll asks JsonConfigIO for a per-type file, passing a
 * generated default, and publishes the finished map with a single volatile write. Lookups
 * lowercase and trim the requested id. The effect getters fall back to the caller's default
 * whenever a value is absent or cannot be converted. The defaults differ by type id in boss-bar
 * colour and in which effect keys they contain.
 */
package org.rensalix.scobbleboosters.config

import com.google.gson.JsonObject
import java.nio.file.Path
import net.fabricmc.loader.api.FabricLoader
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.config.model.BoosterConfig
import org.rensalix.scobbleboosters.config.model.BoosterScopeConfig
import org.rensalix.scobbleboosters.config.model.BossBarConfig
import org.rensalix.scobbleboosters.config.model.SoundConfig

object BoosterConfigManager {
    /**
     * Resolved once when the object initialises, to <configDir>/scobbleboosters/boosters.
     */
    private val folder: Path = FabricLoader.getInstance().configDir
        .resolve("scobbleboosters")
        .resolve("boosters")

    /**
     * The map is swapped whole rather than mutated, so a reader on another thread sees either the
     * old map or the new one, never a partial one. all() hands out this same reference.
     */
    @Volatile
    private var configs: Map<String, BoosterConfig> = emptyMap()

    fun loadAll() {
        // A linked map keeps BoosterRegistry order, and toMap preserves that order.
        val loaded = linkedMapOf<String, BoosterConfig>()

        for (definition in BoosterRegistry.all()) {
            // The file name is the definition id plus .json; for example, id "shiny" gives
            // boosters/shiny.json. Map keys are stored as the raw definition id.
            val path = folder.resolve("${definition.id}.json")
            loaded[definition.id] = JsonConfigIO.load(path, defaultConfig(definition.id), BoosterConfig::class.java)
        }

        // Assigned only after every type has loaded, so if a load throws, the previous map stays
        // in place.
        configs = loaded.toMap()
    }

    fun reload() {
        loadAll()
    }

    fun get(typeId: String): BoosterConfig? {
        // For example, " Shiny " becomes "shiny" before the lookup.
        return configs[typeId.lowercase().trim()]
    }

    fun isEnabled(typeId: String): Boolean {
        // An unknown type counts as disabled.
        return get(typeId)?.enabled ?: false
    }

    fun all(): Map<String, BoosterConfig> {
        return configs
    }

    fun effectFloat(typeId: String, key: String, default: Float): Float {
        // The Elvis operator returns the default for an unknown type, a missing effect object or
        // an absent key.
        val value = get(typeId)?.effect?.get(key) ?: return default
        // Gson throws for values that are not numeric, such as the string "abc" or a nested
        // object; runCatching turns that into the default.
        return runCatching { value.asFloat }.getOrDefault(default)
    }

    fun effectDouble(typeId: String, key: String, default: Double): Double {
        val value = get(typeId)?.effect?.get(key) ?: return default
        return runCatching { value.asDouble }.getOrDefault(default)
    }

    fun effectInt(typeId: String, key: String, default: Int): Int {
        val value = get(typeId)?.effect?.get(key) ?: return default
        return runCatching { value.asInt }.getOrDefault(default)
    }

    fun effectBoolean(typeId: String, key: String, default: Boolean): Boolean {
        val value = get(typeId)?.effect?.get(key) ?: return default
        // Gson parses a non-boolean primitive with Boolean.parseBoolean, so a value like 1 or
        // "yes" yields false rather than the default.
        return runCatching { value.asBoolean }.getOrDefault(default)
    }

    /**
     * A fresh instance is built for each call. The global and personal scopes differ only in
     * template text, boss-bar prefix and activation sound.
     */
    private fun defaultConfig(typeId: String): BoosterConfig {
        return BoosterConfig(
            global = BoosterScopeConfig(
                defaultText = "&6%booster% Booster! &b%multiplier%x &8(&e%duration%&8)",
                bossBar = BossBarConfig(text = defaultBossBar(typeId, personal = false)),
                activationSound = SoundConfig(true, "minecraft:block.beacon.activate", 1.0f, 1.0f)
            ),
            personal = BoosterScopeConfig(
                defaultText = "&6Personal &e%booster% &6Booster! &b%multiplier%x &8(&e%duration%&8)",
                bossBar = BossBarConfig(text = defaultBossBar(typeId, personal = true)),
                activationSound = SoundConfig(true, "minecraft:entity.experience_orb.pickup", 1.0f, 1.0f)
            ),
            effect = defaultEffect(typeId)
        )
    }

    private fun defaultBossBar(typeId: String, personal: Boolean): String {
        // Any id not listed falls to the gold else label.
        val label = when (typeId) {
            "type" -> "&f%booster% Booster &8[&e%pokemon_type%&8] &8• &b%multiplier%x &8• &e%remaining%"
            "bucket" -> "&e%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
            "fishing" -> "&b%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
            "experience" -> "&9%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
            "iv" -> "&d%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
            "bait" -> "&c%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
            "alpha" -> "&c%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
            "catch" -> "&a%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
            "shiny" -> "&6%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
            "snack" -> "&a%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
            "hiddenability" -> "&2%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
            else -> "&6%booster% Booster &8• &b%multiplier%x &8• &e%remaining%"
        }

        // For example, "shiny" with personal set gives "&dPersonal &6%booster% Booster &8• ...".
        return if (personal) "&dPersonal $label" else label
    }

    /**
     * Types without a branch get an empty object, so every effect getter returns the caller's
     * default for them. Keys not written here behave the same way.
     */
    private fun defaultEffect(typeId: String): JsonObject {
        val effect = JsonObject()

        // Matching is on the exact id passed in, which loadAll takes unchanged from the registry
        // definition.
        when (typeId) {
            "experience" -> {
                effect.addProperty("maxMultiplier", 100.0)
            }

            "bucket" -> {
                effect.addProperty("maxPromotionSteps", 1)
                effect.addProperty("maxPromoteChancePercent", 95.0)
                effect.addProperty("includeBoss", false)
            }

            "bait" -> {
                effect.addProperty("maxPromotionSteps", 1)
                effect.addProperty("maxPromoteChancePercent", 95.0)
                effect.addProperty("maxSaveChancePercent", 90.0)
                effect.addProperty("includeFishing", true)
                effect.addProperty("includeCake", true)
                effect.addProperty("includeSnack", true)
            }

            "snack" -> {
                effect.addProperty("maxPromotionSteps", 1)
                effect.addProperty("maxPromoteChancePercent", 95.0)
                effect.addProperty("extraAttempts", 3)
            }

            "iv" -> {
                effect.addProperty("maxMultiplier", 10.0)
                effect.addProperty("minIV", 10)
                effect.addProperty("perfectIvChancePerMultiplierPercent", 4.0)
                effect.addProperty("maxPerfectIvChancePercent", 75.0)
            }

            "fishing" -> {
                effect.addProperty("maxSpeedMultiplier", 5.0)
                effect.addProperty("minWaitTicks", 20)
                effect.addProperty("minTravelTicks", 5)
                effect.addProperty("maxPokemonChance", 101)
                effect.addProperty("guaranteePokemonBite", true)
                effect.addProperty("extraPlanAttempts", 5)
                effect.addProperty("suppressNoBiteMessage", true)
            }

            "type" -> {
                effect.addProperty("maxMultiplier", 100000.0)
            }

            "alpha" -> {
                effect.addProperty("baseChancePercent", 0.1)
                effect.addProperty("maxChancePercent", 100.0)
            }

            "catch" -> {
                effect.addProperty("maxCatchRate", 255.0)
            }

            "shiny" -> {
                effect.addProperty("minAllowedRate", 1.0)
            }

            "hiddenability" -> {
                effect.addProperty("maxMultiplier", 10.0)
                effect.addProperty("chancePerMultiplierPercent", 8.0)
                effect.addProperty("maxChancePercent", 75.0)
            }
        }

        return effect
    }
}
