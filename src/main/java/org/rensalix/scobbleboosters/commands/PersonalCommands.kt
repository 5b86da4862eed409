/*
 * Builds the "personal" command tree and runs its branches, which manage boosters for single
 * players. build assembles the tree, and both give and activate reuse one player/booster subtree
 * from playerBoosterBranch. That subtree's trailing multiplier, time, text and sound arguments
 * come from personalTail and end in handlePersonal. handlePersonal resolves the target profile and
 * checks the booster id, its settings and its data, then either stores the booster through
 * BoosterStorageManager or starts or queues it through BoosterCoordinator. The clear handlers act
 * on personal boosters through BoosterCoordinator, and the remove handlers delete stored copies
 * through BoosterStorageManager; each handler returns 1 when it sends a success message and 0 on
 * any other exit.
 */
package org.rensalix.scobbleboosters.commands

import com.mojang.brigadier.arguments.FloatArgumentType
import com.mojang.brigadier.arguments.FloatArgumentType.getFloat
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.arguments.StringArgumentType.getString
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext

import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2191

import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.booster.BoosterValidator
import org.rensalix.scobbleboosters.data.model.BoosterActivationResult
import org.rensalix.scobbleboosters.data.model.StoredBooster
import org.rensalix.scobbleboosters.manager.BoosterCoordinator
import org.rensalix.scobbleboosters.manager.BoosterStorageManager
import org.rensalix.scobbleboosters.message.MessageManager

/**
 * A stateless singleton: every handler reads its inputs by argument name from the CommandContext,
 * so each name used with getString, getFloat or getSingleProfile must match a name registered in
 * build or its helper branches.
 */
object PersonalCommands {

    /**
     * "clear all" has a literal next to a "booster" argument; Brigadier tries literals first, so a
     * booster id spelled "all" can only be reached as the argument after an "all" literal (the
     * player branch has the same layout), and "clear player ..." shadows an id "player" in the
     * same way.
     */
    fun build(): LiteralArgumentBuilder<class_2168> =
        class_2170.method_9247("personal")
            .then(class_2170.method_9247("give").then(playerBoosterBranch(give = true)))
            .then(class_2170.method_9247("activate").then(playerBoosterBranch(give = false)))
            .then(
                class_2170.method_9247("clear")
                    .then(class_2170.method_9247("all").executes(::clearEverything)
                    .then(class_2170.method_9244(
                        "booster",
                        StringArgumentType.word()
                    )
                        .suggests(CommandSuggestions.boosters)
                        .executes(::clearTypeFromAll)))
                    .then(class_2170.method_9244(
                        "booster",
                        StringArgumentType.word()
                    )
                        .suggests(CommandSuggestions.boosters)
                        .executes(::clearActiveFromAll))
                    .then(
                        class_2170.method_9247("player")
                            .then(
                                class_2170.method_9244(
                                    "player",
                                    class_2191.method_9329()
                                )
                                    .then(
                                        class_2170.method_9247("all").executes(::clearEverythingFromPlayer)
                                            .then(
                                                class_2170.method_9244(
                                                    "booster",
                                                    StringArgumentType.word()
                                                )
                                                    .suggests(CommandSuggestions.boosters)
                                                    .executes(::clearTypeFromPlayer)
                                            )
                                    )
                                    .then(
                                        class_2170.method_9244(
                                            "booster",
                                            StringArgumentType.word()
                                        )
                                            .suggests(CommandSuggestions.boosters)
                                            .executes(::clearActiveFromPlayer)
                                    )
                            )
                    )
            )
            .then(
                class_2170.method_9247("remove")
                    .then(
                        class_2170.method_9247("all")
                            .then(
                                class_2170.method_9244(
                                    "player",
                                    class_2191.method_9329()
                                )
                                    .then(
                                        class_2170.method_9244(
                                            "booster",
                                            StringArgumentType.word()
                                        )
                                            .suggests(CommandSuggestions.boosters)
                                            .executes(::removeAll)
                                    )
                            )
                    )
                    .then(
                        class_2170.method_9244(
                            "player",
                            class_2191.method_9329()
                        )
                            .then(
                                class_2170.method_9244(
                                    "booster",
                                    StringArgumentType.word()
                                )
                                    .suggests(CommandSuggestions.boosters)
                                    .executes(::removeOne)
                            )
                    )
            )

    /**
     * Offers two routes after the player argument. "type <pokemon_type>" fixes the booster id to
     * "type" and carries the pokemon_type word as the booster's data; a plain booster id carries
     * no data. For example, "personal give <player> type fire ..." reaches handlePersonal with
     * forcedType "type" and data "fire". The give flag is captured by the executes lambda, so give
     * and activate build the same arguments and differ only in handlePersonal's last step.
     */
    private fun playerBoosterBranch(give: Boolean) =
        class_2170.method_9244("player", class_2191.method_9329())
            .then(
                class_2170.method_9247("type")
                    .then(
                        class_2170.method_9244(
                            "pokemon_type",
                            StringArgumentType.word()
                        )
                            .suggests(CommandSuggestions.pokemonTypes)
                            .then(personalTail("type", true, give))
                    )
            )
            .then(
                class_2170.method_9244(
                    "booster",
                    StringArgumentType.word()
                )
                    .suggests(CommandSuggestions.boosters)
                    .then(personalTail(null, false, give))
            )

    /**
     * floatArg(1f) sets a minimum of 1.0, so Brigadier rejects a smaller multiplier before any
     * handler runs. The text argument accepts a quoted phrase, and the sound argument is greedy,
     * so it must stay last: it takes the rest of the input, spaces included. pokemon_type is read
     * only when hasData is true, because on the plain booster route that argument does not exist
     * and Brigadier throws when a missing argument is requested.
     */
    private fun personalTail(forcedType: String?, hasData: Boolean, give: Boolean) =
        class_2170.method_9244(
            "multiplier",
            FloatArgumentType.floatArg(1f)
        )
            .then(
                class_2170.method_9244(
                    "time",
                    StringArgumentType.word()
                )
                    .then(
                        class_2170.method_9244(
                            "text",
                            StringArgumentType.string()
                        )
                            .then(
                                class_2170.method_9244(
                                    "sound",
                                    StringArgumentType.greedyString()
                                )
                                    .suggests(CommandSuggestions.sounds)
                                    .executes { context ->
                                        handlePersonal(
                                            context,
                                            forcedType,
                                            if (hasData)
                                                StringArgumentType.getString(context, "pokemon_type")
                                            else
                                                null,
                                            give
                                        )
                                    }
                            )
                    )
            )

    /**
     * Shared end point of the give and activate commands. Checks run in a fixed order: profile and
     * UUID, booster id, registry definition, personal support, required data, duration parsing,
     * then value validation. The first failure sends its own error and returns 0, so nothing is
     * stored or activated unless every check passes.
     */
    private fun handlePersonal(
        context: CommandContext<class_2168>,
        forcedType: String?,
        data: String?,
        give: Boolean
    ): Int {
        val source = context.source
        val profile = CommandUtils.getSingleProfile(context, "player") ?: return 0
        // A resolved profile can still lack a UUID, and both storage and activation are keyed by
        // UUID, so this case stops with an explicit error.
        val playerUuid = profile.id ?: run {
            CommandUtils.error(source, "common.player_uuid_failed")
            return 0
        }

        // On the type route forcedType is set and the "booster" argument is absent, so it must not
        // be read; the give flag is passed through so the validator can treat giving and
        // activating differently.
        val type = CommandUtils.validateBooster(
            source,
            forcedType ?: StringArgumentType.getString(context, "booster"),
            give
        ) ?: return 0

        // A missing definition returns 0 here without any message of its own.
        val definition = BoosterRegistry.get(type) ?: return 0
        val boosterName = MessageManager.boosterName(type)
        if (!definition.supportsPersonal) {
            CommandUtils.error(
                source,
                "common.unsupported_personal",
                "booster" to boosterName
            )
            return 0
        }

        // Boosters that declare a dataArgument need data. On the plain booster route data is
        // always null, so such a booster fails here unless it is reached through the type route.
        if (definition.dataArgument != null && data.isNullOrBlank()) {
            CommandUtils.error(
                source,
                "common.requires_data",
                "booster" to boosterName,
                "argument" to definition.dataArgument
            )
            return 0
        }

        val multiplier = getFloat(
            context,
            "multiplier"
        )
        val durationText = getString(
            context,
            "time"
        )
        // The raw time text is echoed in the error, so the user sees exactly which input could not
        // be parsed.
        val duration = CommandUtils.parseDurationMillis(durationText)
            ?: run {
                CommandUtils.error(source, "common.invalid_duration", "input" to durationText)
                return 0
            }

        val text = getString(
            context,
            "text"
        )
        val sound = getString(
            context,
            "sound"
        )

        // Checks are evaluated in order with short-circuiting, and any failure produces the same
        // generic error, so the message does not say which value was rejected.
        if (!BoosterValidator.validMultiplier(multiplier) || !BoosterValidator.validDuration(duration) || !BoosterValidator.validData(
                type,
                data
            )
        ) {
            CommandUtils.error(source, "common.invalid_booster")
            return 0
        }

        // Giving stores the booster for later use instead of starting it; the stored data is
        // lowercased and trimmed, for example " Fire " is stored as "fire".
        if (give) {
            val result = BoosterStorageManager.give(
                playerUuid,
                StoredBooster(
                    type = type,
                    multiplier = multiplier,
                    durationMillis = duration,
                    text = text,
                    sound = sound,
                    data = data?.lowercase()?.trim()
                )
            )

            // result.amount comes from BoosterStorageManager.give and is reported back in the
            // success message.
            CommandUtils.success(
                source,
                "personal.given",
                "player" to profile.name,
                "booster" to boosterName,
                "multiplier" to CommandUtils.formatMultiplier(multiplier),
                "duration" to CommandUtils.formatDuration(duration),
                "amount" to result.amount
            )
            return 1
        }

        // Activation passes data to createInstance exactly as typed; the source is passed along
        // with the booster values.
        val booster = CommandUtils.createInstance(source, type, multiplier, duration, text, sound, data)

        // The when covers each result case. Activated and Queued count as success, and Queued also
        // reports the booster's position in the player's queue.
        return when (val result = BoosterCoordinator.activatePersonal(playerUuid, booster)) {
            is BoosterActivationResult.Activated -> {
                CommandUtils.success(
                    source,
                    "personal.activated",
                    "player" to profile.name,
                    "booster" to boosterName,
                    "multiplier" to CommandUtils.formatMultiplier(multiplier)
                )
                1
            }

            is BoosterActivationResult.Queued -> {
                CommandUtils.success(
                    source,
                    "personal.queued",
                    "player" to profile.name,
                    "booster" to boosterName,
                    "multiplier" to CommandUtils.formatMultiplier(multiplier),
                    "position" to result.position
                )
                1
            }

            BoosterActivationResult.UnknownBooster -> {
                // This error shows the raw id rather than the display name used by the other
                // messages.
                CommandUtils.error(source, "common.unknown_booster", "booster" to type)
                0
            }

            BoosterActivationResult.UnsupportedScope -> {
                CommandUtils.error(source, "common.unsupported_personal", "booster" to boosterName)
                0
            }

            BoosterActivationResult.InvalidBooster -> {
                CommandUtils.error(source, "common.invalid_booster")
                0
            }
        }
    }

    /**
     * Handles "clear <booster>" and clears that booster id's active personal boosters across all
     * players. It always returns 1 and reports the count even when it is 0, and the id is not
     * checked against the registry first.
     */
    private fun clearActiveFromAll(context: CommandContext<class_2168>): Int {
        val id = getString(context, "booster")
        val amount = BoosterCoordinator.clearPersonalActiveFromAll(id)
        CommandUtils.success(
            context.source,
            "personal.clear_active_all",
            "booster" to MessageManager.boosterName(id),
            "amount" to amount
        )
        return 1
    }

    /**
     * Handles "clear all <booster>", which sits under the "all" literal. It removes that booster
     * id's personal boosters across all players and always reports the returned count.
     */
    private fun clearTypeFromAll(context: CommandContext<class_2168>): Int {
        val id = getString(context, "booster")
        val amount = BoosterCoordinator.clearPersonalTypeFromAll(id)
        CommandUtils.success(
            context.source,
            "personal.clear_type_all",
            "booster" to MessageManager.boosterName(id),
            "amount" to amount
        )
        return 1
    }

    /**
     * Handles a bare "clear all" and reports how many personal boosters were cleared in total,
     * with 0 still reported as a success.
     */
    private fun clearEverything(context: CommandContext<class_2168>): Int {
        val amount = BoosterCoordinator.clearAllPersonal()
        CommandUtils.success(context.source, "personal.clear_all", "amount" to amount)
        return 1
    }

    /**
     * Handles "clear player <player> <booster>" and has three outcomes: nothing was active, the
     * active booster was removed and a queued one took its place, or it was removed with nothing
     * following.
     */
    private fun clearActiveFromPlayer(context: CommandContext<class_2168>): Int {
        val source = context.source
        val profile = CommandUtils.getSingleProfile(context, "player") ?: return 0
        val playerUuid = profile.id ?: run {
            CommandUtils.error(source, "common.player_uuid_failed")
            return 0
        }
        val id = getString(context, "booster")

        // The registry check runs first, so a misspelled id reports an unknown booster instead of
        // a misleading "none active" message.
        if (!BoosterRegistry.exists(id)) {
            CommandUtils.error(source, "common.unknown_booster", "booster" to id)
            return 0
        }

        val result = BoosterCoordinator.clearPersonalActive(playerUuid, id)
        val boosterName = MessageManager.boosterName(id)

        return when {
            // removed is checked before next, because a next booster is only meaningful after
            // something was actually removed.
            result.removed == null -> {
                CommandUtils.error(
                    source,
                    "personal.clear_active_player_none",
                    "player" to profile.name,
                    "booster" to boosterName
                )
                0
            }

            // The message reports the multiplier of the booster that now follows, not the one that
            // was cleared.
            result.next != null -> {
                CommandUtils.success(
                    source,
                    "personal.clear_active_player_next",
                    "player" to profile.name,
                    "booster" to boosterName,
                    "multiplier" to CommandUtils.formatMultiplier(result.next.multiplier)
                )
                1
            }

            else -> {
                CommandUtils.success(
                    source,
                    "personal.clear_active_player",
                    "player" to profile.name,
                    "booster" to boosterName
                )
                1
            }
        }
    }

    /**
     * Handles "clear player <player> all <booster>", clearing every personal booster of that id
     * for one player; a count of 0 or less is reported as an error, unlike clearTypeFromAll.
     */
    private fun clearTypeFromPlayer(context: CommandContext<class_2168>): Int {
        val source = context.source
        val profile = CommandUtils.getSingleProfile(context, "player") ?: return 0
        val playerUuid = profile.id ?: run {
            CommandUtils.error(source, "common.player_uuid_failed")
            return 0
        }
        val id = getString(context, "booster")

        if (!BoosterRegistry.exists(id)) {
            CommandUtils.error(source, "common.unknown_booster", "booster" to id)
            return 0
        }

        val amount = BoosterCoordinator.clearPersonalType(playerUuid, id)
        val boosterName = MessageManager.boosterName(id)

        if (amount <= 0) {
            CommandUtils.error(
                source,
                "personal.clear_type_player_none",
                "player" to profile.name,
                "booster" to boosterName
            )
            return 0
        }

        CommandUtils.success(
            source,
            "personal.clear_type_player",
            "player" to profile.name,
            "booster" to boosterName,
            "amount" to amount
        )
        return 1
    }

    /**
     * Handles "clear player <player> all" and clears all of the player's personal boosters; a
     * count of 0 or less turns into the "none" error and returns 0.
     */
    private fun clearEverythingFromPlayer(context: CommandContext<class_2168>): Int {
        val source = context.source
        val profile = CommandUtils.getSingleProfile(context, "player") ?: return 0
        val playerUuid = profile.id ?: run {
            CommandUtils.error(source, "common.player_uuid_failed")
            return 0
        }

        val amount = BoosterCoordinator.clearPersonalPlayer(playerUuid)

        if (amount <= 0) {
            CommandUtils.error(
                source,
                "personal.clear_player_none",
                "player" to profile.name
            )
            return 0
        }

        CommandUtils.success(
            source,
            "personal.clear_player",
            "player" to profile.name,
            "amount" to amount
        )
        return 1
    }

    /**
     * Handles "remove <player> <booster>" and deletes one stored copy. A missing UUID returns 0
     * with no message, and an unknown id is not checked against the registry, so it ends in the
     * storage_not_found error.
     */
    private fun removeOne(context: CommandContext<class_2168>): Int {
        val source = context.source
        val profile = CommandUtils.getSingleProfile(
            context,
            "player"
        ) ?: return 0
        val playerUuid = profile.id ?: return 0
        val id = getString(context, "booster")
        val removed = BoosterStorageManager.removeOne(playerUuid, id)

        if (removed == null) {
            CommandUtils.error(source, "personal.storage_not_found", "player" to profile.name, "booster" to MessageManager.boosterName(id))
            return 0
        }

        CommandUtils.success(source, "personal.storage_removed_one", "player" to profile.name, "booster" to MessageManager.boosterName(id))
        return 1
    }

    /**
     * Handles "remove all <player> <booster>" and deletes every stored copy of that id for the
     * player. It always returns 1 and reports the removed count, even when it is 0.
     */
    private fun removeAll(context: CommandContext<class_2168>): Int {
        val source = context.source
        val profile = CommandUtils.getSingleProfile(
            context,
            "player"
        ) ?: return 0
        val playerUuid = profile.id ?: return 0
        val id = getString(context, "booster")
        val removed = BoosterStorageManager.removeAll(playerUuid, id)

        CommandUtils.success(source, "personal.storage_removed_all", "player" to profile.name, "booster" to MessageManager.boosterName(id), "amount" to removed)
        return 1
    }
}
