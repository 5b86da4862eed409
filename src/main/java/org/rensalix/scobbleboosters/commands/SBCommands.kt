/*
 * Registers the "sb" root command, gated by CommandPermissions::admin, with the global, personal,
 * debug and reload subtrees attached beneath it.
 */
package org.rensalix.scobbleboosters.commands

import com.mojang.brigadier.CommandDispatcher
import net.minecraft.class_2168
import net.minecraft.class_2170

object SBCommands {
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        val root = class_2170.method_9247("sb")

        // The requirement sits on the root, so every child branch is gated by the same admin
        // check.
        dispatcher.register(
            root.requires(CommandPermissions::admin)
                .then(GlobalCommands.build())
                .then(PersonalCommands.build())
                .then(DebugCommands.build())
                .then(ReloadCommands.build())
        )
    }
}
