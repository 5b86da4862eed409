/*
 * Builds the server-wide "global" command tree and turns each subcommand into one call on
 * BoosterCoordinator or GlobalBoosterManager. The call's result becomes a chat message through
 * CommandUtils and a Brigadier return code: 1 on success, 0 on failure. Activation runs through
 * activationTail, which collects the arguments, and then activate, which validates the type,
 * scope, data and duration before building an instance and handing it to the coordinator. The
 * other subcommands pass the raw booster word straight to the coordinator and map each result case
 * to its own message key.
 */
package org.rensalix.scobbleboosters.commands

import com.mojang.brigadier.arguments.FloatArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext

import net.minecraft.class_2168
import net.minecraft.class_2170

import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.data.model.BoosterActivationResult
import org.rensalix.scobbleboosters.data.model.BoosterControlResult
import org.rensalix.scobbleboosters.manager.BoosterCoordinator
import org.rensalix.scobbleboosters.manager.GlobalBoosterManager
import org.rensalix.scobbleboosters.message.MessageManager

/**
 * Server-wide booster commands.
 *
 * Each global booster type has one active booster and a queue of waiting ones.
 * Activation, pause/resume, clearing and info all live here; messages are
 * resolved through [MessageManager].
 */
object GlobalCommands {

    /**
     * Nodes made from string names are fixed words and nodes with an argument type read input.
     * "activate type <pokemon_type> ..." pins the booster key to "type" and stores the chosen
     * Pokémon type as data, while "activate <booster> ..." reads the key from input and sends no
     * data. Under "clear", a bare "all" runs clearEverything, "all <booster>" runs clearType and
     * "<booster>" runs clearActive.
     */
    fun build(): LiteralArgumentBuilder<class_2168> =
        class_2170.method_9247("global")
            .then(
                class_2170.method_9247("activate")
                    .then(
                        class_2170.method_9247("type").then(
                            class_2170.method_9244("pokemon_type", StringArgumentType.word())
                                .suggests(CommandSuggestions.pokemonTypes)
                                .then(activationTail("type", hasData = true))
                        )
                    )
                    .then(
                        class_2170.method_9244("booster", StringArgumentType.word())
                            .suggests(CommandSuggestions.boosters)
                            .then(activationTail(forcedType = null, hasData = false))
                    )
            )
            .then(
                class_2170.method_9247("stop").then(
                    class_2170.method_9244("booster", StringArgumentType.word())
                        .suggests(CommandSuggestions.boosters)
                        .executes(::stop)
                )
            )
            .then(
                class_2170.method_9247("start").then(
                    class_2170.method_9244("booster", StringArgumentType.word())
                        .suggests(CommandSuggestions.boosters)
                        .executes(::start)
                )
            )
            .then(
                class_2170.method_9247("clear")
                    .then(
                        class_2170.method_9247("all").then(
                            class_2170.method_9244("booster", StringArgumentType.word())
                                .suggests(CommandSuggestions.boosters)
                                .executes(::clearType)
                        ).executes(::clearEverything)
                    )
                    .then(
                        class_2170.method_9244("booster", StringArgumentType.word())
                            .suggests(CommandSuggestions.boosters)
                            .executes(::clearActive)
                    )
            )
            .then(
                class_2170.method_9247("info").then(
                    class_2170.method_9244("booster", StringArgumentType.word())
                        .suggests(CommandSuggestions.boosters)
                        .executes(::info)
                )
            )
    
    /**
     * Shared tail of both activate branches, ending in a single executes on the sound node, so
     * multiplier, time, text and sound are all required. floatArg(1.0f) makes the parser reject
     * multipliers below 1.0. "time" is one word that activate parses itself, "text" may be a
     * quoted phrase, and "sound" is greedy, so it takes the rest of the line and must stay last.
     * pokemon_type is only read when hasData is true, because that argument exists only in the
     * "type" branch, and reading an argument missing from the context throws.
     */
    private fun activationTail(forcedType: String?, hasData: Boolean): RequiredArgumentBuilder<class_2168, Float> =
        class_2170.method_9244("multiplier", FloatArgumentType.floatArg(1.0f))
            .then(
                class_2170.method_9244("time", StringArgumentType.word())
                    .then(
                        class_2170.method_9244("text", StringArgumentType.string())
                            .then(
                                class_2170.method_9244("sound", StringArgumentType.greedyString())
                                    .suggests(CommandSuggestions.sounds)
                                    .executes { ctx ->
                                        activate(
                                            source = ctx.source,
                                            rawType = forcedType ?: StringArgumentType.getString(ctx, "booster"),
                                            multiplier = FloatArgumentType.getFloat(ctx, "multiplier"),
                                            rawDuration = StringArgumentType.getString(ctx, "time"),
                                            text = StringArgumentType.getString(ctx, "text"),
                                            sound = StringArgumentType.getString(ctx, "sound"),
                                            data = if (hasData) StringArgumentType.getString(ctx, "pokemon_type") else null
                                        )
                                    }
                            )
                    )
            )
    
    /**
     * Validates, builds and hands a booster to [BoosterCoordinator] which either
     * activates it immediately or queues it behind the active booster.
     */
    private fun activate(
        source: class_2168,
        rawType: String,
        multiplier: Float,
        rawDuration: String,
        text: String,
        sound: String,
        data: String?
    ): Int {
        // From here on the value returned by validateBooster is used, not rawType. A null ends the
        // command with 0.
        val type = CommandUtils.validateBooster(source, rawType) ?: return 0
        // A type with no registry definition also returns 0, and this method sends no message for
        // it.
        val definition = BoosterRegistry.get(type) ?: return 0
        val typeName = MessageManager.boosterName(type)
        // Scope is checked here so the user gets a specific message before any instance is built;
        // the coordinator can still report UnsupportedScope later.
        if (!definition.supportsGlobal) {
            CommandUtils.error(source, "common.unsupported_global", "booster" to typeName)
            return 0
        }
        // Blank data counts as missing. The plain "activate <booster>" branch always passes null,
        // so a booster that declares a dataArgument can only be activated through a branch that
        // supplies data.
        if (definition.dataArgument != null && data.isNullOrBlank()) {
            CommandUtils.error(
                source,
                "common.requires_data",
                "booster" to typeName,
                "argument" to definition.dataArgument
            )
            return 0
        }
        // A null from the parser means the time word was unreadable, and the message echoes the
        // raw input back.
        val duration = CommandUtils.parseDurationMillis(rawDuration)
        if (duration == null) {
            CommandUtils.error(source, "common.invalid_duration", "input" to rawDuration)
            return 0
        }
        
        // The instance carries the source as well as every argument, so what is stored reflects
        // who ran the command.
        val instance = CommandUtils.createInstance(
            source,
            type,
            multiplier,
            duration,
            text,
            sound,
            data
        )
        
        // The when covers every result case. Activated and Queued both return 1 but send different
        // keys, and only Queued reports the queue position. UnknownBooster reports the validated
        // key rather than the display name.
        return when (val result = BoosterCoordinator.activateGlobal(instance)) {
            is BoosterActivationResult.Activated -> {
                CommandUtils.success(
                    source, "global.activated",
                    "booster" to typeName,
                    "multiplier" to CommandUtils.formatMultiplier(multiplier),
                    "duration" to CommandUtils.formatDuration(duration)
                )
                1
            }
            
            is BoosterActivationResult.Queued -> {
                CommandUtils.success(
                    source, "global.queued",
                    "booster" to typeName,
                    "multiplier" to CommandUtils.formatMultiplier(multiplier),
                    "position" to result.position
                )
                1
            }
            
            BoosterActivationResult.UnknownBooster -> {
                CommandUtils.error(source, "common.unknown_booster", "booster" to type)
                0
            }
            
            BoosterActivationResult.UnsupportedScope -> {
                CommandUtils.error(source, "common.unsupported_global", "booster" to typeName)
                0
            }
            
            BoosterActivationResult.InvalidBooster -> {
                CommandUtils.error(source, "common.invalid_booster")
                0
            }
        }
    }
    
    /** Pauses the global booster of the given type. */
    private fun stop(context: CommandContext<class_2168>): Int {
        val source = context.source
        // The word is not checked through validateBooster here; an unknown key comes back from the
        // coordinator as UNKNOWN_BOOSTER. The display name is looked up before it is known whether
        // the key is valid.
        val rawType = StringArgumentType.getString(context, "booster")
        val typeName = MessageManager.boosterName(rawType)
        
        // The when lists every BoosterControlResult value, so adding a value to that enum forces
        // this mapping to be updated.
        return when (BoosterCoordinator.stopGlobal(rawType)) {
            BoosterControlResult.SUCCESS -> {
                CommandUtils.success(source, "global.paused", "booster" to typeName)
                1
            }
            
            BoosterControlResult.ALREADY_PAUSED -> {
                CommandUtils.error(source, "global.already_paused", "booster" to typeName)
                0
            }
            
            BoosterControlResult.NOT_FOUND -> {
                CommandUtils.error(source, "global.not_found", "booster" to typeName)
                0
            }
            
            BoosterControlResult.UNKNOWN_BOOSTER -> {
                CommandUtils.error(source, "common.unknown_booster", "booster" to rawType)
                0
            }
            
            BoosterControlResult.UNSUPPORTED_SCOPE -> {
                CommandUtils.error(source, "common.unsupported_global", "booster" to typeName)
                0
            }
            
            // Stopping returns 0 for ALREADY_RUNNING without sending any message.
            BoosterControlResult.ALREADY_RUNNING -> 0
        }
    }
    
    /** Resumes a paused global booster. */
    private fun start(context: CommandContext<class_2168>): Int {
        val source = context.source
        val rawType = StringArgumentType.getString(context, "booster")
        val typeName = MessageManager.boosterName(rawType)
        
        // Mirrors stop. Here ALREADY_PAUSED is the case that returns 0 silently, and
        // ALREADY_RUNNING is reported as an error.
        return when (BoosterCoordinator.startGlobal(rawType)) {
            BoosterControlResult.SUCCESS -> {
                CommandUtils.success(source, "global.resumed", "booster" to typeName)
                1
            }
            
            BoosterControlResult.ALREADY_PAUSED -> 0
            
            BoosterControlResult.NOT_FOUND -> {
                CommandUtils.error(source, "global.not_found", "booster" to typeName)
                0
            }
            
            BoosterControlResult.UNKNOWN_BOOSTER -> {
                CommandUtils.error(source, "common.unknown_booster", "booster" to rawType)
                0
            }
            
            BoosterControlResult.UNSUPPORTED_SCOPE -> {
                CommandUtils.error(source, "common.unsupported_global", "booster" to typeName)
                0
            }
            
            BoosterControlResult.ALREADY_RUNNING -> {
                CommandUtils.error(source, "global.already_running", "booster" to typeName)
                0
            }
        }
    }
    
    /** Clears the active booster of the type and reports the next queued one, if any. */
    private fun clearActive(context: CommandContext<class_2168>): Int {
        // Like stop, this takes the raw word and does no validation of its own.
        val source = context.source
        val rawType = StringArgumentType.getString(context, "booster")
        val typeName = MessageManager.boosterName(rawType)
        val result = BoosterCoordinator.clearGlobalActive(rawType)
        // A null removed value means there was no active booster to clear, whether or not the key
        // names a real booster.
        if (result.removed == null) {
            CommandUtils.error(source, "global.not_found", "booster" to typeName)
            return 0
        }
        // Copying next into a local val lets Kotlin smart-cast it to non-null. Only its multiplier
        // is shown in the follow-up message.
        val next = result.next
        if (next != null) {
            CommandUtils.success(
                source, "global.clear_active_next",
                "booster" to typeName,
                "multiplier" to CommandUtils.formatMultiplier(next.multiplier)
            )
        } else {
            CommandUtils.success(source, "global.clear_active", "booster" to typeName)
        }
        return 1
    }
    
    /** Clears every global booster of the given type. */
    private fun clearType(context: CommandContext<class_2168>): Int {
        val source = context.source
        val rawType = StringArgumentType.getString(context, "booster")
        // The count is reported as-is and the command returns 1 even when it is zero. The key is
        // not validated first.
        val removed = BoosterCoordinator.clearGlobalType(rawType)
        CommandUtils.success(
            source, "global.clear_type",
            "amount" to removed,
            "booster" to MessageManager.boosterName(rawType)
        )
        return 1
    }
    
    /**
     * Clears every global booster of every type in one call and reports the total removed count;
     * it always returns 1.
     */
    private fun clearEverything(context: CommandContext<class_2168>): Int {
        val removed = BoosterCoordinator.clearAllGlobal()
        CommandUtils.success(context.source, "global.clear_all", "amount" to removed)
        return 1
    }
    
    /** Reports the active booster and the full queue in order. */
    private fun info(context: CommandContext<class_2168>): Int {
        val source = context.source
        val rawType = StringArgumentType.getString(context, "booster")
        val typeName = MessageManager.boosterName(rawType)
        // The runtime is looked up directly on GlobalBoosterManager rather than through the
        // coordinator.
        val runtime = GlobalBoosterManager.getRuntime(rawType)
        val active = runtime?.active
        // Info needs an active booster. If the runtime is missing or has no active booster, the
        // command answers with the empty message and returns 0, whatever its queue holds.
        if (runtime == null || active == null) {
            CommandUtils.error(source, "global.info_empty", "booster" to typeName)
            return 0
        }
        // Every remaining time in the header and the queue lines is computed from this single
        // timestamp, so all of them are measured against the same instant.
        val now = System.currentTimeMillis()
        CommandUtils.success(
            source, "global.info_header",
            "booster" to typeName,
            "state" to MessageManager.stateName(runtime.state()),
            "multiplier" to CommandUtils.formatMultiplier(active.multiplier),
            "remaining" to CommandUtils.formatDuration(active.remaining(now)),
            "queue" to runtime.queueSize()
        )
        // Positions are shown 1-based, so the head of the queue prints as position 1 and the third
        // entry as 3. A formatted separator and the data value are appended only when the
        // instance's data is non-blank; otherwise the suffix is empty.
        runtime.queue.forEachIndexed { index, instance ->
            val data = instance.data
            val suffix = if (data.isNullOrBlank()) "" else " &8| &b" + data
            CommandUtils.success(
                source, "global.info_queue",
                "position" to (index + 1),
                "multiplier" to CommandUtils.formatMultiplier(instance.multiplier),
                "remaining" to CommandUtils.formatDuration(instance.remaining(now)),
                "data_suffix" to suffix
            )
        }
        // Returns 1 once the header and every queue line have been sent, including when the queue
        // is empty.
        return 1
    }
}
