/*
 * Holds chat message templates read from a JSON file in the loader's config directory, with
 * built-in defaults, and turns a key plus named placeholders into chat output. Text moves from
 * render to text to send or error. render looks up the template, fills in %prefix% and each %name%
 * token, and hands the string to PlaceholderTextApiBridge together with an optional player. text
 * turns that string into a component with CustomColorParser. boosterName, stateName and scopeName
 * produce label strings that callers can pass in as placeholder values. The only shared state is
 * the volatile config, which load replaces as a whole.
 */
package org.rensalix.scobbleboosters.message

import java.nio.file.Path
import java.util.Locale
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2168
import net.minecraft.class_3222
import net.minecraft.class_5250
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.config.JsonConfigIO
import org.rensalix.scobbleboosters.config.model.MessageConfig
import org.rensalix.scobbleboosters.data.model.BoosterScope
import org.rensalix.scobbleboosters.data.model.BoosterState
import org.rensalix.scobbleboosters.utils.CustomColorParser
import org.rensalix.scobbleboosters.utils.PlaceholderTextApiBridge

object MessageManager {

    /**
     * Resolves to the scobbleboosters folder inside the loader's config directory. Every load
     * reads this same path.
     */
    private val file: Path = FabricLoader.getInstance().configDir
        .resolve("scobbleboosters")
        .resolve("message.json")

    /**
     * Volatile makes a config swapped in by reload on one thread visible to threads that render
     * messages. It starts as the defaults, so render works even before load has run.
     */
    @Volatile
    private var config: MessageConfig = defaultConfig()

    fun load() {
        // Whatever JsonConfigIO returns replaces the config reference in one assignment. Each call
        // builds a fresh defaults instance, so the fallback object is never shared between loads.
        config = JsonConfigIO.load(
            file = file,
            defaults = defaultConfig(),
            clazz = MessageConfig::class.java
        )
    }

    /**
     * Reloading means loading again. Nothing else is reset.
     */
    fun reload() {
        load()
    }

    fun render(
        key: String,
        player: class_3222? = null,
        vararg placeholders: Pair<String, Any?>
    ): String {
        // An unknown key returns a visible placeholder instead of throwing. For example, key "foo"
        // gives "&cMissing message: &ffoo". That text contains no %prefix% token.
        val template = config.messages[key] ?: "&cMissing message: &f$key"

        // The prefix is filled in before the caller's placeholders. Any %name% tokens inside the
        // prefix text are therefore still replaced by the loop below.
        var result = template.replace(
            "%prefix%",
            config.prefix
        )

        // Pairs are applied in argument order, and each one replaces every occurrence of its
        // token. A null value becomes an empty string. If a name appears twice, the first pair
        // wins, because its token is already gone when the second pair runs. Example: ("booster",
        // "Shiny") then ("multiplier", 2.0) turns "%booster% %multiplier%x" into "Shiny 2.0x".
        for ((name, value) in placeholders) {
            result = result.replace(
                "%$name%",
                value?.toString().orEmpty()
            )
        }

        // This pass runs only after all of this object's own tokens are filled in. The player may
        // be null.
        return PlaceholderTextApiBridge.parse(
            input = result,
            player = player
        )
    }

    fun text(
        key: String,
        player: class_3222? = null,
        vararg placeholders: Pair<String, Any?>
    ): class_5250 {
        // Uses the same lookup and substitution as render, then builds the component from the
        // finished string.
        return CustomColorParser.processAllFormats(
            render(
                key = key,
                player = player,
                *placeholders
            )
        )
    }

    fun send(
        source: class_2168,
        key: String,
        vararg placeholders: Pair<String, Any?>
    ) {
        // The component is built inside the lambda passed to the source, not before the call. The
        // source's method_44023 result becomes the player for placeholder parsing.
        source.method_9226(
            { text(key, source.method_44023(), *placeholders) },
            false
        )
    }

    fun error(
        source: class_2168,
        key: String,
        vararg placeholders: Pair<String, Any?>
    ) {
        // Unlike send, the error component is built before the call and passed in directly.
        source.method_9213(
            text(key, source.method_44023(), *placeholders)
        )
    }

    fun send(
        player: class_3222,
        key: String,
        vararg placeholders: Pair<String, Any?>
    ) {
        // This overload uses the receiving player as the placeholder context.
        player.method_7353(
            text(key, player, *placeholders),
            false
        )
    }

    fun boosterName(
        typeId: String
    ): String {
        // The id is lowercased and then trimmed, so " Shiny " becomes "shiny". All three lookups
        // below use this normalized id.
        val normalized = typeId
            .lowercase(Locale.ROOT)
            .trim()

        // A message entry named "booster.<id>" overrides the name. For example, "booster.shiny"
        // maps to "Shiny" by default. The override is returned raw, without render, so %prefix%
        // and other tokens in it are not replaced.
        val override = config.messages["booster.$normalized"]

        if (override != null) {
            return override
        }

        // If there is no override, the registry's display name is used. If the registry has no
        // entry, the normalized id is used, so an unknown "Foo" comes back as "foo".
        return BoosterRegistry.get(normalized)?.displayName ?: normalized
    }

    fun stateName(
        state: BoosterState
    ): String {
        // Each state maps to its own message key. The when must stay exhaustive, so a new
        // BoosterState needs a branch here.
        val key = when (state) {
            BoosterState.ACTIVE -> "state.active"
            BoosterState.PAUSED_MANUAL -> "state.paused_manual"
            BoosterState.PAUSED_GLOBAL -> "state.paused_global"
            BoosterState.PAUSED_MANUAL_AND_GLOBAL -> "state.paused_manual_global"
            BoosterState.INACTIVE -> "state.inactive"
        }

        // render runs with no player. The result still contains & color codes because it is never
        // turned into a component, which suits splicing it into a %state% placeholder.
        return render(key)
    }

    fun scopeName(
        scope: BoosterScope
    ): String {
        // Each scope maps to a "scope.*" key. This when is also exhaustive over BoosterScope.
        val key = when (scope) {
            BoosterScope.GLOBAL -> "scope.global"
            BoosterScope.PERSONAL -> "scope.personal"
        }

        // Like stateName, this returns a plain string that still contains color codes.
        return render(key)
    }

    /**
     * A new instance is built on every call. linkedMapOf keeps the keys in the order written here.
     * Full messages start with %prefix%. Fragments such as the state.*, scope.*, booster.*,
     * bossbar.queue and global.info_queue entries do not, because they are inserted into other
     * text.
     */
    private fun defaultConfig(): MessageConfig {
        return MessageConfig(
            prefix = "&8[<gradient:#FF8A00:#FFD166>Boosters</gradient>&8] &8\u00bb &r",
            messages = linkedMapOf(
                "common.unknown_booster" to
                        "%prefix%&cUnknown booster: &f%booster%&c.",

                "common.booster_disabled" to
                        "%prefix%&cBooster &f%booster% &cis currently disabled.",

                "common.booster_not_storable" to
                        "%prefix%&cBooster &f%booster% &ccannot be stored.",

                "common.exactly_one_player" to
                        "%prefix%&cYou must specify exactly one player.",

                "common.player_uuid_failed" to
                        "%prefix%&cCould not resolve player UUID.",

                "common.requires_data" to
                        "%prefix%&cBooster &f%booster% &crequires &f<%argument%>&c.",

                "common.invalid_duration" to
                        "%prefix%&cInvalid duration &f%input%&c. Example: &f30m, 1h, 1h30m&c.",

                "common.invalid_booster" to
                        "%prefix%&cInvalid booster multiplier, duration or data.",

                "common.unsupported_global" to
                        "%prefix%&cBooster &f%booster% &cdoes not support global activation.",

                "common.unsupported_personal" to
                        "%prefix%&cBooster &f%booster% &cdoes not support personal activation.",

                "global.activated" to
                        "%prefix%&aGlobal &f%booster% &a%multiplier%x activated for &f%duration%&a.",

                "global.queued" to
                        "%prefix%&eGlobal &f%booster% &e%multiplier%x added to queue at position &f%position%&e.",

                "global.paused" to
                        "%prefix%&eGlobal &f%booster% &ebooster paused.",

                "global.already_paused" to
                        "%prefix%&cGlobal &f%booster% &cis already paused.",

                "global.not_found" to
                        "%prefix%&cNo active Global &f%booster% &cbooster.",

                "global.resumed" to
                        "%prefix%&aGlobal &f%booster% &abooster resumed.",

                "global.already_running" to
                        "%prefix%&cGlobal &f%booster% &cis already running.",

                "global.clear_active_next" to
                        "%prefix%&aCleared active Global &f%booster%&a. Next &f%multiplier%x &abooster activated.",

                "global.clear_active" to
                        "%prefix%&aCleared active Global &f%booster% &abooster.",

                "global.clear_type" to
                        "%prefix%&aRemoved &f%amount% &aGlobal &f%booster% &abooster(s), including queue.",

                "global.clear_all" to
                        "%prefix%&aRemoved &f%amount% &aGlobal booster(s).",

                "global.info_empty" to
                        "%prefix%&cNo Global &f%booster% &cbooster is active or queued.",

                "global.info_header" to
                        "%prefix%&6Global &f%booster% &8| &7State: %state% &8| &7Active: &f%multiplier%x" +
                        " &8| &7Remaining: &f%remaining% &8| &7Queue: &f%queue%",

                "global.info_queue" to
                        "&8  #%position% &f%multiplier%x &8| &7%remaining%%data_suffix%",

                "personal.given" to
                        "%prefix%&aGave &f%player% %booster% %multiplier%x &afor &f%duration%&a." +
                        " Stored amount: &f%amount%&a.",

                "personal.activated" to
                        "%prefix%&aPersonal &f%booster% %multiplier%x &aactivated for &f%player%&a.",

                "personal.queued" to
                        "%prefix%&ePersonal &f%booster% %multiplier%x &equeued for &f%player% &eat position &f%position%&e.",

                "personal.clear_active_all" to
                        "%prefix%&aCleared active Personal &f%booster% &abooster from &f%amount% &aplayer(s).",

                "personal.clear_type_all" to
                        "%prefix%&aRemoved &f%amount% &aPersonal &f%booster% &abooster(s), including queues.",

                "personal.clear_all" to
                        "%prefix%&aRemoved &f%amount% &aPersonal booster(s).",

                "personal.clear_active_player" to
                        "%prefix%&aCleared active Personal &f%booster% &abooster from &f%player%&a.",

                "personal.clear_active_player_next" to
                        "%prefix%&aCleared active Personal &f%booster% &abooster from &f%player%&a." +
                        " Next &f%multiplier%x &abooster activated.",

                "personal.clear_active_player_none" to
                        "%prefix%&c%player% has no active Personal &f%booster% &cbooster.",

                "personal.clear_type_player" to
                        "%prefix%&aRemoved &f%amount% &aPersonal &f%booster% &abooster(s), including queue, from &f%player%&a.",

                "personal.clear_type_player_none" to
                        "%prefix%&c%player% has no Personal &f%booster% &cboosters active or queued.",

                "personal.clear_player" to
                        "%prefix%&aRemoved &f%amount% &aPersonal booster(s), including queues, from &f%player%&a.",

                "personal.clear_player_none" to
                        "%prefix%&c%player% has no Personal boosters active or queued.",

                "personal.storage_not_found" to
                        "%prefix%&c%player% has no stored &f%booster% &cbooster.",

                "personal.storage_removed_one" to
                        "%prefix%&aRemoved one stored &f%booster% &abooster from &f%player%&a.",

                "personal.storage_removed_all" to
                        "%prefix%&aRemoved &f%amount% &astored &f%booster% &abooster(s) from &f%player%&a.",

                "debug.enabled_all" to
                        "%prefix%&aDebug enabled for all boosters.",

                "debug.disabled_all" to
                        "%prefix%&eDebug disabled.",

                "debug.enabled_type" to
                        "%prefix%&aDebug enabled for &f%booster%&a.",

                "debug.disabled_type" to
                        "%prefix%&eDebug disabled for &f%booster%&e.",

                "debug.output" to
                        "&8[&6sCobbleBoosters Debug&8][&e%type%&8] &7%message%",

                "reload.success" to
                        "%prefix%&aConfigs reloaded successfully.",

                "reload.failed" to
                        "%prefix%&cFailed to reload configs. Check console.",

                "bag.activated" to
                        "%prefix%&a%booster% &f%multiplier%x &aactivated.",

                "bag.queued" to
                        "%prefix%&e%booster% &f%multiplier%x &equeued at position &f%position%&e.",

                "bag.disabled" to
                        "%prefix%&cThis booster is currently disabled.",

                "bag.unsupported" to
                        "%prefix%&cThis booster cannot be activated from storage.",

                "state.active" to
                        "&aActive",

                "state.paused_manual" to
                        "&ePaused manually",

                "state.paused_global" to
                        "&6Paused by Global",

                "state.paused_manual_global" to
                        "&6Paused by Global &7+ &eManual",

                "state.inactive" to
                        "&7Inactive",

                "state.disabled" to
                        "&cDisabled by config",

                "scope.global" to
                        "Global",

                "scope.personal" to
                        "Personal",

                "bossbar.queue" to
                        " &8| &6Queue: &e%queue%",

                "booster.shiny" to
                        "Shiny",

                "booster.alpha" to
                        "Alpha",

                "booster.catch" to
                        "Catch",

                "booster.experience" to
                        "Experience",

                "booster.bucket" to
                        "Bucket",

                "booster.bait" to
                        "Bait",

                "booster.fishing" to
                        "Fishing",

                "booster.snack" to
                        "Snack",

                "booster.iv" to
                        "IV",

                "booster.type" to
                        "Type",

                "booster.hiddenability" to
                        "Hidden Ability"
            )
        )
    }
}
