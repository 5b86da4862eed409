/*
 * Answers the info commands for one booster type, either for the whole server or for a single
 * player. Both entry points check the type id, take a snapshot from the global or per-player
 * booster service, and print the active booster and the queue, optionally filtered by multiplier.
 * They then pass a preview multiplier and data string to sendSimpleEffectInfo. That method clamps
 * the multiplier per type and prints name/value lines built from SBConfig limits and, for shiny,
 * Cobblemon's base shiny rate.
 */
package org.rensalix.scobbleboosters.info

import com.cobblemon.mod.common.Cobblemon
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType
import java.util.Locale
import kotlin.math.abs
import net.minecraft.class_2168
import net.minecraft.class_3222
import org.rensalix.scobbleboosters.boosters.BoosterInstance
import org.rensalix.scobbleboosters.boosters.BoosterService
import org.rensalix.scobbleboosters.boosters.PlayerBoosterService
import org.rensalix.scobbleboosters.config.SBConfig
import org.rensalix.scobbleboosters.lang.LangManager

/**
 * Holds no state besides the two constant lists, and every call reads the booster services and
 * config afresh, so the output always follows their current values.
 */
object InfoManager {
//Pokémon types listed as valid targets for the type booster
private val pokemonTypes: List<String> = listOf(
        "Normal", "Fire", "Water", "Grass", "Electric", "Ice", "Fighting", "Poison", "Ground",
        "Flying", "Psychic", "Bug", "Rock", "Ghost", "Dragon", "Dark", "Steel", "Fairy"
    )
//Booster types accepted by the info commands
private val boosterTypes: List<String> = listOf(
        "Shiny", "Catch", "Experience", "Bucket", "Bait", "Fishing", "Snack", "IV", "Type", "Hiddenability"
    )

//Show info about current global boosters
fun sendGlobal(src: class_2168, typeId: String, multFilter: Float?) {
        // Lowercasing lets input such as "Shiny" or "SHINY" match the lowercase keys used by every
        // when block below.
        val tid = typeId.lowercase()
        // Validate type id
        ensureBoosterType(tid)
        // A null snapshot is reported as unknownType even though the id has already passed
        // ensureBoosterType.
        val snap = BoosterService.info(tid)
            ?: throw SimpleCommandExceptionType(LangManager.msg("unknownType", "type" to tid)).create()

        // Chat responses
        val typeName = LangManager.str(typeNameKeyFor(tid), prettyType(tid))
        src.method_45068(LangManager.msg("infoHeader", "type" to typeName))

        // Compose lines for active and queue
        var any = false
        val active = snap.active
        if (active != null) {
            if (matchesMultiplier(active.multiplier, multFilter)) {
                sendActiveLine(src, active)
                any = true
            }
        }
        // Positions count only the matching entries. A queue of 2x, 3x, 2x filtered by 2 prints
        // positions 1 and 2, not 1 and 3.
        val queueFiltered = snap.queue.filter { matchesMultiplier(it.multiplier, multFilter) }
        if (queueFiltered.isNotEmpty()) {
            src.method_45068(LangManager.msg("infoQueueHeader"))
            var pos = 1
            for (b in queueFiltered) {
                sendQueueLine(src, pos++, b)
                any = true
            }
        }

        // When a filter matched nothing, infoPreviewOnly signals that the effect block below only
        // previews the requested multiplier.
        if (!any) {
            if (multFilter == null) {
                src.method_45068(LangManager.msg("infoNone"))
            } else {
                src.method_45068(LangManager.msg("infoPreviewOnly", "mult" to fmt(multFilter, 2)))
            }
        }

        // Simple effect summary
        val mult = multFilter ?: active?.multiplier ?: BoosterService.getMultiplier(tid)
        // Keeps the preview from going below 1x, so a filter of 0.5 previews the 1x effect.
        val previewMult = mult.coerceAtLeast(1f)
        val previewData = active?.data ?: BoosterService.getActiveData(tid)
        sendSimpleEffectInfo(
            src = src,
            typeId = tid,
            requestedMult = previewMult,
            data = previewData,
            personalPlayer = null
        )
    }

//Show info about a player's personal boosters
fun sendPersonal(src: class_2168, player: class_3222, typeId: String, multFilter: Float?) {
        val tid = typeId.lowercase()
        ensureBoosterType(tid)
        // The player is keyed by the value from method_5667, which is also passed to getMultiplier
        // and getData below.
        val snap = PlayerBoosterService.info(player.method_5667(), tid)
            ?: throw SimpleCommandExceptionType(LangManager.msg("personalBoostInvalidType", "type" to tid)).create()

        val typeName = LangManager.str(typeNameKeyFor(tid), prettyType(tid))
        src.method_45068(
            LangManager.msg(
                "personalInfoHeader",
                "player" to player.method_5477().string,
                "type" to typeName
            )
        )

        // Same filtering, numbering and empty handling as sendGlobal, but every value comes from
        // the player's own snapshot.
        var any = false
        val active = snap.active
        if (active != null && matchesMultiplier(active.multiplier, multFilter)) {
            sendActiveLine(src, active)
            any = true
        }
        val queueFiltered = snap.queue.filter { matchesMultiplier(it.multiplier, multFilter) }
        if (queueFiltered.isNotEmpty()) {
            src.method_45068(LangManager.msg("infoQueueHeader"))
            var pos = 1
            for (b in queueFiltered) {
                sendQueueLine(src, pos++, b)
                any = true
            }
        }

        if (!any) {
            if (multFilter == null) {
                src.method_45068(LangManager.msg("infoNone"))
            } else {
                src.method_45068(LangManager.msg("infoPreviewOnly", "mult" to fmt(multFilter, 2)))
            }
        }

        // Only personal values are used here. The global multiplier is combined later in
        // sendSimpleEffectInfo because personalPlayer is non-null.
        val mult = multFilter
            ?: active?.multiplier
            ?: PlayerBoosterService.getMultiplier(player.method_5667(), tid)
        val previewMult = mult.coerceAtLeast(1f)
        val previewData = active?.data ?: PlayerBoosterService.getData(player.method_5667(), tid)
        sendSimpleEffectInfo(
            src = src,
            typeId = tid,
            requestedMult = previewMult,
            data = previewData,
            personalPlayer = player
        )
    }

//Active info shows remaining time and multiplier
private fun sendActiveLine(src: class_2168, b: BoosterInstance) {
        // remainingTicks is split into hours, minutes and seconds for the message placeholders.
        val (h, m, s) = ticksToHms(b.remainingTicks)
        // Blank or null data picks the key without a data placeholder, and "data" is still passed
        // as an empty string so the map is the same either way.
        val key = if (!b.data.isNullOrBlank()) "infoActiveWithData" else "infoActive"
        src.method_45068(
            LangManager.msg(
                key,
                "mult" to fmt(b.multiplier, 1),
                "h" to h,
                "m" to m,
                "s" to s,
                "data" to (b.data ?: "")
            )
        )
    }

//Queue info shows position and remaining time
private fun sendQueueLine(src: class_2168, pos: Int, b: BoosterInstance) {
        // pos is the 1-based position among the filtered entries, supplied by the caller.
        val (h, m, s) = ticksToHms(b.remainingTicks)
        val key = if (!b.data.isNullOrBlank()) "infoQueueEntryWithData" else "infoQueueEntry"
        src.method_45068(
            LangManager.msg(
                key,
                "pos" to pos,
                "mult" to fmt(b.multiplier, 1),
                "h" to h,
                "m" to m,
                "s" to s,
                "data" to (b.data ?: "")
            )
        )
    }

//Shows simple booster info and what it does
private fun sendSimpleEffectInfo(
        src: class_2168,
        typeId: String,
        requestedMult: Float,
        data: String?,
        personalPlayer: class_3222?
    ) {
        val typeName = LangManager.str(typeNameKeyFor(typeId), prettyType(typeId))
        // The global multiplier is floored at 1 so that the personal comparison below never picks
        // a value under 1x.
        val globalMult = BoosterService.getMultiplier(typeId).coerceAtLeast(1f)

        // For a player the larger boost applies: global 2x with personal 1.5x uses 2x. The server
        // view uses requestedMult, which already came from the filter or the global service.
        val effectiveRaw = if (personalPlayer != null) {
            maxOf(globalMult, requestedMult)
        } else {
            requestedMult
        }

        // Caps only types with a configured maximum. Catch, bucket and bait pass through unchanged
        // and apply their own limits in their branches.
        val effectiveMult = clampInfoMultiplier(typeId, effectiveRaw)

        src.method_45068(LangManager.msg("infoEffectHeader", "type" to typeName))

        if (personalPlayer == null) {
            line(src, "Who gets it", "Everyone on the server")
            line(src, "Current boost", "${fmt(effectiveMult, 2)}x")
        } else {
            line(src, "Who gets it", "Only ${personalPlayer.method_5477().string}")
            // This shows requestedMult before clamping, so it can differ from "Boost used" when a
            // type cap applies.
            line(src, "Personal boost", "${fmt(requestedMult, 2)}x")
            line(src, "Global boost", "${fmt(globalMult, 2)}x")
            line(src, "Boost used", "${fmt(effectiveMult, 2)}x")
        }

        when (typeId) {
            "shiny" -> shinyInfo(src, effectiveMult)

            "catch" -> {
                // The example scales a catch score of 45, e.g. 2x gives 90, and never exceeds
                // maxRate.
                val maxRate = SBConfig.config.`catch`.maxCatchRate
                line(src, "What changes", "Pok\u00e9 Balls have a better catch chance")
                line(src, "Current effect", "Catch strength is multiplied by ${fmt(effectiveMult, 2)}x")
                line(
                    src,
                    "Example",
                    "A 45 catch score acts like ${fmt((45.0 * effectiveMult).coerceAtMost(maxRate), 2)}"
                )
                line(src, "Limit", "Catch score cannot go above ${fmt(maxRate, 0)}")
            }

            "experience" -> {
                // 1.5x turns 100 XP into 150. toInt truncates, so 1.555x shows 155.
                val capped = effectiveMult.coerceAtMost(SBConfig.config.experience.maxMultiplier)
                line(src, "What changes", "Pok\u00e9mon receive more experience")
                line(src, "Current effect", "Experience is multiplied by ${fmt(capped, 2)}x")
                line(src, "Example", "100 XP becomes ${(100 * capped).toInt()} XP")
                line(
                    src,
                    "Limit",
                    "Maximum configured boost is ${fmt(SBConfig.config.experience.maxMultiplier, 2)}x"
                )
            }

            "bucket" -> {
                // The chance is (m-1)/m capped by the config: 2x gives 50.00%, 4x gives 75.00%
                // unless maxPromoteChance is lower.
                val chance = promoteChance(effectiveMult, SBConfig.config.bucket.maxPromoteChance)
                line(src, "What changes", "Spawn rarity can be upgraded")
                line(src, "Current effect", "${pct(chance)} chance to upgrade the spawn bucket")
                line(src, "Upgrade path", "common -> uncommon -> rare -> ultra-rare")
                line(src, "Max upgrade", "${SBConfig.config.bucket.maxPromotionSteps} step(s)")
            }

            "iv" -> {
                val capped = effectiveMult.coerceAtMost(SBConfig.config.iv.maxMultiplier)
                // The chance grows linearly above 1x. With 0.05 per multiplier, 3x gives
                // (3-1)*0.05 = 0.10, shown as 10.00%, and it stays between 0 and
                // maxPerfectIvChance.
                val perfectChance = ((capped - 1.0f) * SBConfig.config.iv.perfectIvChancePerMultiplier)
                    .coerceIn(0.0, SBConfig.config.iv.maxPerfectIvChance)
                line(src, "What changes", "Wild Pok\u00e9mon can spawn with better IVs")
                // The configured minimum is clamped to 0..31, the IV range, before display.
                line(src, "Minimum IV", "At least ${SBConfig.config.iv.minIV.coerceIn(0, 31)}")
                line(src, "Perfect IV chance", "${pct(perfectChance)} per stat")
                line(
                    src,
                    "Limit",
                    "Perfect chance can go up to ${pct(SBConfig.config.iv.maxPerfectIvChance)}"
                )
            }

            "snack" -> {
                // The snack speed shown is the effective multiplier limited by maxSpeedMultiplier.
                val speed = effectiveMult.coerceAtMost(SBConfig.config.snack.maxSpeedMultiplier)
                line(src, "What changes", "Pok\u00e9 Snacks attract Pok\u00e9mon faster")
                line(src, "Snack speed", "Up to ${fmt(speed, 2)}x faster")
                line(
                    src,
                    "Minimum delay",
                    "${fmt(SBConfig.config.snack.minTicksBetweenSpawns, 1)} ticks"
                )
                line(src, "Extra spawn tries", "${SBConfig.config.snack.extraAttempts}")
                line(src, "Active ticking", yesNo(SBConfig.config.snack.activeTickerEnabled))
            }

            "fishing" -> {
                val speed = effectiveMult.coerceAtMost(SBConfig.config.fishing.maxSpeedMultiplier)
                // The bite example uses the effective multiplier, already capped by
                // maxSpeedMultiplier, and is limited by maxPokemonChance. For example, 20% at 3x
                // gives 60% unless the cap is lower.
                val biteExample = (20.0 * effectiveMult).coerceAtMost(SBConfig.config.fishing.maxPokemonChance)
                line(src, "What changes", "Fishing is faster and Pok\u00e9mon bites are more likely")
                line(src, "Fishing speed", "Up to ${fmt(speed, 2)}x faster")
                line(
                    src,
                    "Pok\u00e9mon bite chance",
                    "Boosted up to ${SBConfig.config.fishing.maxPokemonChance}%"
                )
                line(src, "Example", "20% bite chance becomes about ${fmt(biteExample, 2)}%")
                line(src, "Minimum wait", "${SBConfig.config.fishing.minWaitTicks} ticks")
            }

            "bait" -> {
                // Both chances use the same (m-1)/m curve with different caps. At 4x both start
                // from 0.75 before their limits apply.
                val betterSpawn = promoteChance(effectiveMult, SBConfig.config.bait.maxPromoteChance)
                val saveBait = promoteChance(effectiveMult, SBConfig.config.bait.maxSaveChance)
                line(src, "What changes", "Bait attracts better spawns and can be saved")
                line(src, "Better spawn chance", pct(betterSpawn))
                line(src, "Save bait chance", pct(saveBait))
                line(src, "Works with fishing", yesNo(SBConfig.config.bait.includeFishing))
                line(src, "Works with snacks", yesNo(SBConfig.config.bait.includeSnack))
                line(src, "Works with cakes", yesNo(SBConfig.config.bait.includeCake))
            }

            "type" -> {
                // The target comes from non-blank booster data, then the player's type target
                // (personal view only), then the global target, then the literal "not set".
                val target = data?.takeIf { it.isNotBlank() }
                    ?: personalPlayer?.let { PlayerBoosterService.getTypeTarget(it.method_5667()) }
                    ?: BoosterService.getTypeTarget()
                    ?: "not set"
                val capped = effectiveMult.coerceAtMost(SBConfig.config.type.maxMultiplier)
                line(src, "What changes", "Pok\u00e9mon with the selected type spawn more often")
                line(src, "Selected type", target)
                line(src, "Current effect", "$target spawn weight is multiplied by ${fmt(capped, 2)}x")
                line(src, "Other Pok\u00e9mon", "They can still spawn normally")
                line(
                    src,
                    "Ignored",
                    if (SBConfig.config.type.ignorePokeSnackSpawners) "Pok\u00e9 Snack/Cake spawns" else "Nothing"
                )
                line(src, "Valid types", pokemonTypes.joinToString(", "))
            }

            "hiddenability" -> {
                // This works like the IV chance: (capped - 1) times chancePerMultiplier, kept
                // between 0 and maxChance.
                val capped = effectiveMult.coerceAtMost(SBConfig.config.hiddenAbility.maxMultiplier)
                val chance = ((capped - 1.0f) * SBConfig.config.hiddenAbility.chancePerMultiplier)
                    .coerceIn(0.0, SBConfig.config.hiddenAbility.maxChance)
                line(src, "What changes", "Wild Pok\u00e9mon can spawn with their Hidden Ability")
                line(src, "Hidden Ability chance", pct(chance))
                line(src, "Limit", "Chance can go up to ${pct(SBConfig.config.hiddenAbility.maxChance)}")
                line(
                    src,
                    "Fallback",
                    if (SBConfig.config.hiddenAbility.fallbackToLastAbility) {
                        "Uses the last ability if no hidden ability is found"
                    } else {
                        "No fallback"
                    }
                )
            }

            else -> {
                // Every id accepted by ensureBoosterType has its own branch above, so this covers
                // only ids outside that list.
                line(src, "What changes", "No detailed info available yet")
            }
        }
    }

    /**
     * Shiny rates are 1-in-N denominators, so a boost divides N and a smaller N means better odds.
     */
    private fun shinyInfo(src: class_2168, effectiveMult: Float) {
        val baseRate = Cobblemon.config.shinyRate
            .coerceAtLeast(1.0)

        val minAllowedRate = SBConfig.config.shiny.minAllowedRate
            .coerceAtLeast(1.0)

        // With a base of 8192 and a minimum of 512, the largest useful boost is 16x. The floor of
        // 1 keeps a minimum above the base from producing a fraction.
        val maxBoostForThisBase = (baseRate / minAllowedRate)
            .coerceAtLeast(1.0)

        val cappedMult = effectiveMult
            .toDouble()
            .coerceAtMost(maxBoostForThisBase)

        // At 4x the base of 8192 becomes 2048. The floor at minAllowedRate repeats the cap in case
        // of rounding.
        val newRate = (baseRate / cappedMult)
            .coerceAtLeast(minAllowedRate)

        // This converts 1/N into a percentage: 100/2048 ≈ 0.0488, which fmtChancePct shows with
        // four decimals.
        val boostedPercent = 100.0 / newRate

        line(
            src,
            "What changes",
            "Cobblemon's real shiny chance before Pok\u00e9mon spawn"
        )

        line(
            src,
            "Normal shiny chance",
            "1/${fmt(baseRate, 0)}"
        )

        line(
            src,
            "Boosted shiny chance",
            "1/${fmt(newRate, 2)} (${fmtChancePct(boostedPercent)})"
        )

        line(
            src,
            "Limit",
            "Best possible chance is 1/${fmt(minAllowedRate, 0)}"
        )
    }

    /**
     * Every effect line goes through infoEffectLine, and a null value prints as an empty string.
     */
    private fun line(src: class_2168, name: String, value: Any?) {
        src.method_45068(
            LangManager.msg(
                "infoEffectLine",
                "name" to name,
                "value" to value?.toString().orEmpty()
            )
        )
    }

    /**
     * (m-1)/m approaches 1 but never reaches it: 2x gives 0.5 and 3x gives about 0.667.
     * Multipliers at or below 1 return 0, so no negative chance appears.
     */
    private fun promoteChance(mult: Float, maxChance: Double): Double {
        if (mult <= 1f) return 0.0
        return ((mult - 1f) / mult)
            .toDouble()
            .coerceIn(0.0, maxChance)
    }

    /**
     * Takes a fraction, so 0.125 becomes "12.50%".
     */
    private fun pct(value: Double): String = "${fmt(value * 100.0, 2)}%"

    /**
     * Takes a value that is already a percentage and adds decimals as it shrinks, so tiny shiny
     * odds don't round to 0.00. For example, 0.0049 shows as "0.004900%".
     */
    private fun fmtChancePct(value: Double): String {
        return when {
            value >= 1.0 -> "${fmt(value, 2)}%"
            value >= 0.01 -> "${fmt(value, 4)}%"
            else -> "${fmt(value, 6)}%"
        }
    }

    /**
     * The shiny cap is baseRate / minAllowedRate, computed the same way as in shinyInfo, so the
     * displayed "Boost used" matches the rate shown there.
     */
    private fun clampInfoMultiplier(typeId: String, mult: Float): Float {
        return when (typeId.lowercase()) {
            "shiny" -> {
                val baseRate = Cobblemon.config.shinyRate
                    .coerceAtLeast(1.0)

                val minAllowedRate = SBConfig.config.shiny.minAllowedRate
                    .coerceAtLeast(1.0)

                val maxMult = (baseRate / minAllowedRate)
                    .toFloat()
                    .coerceAtLeast(1f)

                mult.coerceAtMost(maxMult)
            }

            "experience" -> {
                mult.coerceAtMost(SBConfig.config.experience.maxMultiplier)
            }

            "iv" -> {
                mult.coerceAtMost(SBConfig.config.iv.maxMultiplier)
            }

            "fishing" -> {
                mult.coerceAtMost(SBConfig.config.fishing.maxSpeedMultiplier)
            }

            "snack" -> {
                mult.coerceAtMost(SBConfig.config.snack.maxSpeedMultiplier)
            }

            "type" -> {
                mult.coerceAtMost(SBConfig.config.type.maxMultiplier)
            }

            "hiddenability" -> {
                mult.coerceAtMost(SBConfig.config.hiddenAbility.maxMultiplier)
            }

            else -> mult
        }
    }

    // =================== Utils ===================
    private fun ensureBoosterType(typeId: String) {
        // The comparison ignores case, and the lowercase list is rebuilt on each call.
        if (typeId.lowercase() !in boosterTypes.map { it.lowercase() }) {
            throw SimpleCommandExceptionType(LangManager.msg("unknownType", "type" to typeId)).create()
        }
    }

    /**
     * Allows for float imprecision: a filter of 1.5 matches 1.505 but not 1.52. A null filter
     * matches everything.
     */
    private fun matchesMultiplier(actual: Float, filter: Float?): Boolean {
        return filter == null || abs(actual - filter) < 0.01f
    }

    /**
     * Uses 20 ticks per second with integer division, and negative ticks show as zero. 75000 ticks
     * is 3750 s, which gives 1 h 2 m 30 s.
     */
    private fun ticksToHms(ticks: Int): Triple<Int, Int, Int> {
        val secTot = (ticks / 20).coerceAtLeast(0)
        val h = secTot / 3600
        val m = (secTot / 60) % 60
        val s = secTot % 60
        return Triple(h, m, s)
    }

    /**
     * An id outside the list is returned as its own lang key.
     */
    private fun typeNameKeyFor(typeId: String): String = when (typeId.lowercase()) {
        "bucket" -> "typeNameBucket"
        "fishing" -> "typeNameFishing"
        "experience" -> "typeNameExperience"
        "iv" -> "typeNameIV"
        "bait" -> "typeNameBait"
        "type" -> "typeNameType"
        "catch" -> "typeNameCatch"
        "shiny" -> "typeNameShiny"
        "snack" -> "typeNameSnack"
        "hiddenability" -> "typeNameHiddenAbility"
        else -> typeId
    }

    /**
     * Only the first character is uppercased, so "hiddenability" becomes "Hiddenability" and "iv"
     * becomes "Iv".
     */
    private fun prettyType(typeId: String): String =
        if (typeId.isBlank()) typeId else typeId.substring(0, 1).uppercase() + typeId.substring(1)

    /**
     * Locale.US keeps a dot as the decimal separator whatever the server locale. fmt(2.0, 2) gives
     * "2.00" and fmt(45.6, 0) gives "46".
     */
    private fun fmt(value: Number, decimals: Int): String {
        val fmt = "%." + decimals + "f"
        return String.format(Locale.US, fmt, value.toDouble())
    }

    private fun yesNo(value: Boolean): String = if (value) "Yes" else "No"
}
