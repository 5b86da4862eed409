/*
 * Builds the "debug on" and "debug off" subtree and returns the builder for a caller to attach.
 * The subtree sets no permission requirement of its own. With no argument, each branch toggles
 * debug for every booster through DebugManager. With a booster argument, it checks the id against
 * the registry, toggles only that booster and replies with its display name.
 */
package org.rensalix.scobbleboosters.commands

import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import net.minecraft.class_2168
import net.minecraft.class_2170
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.debug.DebugManager
import org.rensalix.scobbleboosters.message.MessageManager

object DebugCommands {
    fun build(): LiteralArgumentBuilder<class_2168> {
        return class_2170.method_9247("debug")
            .then(
                class_2170.method_9247("on")
                    .executes { enableAll(it) }
                    .then(
                        class_2170.method_9244("booster", StringArgumentType.word())
                            .suggests(CommandSuggestions.boosters)
                            .executes { enableBooster(it) }
                    )
            )
            .then(
                class_2170.method_9247("off")
                    .executes { disableAll(it) }
                    .then(
                        class_2170.method_9244("booster", StringArgumentType.word())
                            .suggests(CommandSuggestions.boosters)
                            .executes { disableBooster(it) }
                    )
            )
    }

    private fun enableAll(context: CommandContext<class_2168>): Int {
        // No result from DebugManager is checked, so the command always replies with success and
        // returns 1.
        DebugManager.enableAll()
        CommandUtils.success(context.source, "debug.enabled_all")
        return 1
    }

    private fun disableAll(context: CommandContext<class_2168>): Int {
        DebugManager.disableAll()
        CommandUtils.success(context.source, "debug.disabled_all")
        return 1
    }

    /**
     * Unlike validateBooster, disabled boosters are still accepted, so debug can target any
     * registered id.
     */
    private fun enableBooster(context: CommandContext<class_2168>): Int {
        // The id is checked and passed on exactly as typed, without the lowercasing and trimming
        // that validateBooster applies.
        val type = StringArgumentType.getString(context, "booster")
        if (!BoosterRegistry.exists(type)) {
            CommandUtils.error(context.source, "common.unknown_booster", "booster" to type)
            return 0
        }
        // Returns 1 for a known id and 0 when the id is unknown, so the result of the command
        // reflects whether the id was known.
        DebugManager.enable(type)
        CommandUtils.success(context.source, "debug.enabled_type", "booster" to MessageManager.boosterName(type))
        return 1
    }

    private fun disableBooster(context: CommandContext<class_2168>): Int {
        val type = StringArgumentType.getString(context, "booster")
        // This is the same check as in enableBooster: an unknown id returns 0 and leaves
        // DebugManager untouched.
        if (!BoosterRegistry.exists(type)) {
            CommandUtils.error(context.source, "common.unknown_booster", "booster" to type)
            return 0
        }
        DebugManager.disable(type)
        CommandUtils.success(context.source, "debug.disabled_type", "booster" to MessageManager.boosterName(type))
        return 1
    }
}
