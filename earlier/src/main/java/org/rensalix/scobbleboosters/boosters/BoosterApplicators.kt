/*
 * Applies booster multipliers to Cobblemon events for shiny odds, catch rate, experience, spawn
 * buckets, bait use, IVs and hidden abilities. Each handler checks its config section's enabled
 * flag, takes the larger of the BoosterService and PlayerBoosterService multipliers, and stops at
 * 1 or below; otherwise it clamps by config limits, writes the new value back to the event and
 * logs through DebugManager. The player behind an event comes from the event itself, the Pokémon
 * owner, the spawn cause via reflection, or the closest player to the spawned entity. Ability and
 * bucket handling read Cobblemon objects through the reflection helpers at the end, so unknown
 * shapes fall back to null or to the unchanged value instead of throwing.
 */
package org.rensalix.scobbleboosters.boosters

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.spawning.fishing.FishingSpawnCause
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.random.Random
import net.minecraft.class_3222
import org.rensalix.scobbleboosters.config.SBConfig
import org.rensalix.scobbleboosters.debug.DebugManager

object BoosterApplicators {
    /**
     * Subscribes all seven handlers. The bucket and bait handlers both listen to
     * SPAWN_BUCKET_CHOSEN at HIGH, and the IV and hidden-ability handlers both listen to
     * POKEMON_ENTITY_SPAWN at LOWEST, so one spawn can be changed by two handlers in turn.
     */
    fun register() {
        registerShinyBooster()
        registerCatchBooster()
        registerExperienceBooster()
        registerBucketBooster()
        registerBaitBooster()
        registerIVBooster()
        registerHiddenAbilityBooster()
    }

    private fun registerShinyBooster() {
        // Registers a modification function instead of editing a value directly. The function's
        // player argument may be null, so the Pokémon's owner UUID is the fallback for the
        // per-player multiplier.
        CobblemonEvents.SHINY_CHANCE_CALCULATION.subscribe(Priority.LOWEST) { event ->
            if (!SBConfig.config.shiny.enabled) return@subscribe

            /*
             * The shiny rate is a denominator, not a chance in percent, so the booster divides it:
             *   newDenominator = currentDenominator / multiplier
             */
            event.addModificationFunction { currentRate, player, pokemon ->
                val playerUuid = player?.method_5667() ?: readOwnerUuid(pokemon)
                val rawMult = maxOf(
                    BoosterService.getMultiplier("shiny"),
                    PlayerBoosterService.getMultiplier(playerUuid, "shiny"),
                )

                if (rawMult <= 1f) return@addModificationFunction currentRate

                // Raising the base to at least 1 keeps the divisions below away from zero and
                // negative denominators.
                val baseDenom = currentRate.coerceAtLeast(1f)
                val minDenom = SBConfig.config.shiny.minAllowedRate.coerceAtLeast(1f)
                // maxMult is the largest multiplier that still keeps the result at or above
                // minDenom; it is at least 1, so a base already below the floor is left as it is.
                val maxMult = (baseDenom / minDenom).coerceAtLeast(1f)
                // Worked case: base 8192, minAllowedRate 512, raw multiplier 32 gives maxMult 16,
                // so mult is 16 and the new denominator is exactly 512. With base 300 and floor
                // 512, maxMult clamps to 1 and the rate stays 300.
                val mult = rawMult.coerceAtMost(maxMult)
                // The lower bound is the smaller of floor and base, so the result never drops
                // under the configured floor and a base already under it is never pushed up.
                val newDenom = (baseDenom / mult).coerceAtLeast(minOf(minDenom, baseDenom))

                // This function can run on every shiny roll, so the log goes through the throttled
                // path with a fixed key and a 3000 ms interval.
                DebugManager.logThrottled(
                    type = "shiny",
                    key = "real-shiny-chance",
                    intervalMillis = 3000L,
                    message = "real Cobblemon shiny chance | denom=${fmt(baseDenom)} -> ${fmt(newDenom)} | mult=${fmt(mult)}x",
                )

                newDenom
            }
        }
    }

    private fun registerCatchBooster() {
        CobblemonEvents.POKEMON_CATCH_RATE.subscribe(Priority.HIGH) { event ->
            if (!SBConfig.config.catch.enabled) return@subscribe

            // A thrower that is not a class_3222 yields a null UUID, which is passed to
            // PlayerBoosterService as is.
            val throwerUuid = (event.thrower as? class_3222)?.method_5667()
            val mult = maxOf(
                BoosterService.getMultiplier("catch"),
                PlayerBoosterService.getMultiplier(throwerUuid, "catch"),
            )

            if (mult <= 1f) return@subscribe

            val oldRate = event.catchRate
            // The multiplier itself is not capped here, only the result. Example: rate 45 with
            // mult 2 becomes 90, then it is lowered to maxCatchRate if that is smaller.
            val newRate = minOf(oldRate * mult, SBConfig.config.catch.maxCatchRate)
            event.catchRate = newRate

            DebugManager.log(
                type = "catch",
                message = "pokemon=${pokemonLabel(event.pokemonEntity)} | rate=${fmt(oldRate)} -> ${fmt(newRate)} | mult=${fmt(mult)}x",
            )
        }
    }

    private fun registerExperienceBooster() {
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.subscribe(Priority.HIGH) { event ->
            if (!SBConfig.config.experience.enabled) return@subscribe

            // event.pokemon is not a PokemonEntity, so the owner UUID and the log label both come
            // from the reflection-based helpers.
            val ownerUuid = readOwnerUuid(event.pokemon)
            val rawMult = maxOf(
                BoosterService.getMultiplier("experience"),
                PlayerBoosterService.getMultiplier(ownerUuid, "experience"),
            )

            if (rawMult <= 1f) return@subscribe

            val mult = rawMult.coerceAtMost(SBConfig.config.experience.maxMultiplier)
            val oldXp = event.experience
            // Rounds to the nearest whole point, and coerceAtLeast keeps the gain from ever
            // shrinking. Example: 7 xp at 1.5x is 10.5, which rounds to 11.
            val newXp = (oldXp * mult).roundToInt().coerceAtLeast(oldXp)
            event.experience = newXp

            DebugManager.log(
                type = "experience",
                message = "pokemon=${pokemonLabel(event.pokemon)} | xp=$oldXp -> $newXp | mult=${fmt(mult)}x",
            )
        }
    }

    private fun registerBucketBooster() {
        CobblemonEvents.SPAWN_BUCKET_CHOSEN.subscribe(Priority.HIGH) { event ->
            if (!SBConfig.config.bucket.enabled) return@subscribe

            // The spawn cause is searched by reflection for a player or a UUID; if none is found
            // the UUID is null.
            val playerUuid = readPlayerUuidFromAny(event.spawnCause)
            val mult = maxOf(
                BoosterService.getMultiplier("bucket"),
                PlayerBoosterService.getMultiplier(playerUuid, "bucket"),
            )

            if (mult <= 1f) return@subscribe

            val before = event.bucket
            // Only a promotion roll can change the bucket; boostedBucket returns the current one
            // when the roll fails or nothing higher is available.
            val after = boostedBucket(
                currentBucket = before,
                availableBuckets = event.bucketWeights.keys,
                multiplier = mult,
                maxSteps = SBConfig.config.bucket.maxPromotionSteps,
                maxChance = SBConfig.config.bucket.maxPromoteChance,
            )

            event.bucket = after

            DebugManager.log(
                type = "bucket",
                message = "spawner=${event.spawner.name} | cause=${event.spawnCause::class.java.simpleName} | bucket=${bucketKey(before)} -> ${bucketKey(after)} | mult=${fmt(mult)}x | weights=${weightsToString(event.bucketWeights)}",
            )
        }
    }


    private fun registerBaitBooster() {
        /*
         * Bait / Fishing / Snack implementation.
         *
         * - spawn_bucket_chosen promotes fishing and snack spawns towards rarer buckets.
         * - bait_consumed rolls a chance to cancel the consumption, so the bait is kept.
         */
        CobblemonEvents.SPAWN_BUCKET_CHOSEN.subscribe(Priority.HIGH) { event ->
            if (!SBConfig.config.bait.enabled) return@subscribe

            val playerUuid = readPlayerUuidFromAny(event.spawnCause)
            val baitMult = maxOf(
                BoosterService.getMultiplier("bait"),
                PlayerBoosterService.getMultiplier(playerUuid, "bait"),
            )
            val fishingMult = maxOf(
                BoosterService.getMultiplier("fishing"),
                PlayerBoosterService.getMultiplier(playerUuid, "fishing"),
            )
            val snackMult = maxOf(
                BoosterService.getMultiplier("snack"),
                PlayerBoosterService.getMultiplier(playerUuid, "snack"),
            )

            val spawnerName = event.spawner.name.lowercase()
            // A spawn counts as fishing either by its cause type or by a spawner name containing
            // "fishing", whatever its case.
            val isFishing = event.spawnCause is FishingSpawnCause || spawnerName.contains("fishing")
            val isSnack = isSnackSpawner(event.spawner.name)

            // Fishing is checked before snack, so a spawn that matches both uses the fishing rule.
            // The bait multiplier only counts when the matching include flag is set, and other
            // spawns get 1 and leave at the next check.
            val mult = when {
                isFishing -> maxOf(
                    if (SBConfig.config.bait.includeFishing) baitMult else 1f,
                    fishingMult,
                )
                isSnack -> maxOf(
                    if (SBConfig.config.bait.includeSnack) baitMult else 1f,
                    snackMult,
                )
                else -> 1f
            }

            if (mult <= 1f) return@subscribe

            val before = event.bucket
            val after = boostedBucket(
                currentBucket = before,
                availableBuckets = event.bucketWeights.keys,
                multiplier = mult,
                maxSteps = SBConfig.config.bait.maxPromotionSteps,
                maxChance = SBConfig.config.bait.maxPromoteChance,
            )

            event.bucket = after

            val debugType = when {
                isFishing -> "fishing"
                isSnack -> "snack"
                else -> "bait"
            }

            DebugManager.log(
                type = debugType,
                message = "spawner=${event.spawner.name} | cause=${event.spawnCause::class.java.simpleName} | bucket=${bucketKey(before)} -> ${bucketKey(after)} | mult=${fmt(mult)}x | weights=${weightsToString(event.bucketWeights)}",
            )
        }

        CobblemonEvents.BAIT_CONSUMED.subscribe(Priority.HIGH) { event ->
            if (!SBConfig.config.bait.enabled) return@subscribe

            // The event object itself is passed to readPlayerUuidFromAny, which looks through its
            // getters and fields for a player.
            val playerUuid = readPlayerUuidFromAny(event)
            val baitMult = maxOf(
                BoosterService.getMultiplier("bait"),
                PlayerBoosterService.getMultiplier(playerUuid, "bait"),
            )
            val snackMult = maxOf(
                BoosterService.getMultiplier("snack"),
                PlayerBoosterService.getMultiplier(playerUuid, "snack"),
            )
            val fishingMult = maxOf(
                BoosterService.getMultiplier("fishing"),
                PlayerBoosterService.getMultiplier(playerUuid, "fishing"),
            )

            // The strongest of the bait, snack and fishing boosters decides the save chance.
            val mult = maxOf(baitMult, snackMult, fishingMult)
            if (mult <= 1f) return@subscribe

            // Save chance is (mult − 1) / mult, capped by maxSaveChance. Example: 2x gives 50%, 4x
            // gives 75%.
            val saveChance = (((mult - 1f) / mult).toDouble())
                .coerceIn(0.0, SBConfig.config.bait.maxSaveChance)
            val saved = Random.nextDouble() < saveChance
            if (saved) {
                // Cancelling the event keeps the bait from being consumed; a failed roll leaves
                // the event untouched.
                event.cancel()
            }

            DebugManager.logThrottled(
                type = "bait",
                key = "bait-consume",
                intervalMillis = 2000L,
                message = "bait consume roll | saveChance=${fmt(saveChance * 100.0)}% | result=${if (saved) "saved" else "consumed"} | mult=${fmt(mult)}x",
            )
        }
    }

    private fun registerIVBooster() {
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(Priority.LOWEST) { event ->
            if (!SBConfig.config.iv.enabled) return@subscribe

            // Spawn events carry no player, so the booster is looked up for the closest class_3222
            // in the entity's world, or null if there is none.
            val playerUuid = nearestPlayerUuid(event.entity)
            val rawMult = maxOf(
                BoosterService.getMultiplier("iv"),
                PlayerBoosterService.getMultiplier(playerUuid, "iv"),
            )

            if (rawMult <= 1f) return@subscribe

            val mult = rawMult.coerceAtMost(SBConfig.config.iv.maxMultiplier)
            val pokemon = event.entity.pokemon
            val ivs = pokemon.ivs
            // The minimum IV is clamped to the valid 0–31 range, so a bad config value cannot
            // write out-of-range IVs.
            val minIv = SBConfig.config.iv.minIV.coerceIn(0, 31)
            // Example: mult 3 with perfectIvChancePerMultiplier 0.1 gives a 20% chance per stat,
            // then the config maximum caps it.
            val perfectChance = ((mult - 1f) * SBConfig.config.iv.perfectIvChancePerMultiplier)
                .coerceIn(0.0, SBConfig.config.iv.maxPerfectIvChance)

            var changed = false
            // Each permanent stat is first raised to minIv and then rolled on its own for a
            // perfect 31, so a stat is never lowered. A missing IV counts as 0.
            for (stat in Stats.PERMANENT) {
                val current = ivs[stat] ?: 0
                var target = current.coerceAtLeast(minIv)
                if (Random.nextDouble() < perfectChance) target = 31
                if (target != current) {
                    ivs[stat] = target
                    changed = true
                }
            }

            // Aspects are refreshed only when at least one IV was written.
            if (changed) {
                pokemon.updateAspects()
            }

            // This line logs every boosted spawn, including spawns where no IV changed.
            DebugManager.log(
                type = "iv",
                message = "pokemon=${pokemonLabel(event.entity)} | minIV=$minIv | perfectChance=${fmt(perfectChance * 100.0)}% | mult=${fmt(mult)}x",
            )
        }
    }

    private fun registerHiddenAbilityBooster() {
        /*
         * Rolls on each Pokémon spawn and, on success, swaps its ability for a hidden ability
         * found on its species.
         */
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(Priority.LOWEST) { event ->
            if (!SBConfig.config.hiddenAbility.enabled) return@subscribe

            val playerUuid = nearestPlayerUuid(event.entity)
            val rawMult = maxOf(
                BoosterService.getMultiplier("hiddenability"),
                PlayerBoosterService.getMultiplier(playerUuid, "hiddenability"),
            )

            if (rawMult <= 1f) return@subscribe

            val mult = rawMult.coerceAtMost(SBConfig.config.hiddenAbility.maxMultiplier)
            // Same linear rule as for IVs: (mult − 1) times chancePerMultiplier, held between 0
            // and maxChance.
            val chance = ((mult - 1f) * SBConfig.config.hiddenAbility.chancePerMultiplier)
                .coerceIn(0.0, SBConfig.config.hiddenAbility.maxChance)

            val pokemon = event.entity.pokemon
            val beforeAbility = readPokemonAbility(pokemon)
            val beforeName = abilityName(beforeAbility)

            // The roll happens before any ability lookup, so the reflective species scan runs only
            // on a successful roll.
            if (Random.nextDouble() >= chance) {
                DebugManager.log(
                    type = "hiddenability",
                    message = "pokemon=${pokemonLabel(event.entity)} | roll=failed | chance=${fmt(chance * 100.0)}% | current=$beforeName | mult=${fmt(mult)}x",
                )
                return@subscribe
            }

            val hiddenTemplate = findHiddenAbilityTemplate(pokemon)

            if (hiddenTemplate == null) {
                DebugManager.log(
                    type = "hiddenability",
                    message = "pokemon=${pokemonLabel(event.entity)} | no hidden ability found | current=$beforeName | chance=${fmt(chance * 100.0)}% | mult=${fmt(mult)}x",
                )
                return@subscribe
            }

            // If the template has no usable create method, the template object itself is used as
            // the ability.
            val hiddenAbility = createAbilityFromTemplate(hiddenTemplate) ?: hiddenTemplate
            val afterName = abilityName(hiddenAbility)

            // Names are compared case-insensitively after abilityName strips namespaces, so an
            // ability the Pokémon already has is not set again.
            if (beforeName.equals(afterName, ignoreCase = true)) {
                DebugManager.log(
                    type = "hiddenability",
                    message = "pokemon=${pokemonLabel(event.entity)} | already has hidden ability: $afterName | chance=${fmt(chance * 100.0)}% | mult=${fmt(mult)}x",
                )
                return@subscribe
            }

            // Tries to set the created ability first and, if that fails, the raw template; the
            // short-circuit stops after the first success.
            val changed = setPokemonAbility(pokemon, hiddenAbility) || setPokemonAbility(pokemon, hiddenTemplate)
            if (changed) {
                // A failure while refreshing aspects is swallowed, so the ability change and its
                // log still happen.
                runCatching { pokemon.updateAspects() }
                DebugManager.log(
                    type = "hiddenability",
                    message = "pokemon=${pokemonLabel(event.entity)} | ability=$beforeName -> $afterName | chance=${fmt(chance * 100.0)}% | mult=${fmt(mult)}x",
                )
            } else {
                DebugManager.log(
                    type = "hiddenability",
                    message = "pokemon=${pokemonLabel(event.entity)} | failed to set hidden ability=$afterName | current=$beforeName | chance=${fmt(chance * 100.0)}% | mult=${fmt(mult)}x",
                )
            }
        }
    }

    /**
     * Normalized bucket keys from most common to rarest. A bucket whose key is not listed is never
     * promoted.
     */
    private val bucketOrder = listOf("common", "uncommon", "rare", "ultra-rare")

    /**
     * Promotes a spawn bucket by up to maxSteps ranks with chance (multiplier − 1) / multiplier,
     * capped at maxChance. The object it returns is always currentBucket or a member of
     * availableBuckets.
     */
    private fun <T : Any> boostedBucket(
        currentBucket: T,
        availableBuckets: Set<T>,
        multiplier: Float,
        maxSteps: Int,
        maxChance: Double,
    ): T {
        val currentKey = bucketKey(currentBucket)
        val currentIndex = bucketOrder.indexOf(currentKey)
        if (currentIndex == -1) return currentBucket

        val chance = (((multiplier - 1f) / multiplier).toDouble())
            .coerceIn(0.0, maxChance)

        if (Random.nextDouble() >= chance) return currentBucket

        // At least one step is always tried. Example: from "common" with maxSteps 2 the target is
        // "rare"; if the weights have no rare bucket, "uncommon" is tried next.
        val steps = maxSteps.coerceAtLeast(1)
        val targetIndex = (currentIndex + steps).coerceAtMost(bucketOrder.lastIndex)

        // Try the highest reachable bucket first, then step down towards the current one.
        for (i in targetIndex downTo currentIndex + 1) {
            val targetKey = bucketOrder[i]
            val promoted = availableBuckets.firstOrNull { bucketKey(it) == targetKey }
            if (promoted != null) return promoted
        }

        return currentBucket
    }

    private fun isSnackSpawner(name: String): Boolean {
        val lower = name.lowercase()
        // Case-insensitive match on the spawner name; the name alone decides, with no check of the
        // spawn cause.
        return lower.contains("snack") || lower.contains("poke_snack")
    }

    /**
     * Turns a bucket into a normalized key. Strings are used directly; otherwise the first public
     * no-argument name, id, identifier or key method found in the class's method list is called,
     * with toString as the fallback.
     */
    private fun bucketKey(bucket: Any): String {
        if (bucket is String) return normalizeBucketName(bucket)

        val reflected = runCatching {
            bucket.javaClass.methods.firstOrNull { method ->
                method.parameterCount == 0 && (
                    method.name == "getName" ||
                        method.name == "getId" ||
                        method.name == "name" ||
                        method.name == "getIdentifier" ||
                        method.name == "getKey"
                    )
            }?.invoke(bucket)?.toString()
        }.getOrNull()

        return normalizeBucketName(reflected ?: bucket.toString())
    }

    /**
     * Keeps the part after the last colon and dot, turns underscores into hyphens and lowercases
     * it. Example: "cobblemon:ultra_rare" becomes "ultra-rare", which matches bucketOrder.
     */
    private fun normalizeBucketName(raw: String): String =
        raw.substringAfterLast(":")
            .substringAfterLast(".")
            .replace("_", "-")
            .lowercase()
            .trim()

    /**
     * Log text only: at most eight buckets, heaviest first, each key normalized and each weight
     * formatted by fmt.
     */
    private fun weightsToString(weights: Map<*, Float>): String {
        if (weights.isEmpty()) return "empty"
        return weights.entries
            .sortedByDescending { it.value }
            .take(8)
            .joinToString(", ") { entry ->
                "${bucketKey(entry.key ?: "unknown")}=${fmt(entry.value)}"
            }
    }

    /**
     * Label from the species identifier and level; any exception falls back to the entity's
     * toString.
     */
    private fun pokemonLabel(entity: PokemonEntity): String =
        runCatching {
            val pokemon = entity.pokemon
            val species = pokemon.species.resourceIdentifier.toString()
            "$species Lv.${pokemon.level}"
        }.getOrElse { entity.toString() }

    /**
     * Reflective version for non-entity Pokémon objects; it uses whichever of species and level it
     * can read, else toString.
     */
    private fun pokemonLabel(pokemon: Any): String =
        runCatching {
            val species = pokemon.javaClass.methods.firstOrNull { it.name == "getSpecies" && it.parameterCount == 0 }?.invoke(pokemon)
            val level = pokemon.javaClass.methods.firstOrNull { it.name == "getLevel" && it.parameterCount == 0 }?.invoke(pokemon)
            val speciesName = species?.toString() ?: pokemon.toString()
            if (level != null) "$speciesName Lv.$level" else speciesName
        }.getOrElse { pokemon.toString() }

    /**
     * Getter first, then a declared field named "ability"; null when neither gives a value.
     */
    private fun readPokemonAbility(pokemon: Any): Any? =
        callNoArg(pokemon, "getAbility") ?: fieldAny(pokemon, "ability")

    /**
     * Returns a random candidate flagged as hidden. If none is flagged, it returns the last
     * candidate only when fallbackToLastAbility is on and there are at least two candidates;
     * otherwise it returns null, as it also does when the species cannot be read.
     */
    private fun findHiddenAbilityTemplate(pokemon: Any): Any? {
        val species = callNoArg(pokemon, "getSpecies") ?: fieldAny(pokemon, "species") ?: return null
        val abilities = collectAbilityCandidates(species)
        if (abilities.isEmpty()) return null

        val hidden = abilities.filter { isHiddenAbilityTemplate(it) }
        if (hidden.isNotEmpty()) return hidden.random()

        if (SBConfig.config.hiddenAbility.fallbackToLastAbility && abilities.size > 1) {
            return abilities.last()
        }

        return null
    }

    /**
     * Gathers ability-like objects from nine getter and field names on the species. An object
     * reached through several of them is kept once, with System.identityHashCode as the key.
     */
    private fun collectAbilityCandidates(species: Any): List<Any> {
        val result = mutableListOf<Any>()

        collectCandidates(result, callNoArg(species, "getAbilities"))
        collectCandidates(result, callNoArg(species, "abilities"))
        collectCandidates(result, fieldAny(species, "abilities"))
        collectCandidates(result, callNoArg(species, "getHiddenAbilities"))
        collectCandidates(result, callNoArg(species, "hiddenAbilities"))
        collectCandidates(result, fieldAny(species, "hiddenAbilities"))
        collectCandidates(result, callNoArg(species, "getHiddenAbility"))
        collectCandidates(result, callNoArg(species, "hiddenAbility"))
        collectCandidates(result, fieldAny(species, "hiddenAbility"))

        return result.distinctBy { System.identityHashCode(it) }
    }

    /**
     * Tests in order and stops at the first answer: a Boolean getter, a Boolean field, a priority,
     * slot or index number, then the toString text.
     */
    private fun isHiddenAbilityTemplate(value: Any): Boolean {
        callBoolean(value, "isHidden", "getHidden", "hidden", "isHiddenAbility", "getHiddenAbility")
            ?.let { return it }

        fieldAny(value, "hidden", "hiddenAbility", "isHidden")
            ?.let { if (it is Boolean) return it }

        val priority = callNumber(value, "getPriority", "priority", "getSlot", "slot", "getIndex", "index")
            ?: fieldAny(value, "priority", "slot", "index") as? Number

        // A number of 2 or more means hidden. For example, slot 2 passes and slots 0 and 1 fall
        // through to the text check; a missing number also falls through.
        if (priority?.toInt()?.let { it >= 2 } == true) return true

        val raw = value.toString().lowercase()
        return raw.contains("hidden=true") ||
            raw.contains("hidden: true") ||
            raw.contains("hiddenability=true") ||
            raw.contains("hidden_ability=true")
    }

    /**
     * The first public method named create decides the result. With no parameters it is called as
     * is, with one Boolean it gets true, and any other signature gives null. An exception while
     * invoking moves the loop on to the next method.
     */
    private fun createAbilityFromTemplate(template: Any): Any? {
        for (method in template.javaClass.methods) {
            runCatching {
                if (method.name == "create") {
                    return when (method.parameterCount) {
                        0 -> method.invoke(template)
                        1 -> {
                            val p = method.parameterTypes[0]
                            if (p == Boolean::class.javaPrimitiveType || p == Boolean::class.javaObjectType) {
                                method.invoke(template, true)
                            } else {
                                null
                            }
                        }
                        else -> null
                    }
                }
            }
        }
        return null
    }

    /**
     * Calls the first one-parameter setAbility that accepts the value. An exception from invoke,
     * such as a type mismatch, moves on to the next method. Otherwise it writes a declared
     * "ability" field up the class chain and returns true after the first write.
     */
    private fun setPokemonAbility(pokemon: Any, ability: Any): Boolean {
        for (method in pokemon.javaClass.methods) {
            runCatching {
                if (method.name == "setAbility" && method.parameterCount == 1) {
                    method.invoke(pokemon, ability)
                    return true
                }
            }
        }

        runCatching {
            var cls: Class<*>? = pokemon.javaClass
            while (cls != null && cls != Any::class.java) {
                // getDeclaredField throws when the class has no such field, so a miss becomes null
                // and the loop moves on to the superclass.
                val field = runCatching { cls!!.getDeclaredField("ability") }.getOrNull()
                if (field != null) {
                    field.isAccessible = true
                    field.set(pokemon, ability)
                    return true
                }
                cls = cls.superclass
            }
        }

        return false
    }

    /**
     * Prefers the name of a nested template when that is a different object and gives something
     * other than "none". Then name or id getters are used, then toString. Example:
     * "cobblemon:intimidate" becomes "intimidate"; null becomes "none".
     */
    private fun abilityName(value: Any?): String {
        if (value == null) return "none"

        val template = callNoArg(value, "getTemplate") ?: callNoArg(value, "template")
        if (template != null && template !== value) {
            abilityName(template).takeIf { it != "none" }?.let { return it }
        }

        val direct = callNoArg(value, "getName")
            ?: callNoArg(value, "name")
            ?: callNoArg(value, "getId")
            ?: callNoArg(value, "id")
            ?: callNoArg(value, "getIdentifier")
            ?: callNoArg(value, "identifier")

        return (direct?.toString() ?: value.toString())
            .substringAfterLast(":")
            .substringAfterLast(".")
            .lowercase()
            .trim()
    }

    /**
     * Searches only public methods, inherited ones included. A missing method, a null result or
     * any exception gives null.
     */
    private fun callNoArg(target: Any, methodName: String): Any? =
        runCatching {
            target.javaClass.methods.firstOrNull { it.name == methodName && it.parameterCount == 0 }?.invoke(target)
        }.getOrNull()

    /**
     * Returns the first result that is a Boolean; non-Boolean results are skipped, not converted.
     */
    private fun callBoolean(target: Any, vararg names: String): Boolean? {
        for (name in names) {
            val value = callNoArg(target, name)
            if (value is Boolean) return value
        }
        return null
    }

    private fun callNumber(target: Any, vararg names: String): Number? {
        for (name in names) {
            val value = callNoArg(target, name)
            if (value is Number) return value
        }
        return null
    }

    /**
     * For each name in order, walks declared fields from the runtime class up to, but not
     * including, Object. A field holding null counts as not found, so the search goes on.
     */
    private fun fieldAny(target: Any, vararg names: String): Any? {
        for (name in names) {
            var cls: Class<*>? = target.javaClass
            while (cls != null && cls != Any::class.java) {
                val value = runCatching {
                    val field = cls!!.getDeclaredField(name)
                    field.isAccessible = true
                    field.get(target)
                }.getOrNull()
                if (value != null) return value
                cls = cls.superclass
            }
        }
        return null
    }

    /**
     * Reads a public getOwnerUUID; a missing method, a non-UUID result or an exception gives null.
     */
    private fun readOwnerUuid(pokemon: Any): UUID? =
        runCatching {
            pokemon.javaClass.methods.firstOrNull { it.name == "getOwnerUUID" && it.parameterCount == 0 }?.invoke(pokemon) as? UUID
        }.getOrNull()

    /**
     * Takes the method_18456 list of the entity's method_37908 result, keeps class_3222 instances
     * and picks the one with the smallest method_5858 value against the entity. No such player, or
     * any exception, gives null.
     */
    private fun nearestPlayerUuid(entity: PokemonEntity): UUID? =
        runCatching {
            entity.method_37908().method_18456()
                .filterIsInstance<class_3222>()
                .minByOrNull { it.method_5858(entity) }
                ?.method_5667()
        }.getOrNull()

    /**
     * Tries the source as a class_3222, then a UUID getter on the source, then an entity or player
     * found through getters or fields, and reads that entity's UUID the same two ways.
     */
    private fun readPlayerUuidFromAny(source: Any?): UUID? {
        if (source == null) return null
        if (source is class_3222) return source.method_5667()

        runCatching {
            source.javaClass.methods.firstOrNull { it.parameterCount == 0 && (it.name == "getUuid" || it.name == "getUUID" || it.name == "uuid") }
                ?.invoke(source) as? UUID
        }.getOrNull()?.let { return it }

        val entity = callNoArg(source, "getEntity")
            ?: callNoArg(source, "entity")
            ?: callNoArg(source, "getPlayer")
            ?: callNoArg(source, "player")
            ?: fieldAny(source, "entity", "player", "thrower", "owner")

        if (entity is class_3222) return entity.method_5667()

        return runCatching {
            entity?.javaClass?.methods?.firstOrNull { it.parameterCount == 0 && (it.name == "getUuid" || it.name == "getUUID" || it.name == "uuid") }
                ?.invoke(entity) as? UUID
        }.getOrNull()
    }

    private fun fmt(value: Float): String = fmt(value.toDouble())

    /**
     * Whole numbers print with no decimals and others with two, using Locale.US so the separator
     * is always a dot. Example: 2.0 prints "2" and 1.5 prints "1.50".
     */
    private fun fmt(value: Double): String =
        if (value % 1.0 == 0.0) "%.0f".format(Locale.US, value) else "%.2f".format(Locale.US, value)

    /**
     * Recursive search. Iterables, arrays and map values are flattened one level deeper each time,
     * and calls deeper than 3 are dropped. A non-primitive whose class name contains "ability" but
     * does not end in "abilities" is added.
     */
    private fun collectCandidates(result: MutableList<Any>, value: Any?, depth: Int = 0) {
        if (value == null || depth > 3) return

        if (value is Iterable<*>) {
            value.filterNotNull().forEach { collectCandidates(result, it, depth + 1) }
            return
        }
        if (value is Array<*>) {
            value.filterNotNull().forEach { collectCandidates(result, it, depth + 1) }
            return
        }
        if (value is Map<*, *>) {
            value.values.filterNotNull().forEach { collectCandidates(result, it, depth + 1) }
            return
        }

        val className = value.javaClass.name.lowercase()
        val looksLikeAbility =
            className.contains("ability") &&
                !className.endsWith("abilities") &&
                value !is String &&
                value !is Number &&
                value !is Boolean

        if (looksLikeAbility) {
            result.add(value)
        }

        // From depth 2 on, found objects are still added, but their members are no longer scanned;
        // this bounds the reflective walk.
        if (depth >= 2) return

        // Follows declared fields whose name contains "abil" or whose value's class name contains
        // "ability"; unreadable fields are skipped.
        value.javaClass.declaredFields.forEach { field ->
            runCatching {
                field.isAccessible = true
                val fieldValue = field.get(value)
                val name = field.name.lowercase()
                if (name.contains("abil")) {
                    collectCandidates(result, fieldValue, depth + 1)
                } else if (fieldValue?.javaClass?.name?.lowercase()?.contains("ability") == true) {
                    collectCandidates(result, fieldValue, depth + 1)
                }
            }
        }

        // Invokes every public no-argument method whose name contains "abil", skipping methods
        // declared on Object, and scans each result one level deeper.
        value.javaClass.methods.forEach { method ->
            runCatching {
                if (method.parameterCount == 0 && method.declaringClass != Any::class.java) {
                    val name = method.name.lowercase()
                    if (name.contains("abil")) {
                        collectCandidates(result, method.invoke(value), depth + 1)
                    }
                }
            }
        }
    }
}
