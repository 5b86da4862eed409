/*
 * Registers the "booster bag" command, which opens the booster bag GUI for the calling player.
 * Only sources that pass CommandPermissions.boosterBag can see or run it.
 */
package org.rensalix.scobbleboosters.commands

import com.mojang.brigadier.CommandDispatcher
import net.minecraft.class_2168
import net.minecraft.class_2170
import org.rensalix.scobbleboosters.gui.storage.BoosterBagGui

object BoosterCommands {
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        dispatcher.register(
            class_2170.method_9247("booster")
                .then(
                    class_2170.method_9247("bag")
                        .requires { CommandPermissions.boosterBag(it) }
                        .executes { context ->
                            val player = context.source.method_44023() ?: return@executes 0
                            BoosterBagGui.open(player)
                            1
                        }
                )
        )
    }
}
