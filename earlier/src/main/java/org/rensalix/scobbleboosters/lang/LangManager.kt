/*
 * Keeps the player-facing message templates in memory as a Gson JsonObject and turns them into
 * formatted text. Built-in defaults fill the in-memory map at startup. load reads the config file,
 * adds default keys it lacks, drops keys the defaults do not have, writes the merged result back
 * and then swaps it in. raw and str return a template as plain text, while msg fills %prefix% and
 * named %key% arguments before passing the string to CustomColorParser. Lookups read whichever map
 * the last assignment installed, so load can run while messages are being built.
 */
package org.rensalix.scobbleboosters.lang

import com.google.gson.JsonObject
import net.minecraft.class_5250
import org.rensalix.scobbleboosters.SCobbleBoosters
import org.rensalix.scobbleboosters.utils.CustomColorParser
import org.rensalix.scobbleboosters.utils.FileIO
import org.rensalix.scobbleboosters.utils.Gsons
import java.io.File

object LangManager {

    /**
     * Returns fallback when the key is absent or holds a JSON array, object or null, since raw
     * yields null in each of those cases.
     */
    fun str(key: String, fallback: String): String = raw(key) ?: fallback

    /**
     * The path is relative, so it resolves against the process's working directory.
     */
    private val file = File("config/sCobbleBoosters/messages.json")

    /**
     * If true, remove keys from messages.json that are not present in [defaultJson].
     */
    private const val PRUNE_UNUSED_KEYS = true

    // Anything missing in JSON will fall back to these defaults (no crashes)
    private fun defaultJson(): JsonObject = JsonObject().apply {
        // msg splices this value into every template that contains %prefix%. The & codes and the
        // gradient tag are left for CustomColorParser to interpret.
        addProperty("prefix", "&8[<gradient:8A2BE2:FF00FF>sCobbleBoosters</gradient>&8] ")

        // Named %key% placeholders in these templates are filled from the Pair arguments passed to
        // msg. A placeholder with no matching argument stays in the output literally.
        addProperty("reloaded", "%prefix% &aReloaded configs.")
        addProperty("invalidDuration", "%prefix% &cInvalid duration: &f%input% &7(Examples: 30m, 2h30m, 10s)")
        addProperty("multiplierTooHigh", "%prefix% &cMultiplier too high! Max allowed: &e%max%x")
        addProperty("unknownType", "%prefix% &cUnknown booster type: &f%type%")
        addProperty("broadcastBoostActivated", "%prefix% %msg%")

        // %h%, %m% and %s% are separate named placeholders, so the caller must pass h, m and s
        // arguments; e.g. h=2, m=30, s=0 renders as (2h 30m 0s).
        addProperty("boostQueued", "%prefix% &eQueued &b%type%&e booster &b%mult%x &7(%h%h %m%m %s%s).")
        addProperty("boostQueuedWithData", "%prefix% &eQueued &b%type%&e booster &b%mult%x &7(%h%h %m%m %s%s) &8[&f%data%&8].")
        addProperty("infoActiveWithData", "&7- &aActive: &b%mult%x &7(%h%h %m%m %s%s left) &8[&f%data%&8]")

        addProperty("boostRemovedNext", "%prefix% &eRemoved &b%mult%x&7. Next booster activated!")
        addProperty("boostRemovedNone", "%prefix% &eRemoved &b%mult%x&7. No more boosters.")
        addProperty("boostRemovedQueued", "%prefix% &eRemoved queued &b%mult%x&7.")
        addProperty("boostNotFound", "%prefix% &cNo booster with &f%mult%x &cwas found.")

        addProperty("infoHeader", "%prefix% &6%type% boosters:")
        addProperty("infoNone", "&7- &cNo active booster.")
        addProperty("infoActive", "&7- &aActive: &b%mult%x &7(%h%h %m%m %s%s left)")
        addProperty("infoQueueHeader", "&7- &eQueue:")
        addProperty("infoQueueEntry", "&8  %pos%. &b%mult%x &7(%h%h %m%m %s%s)")

        addProperty("typeNameShiny", "Shiny")
        addProperty("typeNameCatch", "Catch")
        addProperty("typeNameExperience", "Experience")
        addProperty("typeNameBucket", "Bucket")
        addProperty("typeNameBait", "Bait")
        addProperty("typeNameFishing", "Fishing")
        addProperty("typeNameSnack", "Snack")
        addProperty("typeNameIV", "IV")
        addProperty("typeNameType", "Type")

        addProperty("typeNameHiddenAbility", "Hidden Ability")

        // Unlike most templates, the bossbar ones use printf-style specifiers (%.1f, %d) rather
        // than named placeholders, so they need a formatter given numeric values in order;
        // bossbarType also carries a named %data% placeholder.
        addProperty("bossbarShiny", "&6Shiny Boost Active! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("bossbarCatch", "&aCatch Booster Active! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("bossbarExperience", "&9Experience Booster Active! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("bossbarBucket", "&eBucket Booster Active! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("bossbarBait", "&cBait Booster Active! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("bossbarFishing", "&9Fishing Booster Active! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("bossbarSnack", "&aSnack Booster Active! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("bossbarIV", "&dIV Booster Active! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("bossbarType", "&fType Booster Active! &b%.1fx &8[&e%data%&8] &8(&e%dh %dm %ds&8)")

        addProperty("bossbarHiddenAbility", "&2Hidden Ability Booster Active! &b%.1fx &8(&e%dh %dm %ds&8)")


        // Values
        addProperty("valuesHeader", "%prefix% &6Cobblemon values for &e%type%&6:")
        addProperty("valuesCobblemonShinyRate", "&7- Cobblemon shinyRate denom: &f%denom%")
        addProperty("valuesActiveMult", "&7- Active booster multiplier: &b%mult%x")
        // The % after %pct% is a literal percent sign, so the value shows as e.g. "12.5%".
        addProperty("valuesEffective", "&7- Effective denom: &f%denom% &8(&a%pct%%&8)")
        addProperty("valuesLimits", "&7- Limits: min denom &f%minDenom%&7, max mult &e%maxMult%x")

        addProperty("valuesChange", "&7- Modified: &f1/%base% &7-> &f1/%eff% &8(&a%pct%%&8)")
        addProperty("valuesGenericNote", "&7- &f%type% &7uses the active multiplier when its Cobblemon event is triggered.")

        addProperty("boostCleared", "%prefix% &aCleared &f%type%&a booster. Removed queued: &f%queued%&a.")
        addProperty("boostClearEmpty", "%prefix% &eNo active or queued booster for &f%type%&e.")
        addProperty("boostClearAll", "%prefix% &aCleared &f%count%&a booster type(s).")
        addProperty("valuesGenericLine", "&7- &e%name%&7: &f%value%")

        // Personal boosters
        addProperty("personalBoostInvalidType", "%prefix% &cThis booster type cannot be personal yet: &f%type%")
        addProperty("personalBoostGiven", "%prefix% &aGave &f%player% &b%type%&a personal booster &b%mult%x &7(%h%h %m%m %s%s).")
        addProperty("personalBoostQueued", "%prefix% &eQueued &f%player%&e's &b%type%&e personal booster &b%mult%x &7(%h%h %m%m %s%s).")
        addProperty("personalBoostActivated", "%prefix% &aYour personal &b%type%&a booster is now active: &b%mult%x&a.")
        addProperty("personalBoostNext", "%prefix% &eYour next personal &b%type%&e booster is now active: &b%mult%x&e.")

        addProperty("personalBoostCleared", "%prefix% &aCleared &f%player%&a's personal &f%type%&a booster. Removed queued: &f%queued%&a.")
        addProperty("personalBoostClearEmpty", "%prefix% &e%player% has no active or queued personal &f%type%&e booster.")
        addProperty("personalBoostClearAll", "%prefix% &aCleared &f%count%&a personal booster type(s) for &f%player%&a.")

        // Personal info
        addProperty("personalInfoHeader", "%prefix% &6Personal %type% boosters for &e%player%&6:")

        // Personal bossbars
        addProperty("personalBossbarCatch", "&dPersonal Catch Booster! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("personalBossbarExperience", "&dPersonal XP Booster! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("personalBossbarBait", "&dPersonal Bait Booster! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("personalBossbarFishing", "&dPersonal Fishing Booster! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("personalBossbarSnack", "&dPersonal Snack Booster! &b%.1fx &8(&e%dh %dm %ds&8)")

        // Mixes a named %type% placeholder with positional %.1f and %d specifiers, so both kinds
        // of filling are needed before display.
        addProperty("personalBossbarGeneric", "&dPersonal %type% Booster! &b%.1fx &8(&e%dh %dm %ds&8)")



        addProperty("personalBossbarShiny", "&dPersonal Shiny Booster! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("personalBossbarBucket", "&dPersonal Bucket Booster! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("personalBossbarIV", "&dPersonal IV Booster! &b%.1fx &8(&e%dh %dm %ds&8)")
        addProperty("personalBossbarType", "&dPersonal Type Booster! &b%.1fx &8[&e%data%&8] &8(&e%dh %dm %ds&8)")
        addProperty("personalBossbarHiddenAbility", "&dPersonal Hidden Ability Booster! &b%.1fx &8(&e%dh %dm %ds&8)")

        // Info entries with data and effect previews
        addProperty("infoActiveWithData", "&7- &aActive: &b%mult%x &8[&e%data%&8] &7(%h%h %m%m %s%s left)")
        addProperty("infoQueueEntryWithData", "&8  %pos%. &b%mult%x &8[&e%data%&8] &7(%h%h %m%m %s%s)")
        addProperty("infoPreviewOnly", "&7- &ePreviewing effects for multiplier: &b%mult%x")
        addProperty("infoEffectHeader", "&7- &6What this booster changes:")
        addProperty("infoEffectLine", "&8  \u2022 &e%name%&7: &f%value%")

        // Debug
        addProperty("boostQueuedWithData", "%prefix% &eQueued &b%type%&e booster &b%mult%x &8[&e%data%&8] &7(%h%h %m%m %s%s).")
        addProperty("debugEnabledAll", "%prefix% &aDebug enabled for all booster types.")
        addProperty("debugDisabledAll", "%prefix% &cDebug disabled.")
        addProperty("debugEnabledType", "%prefix% &aDebug enabled for &f%type%&a.")
        addProperty("debugDisabledType", "%prefix% &cDebug disabled for &f%type%&c.")
        addProperty("debugStatus", "%prefix% &7Debug status: &f%status%")
        addProperty("debugLine", "%prefix% &8[&dDebug:%type%&8] &7%message%")
    }

    @Volatile
    private var json: JsonObject = defaultJson()

    /**
     * Order matters: the file's own values win for keys it already has, defaults fill the gaps,
     * and only then are extra keys pruned and the result saved.
     */
    fun load() {
        val defaults = defaultJson()
        val gson = Gsons.pretty

        // On first run the file is created from the defaults and nothing needs merging.
        if (!file.exists()) {
            FileIO.atomicWriteText(file, gson.toJson(defaults))
            json = defaults
            return
        }

        // An unreadable or malformed file is logged and left as it is, so hand edits are not lost;
        // the defaults are used until it is fixed.
        val existing = runCatching {
            // An empty file makes Gson return null, which the elvis below turns into an empty
            // object that then receives every default. A file whose top level is not an object
            // throws here and takes the error path.
            gson.fromJson(FileIO.safeReadText(file) ?: error("cannot read $file"), JsonObject::class.java)
        }.getOrElse {
            SCobbleBoosters.LOGGER.error("Failed to load messages {}", file.name, it)
            json = defaults
            return
        } ?: JsonObject()

        // Add missing keys
        for ((k, v) in defaults.entrySet()) {
            // A key explicitly set to null counts as missing and gets the default; e.g.
            // "reloaded": null becomes "%prefix% &aReloaded configs.". Gson's JsonObject keeps
            // insertion order, so restored keys are appended after those already in the file.
            if (!existing.has(k) || existing[k].isJsonNull) {
                existing.add(k, v)
            }
        }

        // Remove unknown keys
        if (PRUNE_UNUSED_KEYS) {
            // Keys are copied into a list first because removing from the object while iterating
            // its entrySet would change the set being walked.
            val toRemove = existing.entrySet().map { it.key }.filter { !defaults.has(it) }
            toRemove.forEach { existing.remove(it) }
        }

        // The file is rewritten on every successful load, even when nothing was added or removed,
        // so it always ends up pretty-printed.
        FileIO.atomicWriteText(file, gson.toJson(existing))
        // Assigned only after merging finishes, so readers never see a half-merged object.
        json = existing
    }

    fun reload() = load()

    /**
     * Numbers and booleans are primitives too, so they come back as their string form; arrays,
     * objects and JSON null give null.
     */
    fun raw(key: String): String? =
        if (json.has(key) && json[key].isJsonPrimitive) json[key].asString else null

    fun msg(key: String, vararg args: Pair<String, Any?>): class_5250 {
        // An absent prefix becomes an empty string rather than leaving %prefix% in the text.
        val prefix = raw("prefix") ?: ""

        // A missing key still yields a visible message naming the key instead of throwing.
        var s = raw(key) ?: ("%prefix%&cMissing lang key: &f$key")
        // The prefix goes in before the arguments, so a placeholder inside the prefix text can be
        // filled by an argument, while an argument value containing %prefix% stays literal.
        s = s.replace("%prefix%", prefix)

        // Arguments are applied in the order given, each over the previous result, so a value can
        // create a placeholder for a later pair; e.g. ("a" to "%b%") then ("b" to "x") turns %a%
        // into x. A null value blanks its placeholder.
        for ((k, v) in args) {
            s = s.replace("%$k%", v?.toString() ?: "")
        }

        // Argument values reach CustomColorParser along with the template, so any & codes or tags
        // they contain are processed like the template's own.
        return CustomColorParser.processAllFormats(s)
    }

}
