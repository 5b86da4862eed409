/*
 * Reloads every configuration source from a "reload" subcommand node and then brings runtime state
 * back in line with the new values. The handler calls each config manager's reload in a fixed
 * sequence. It then syncs personal boosters against global ones and rebuilds boss bars, with both
 * steps using one shared timestamp. Any exception is logged and reported to the command source.
 * The command returns 1 on success and 0 on failure.
 */
package org.rensalix.scobbleboosters.commands

import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import net.minecraft.class_2168
import net.minecraft.class_2170
import org.rensalix.scobbleboosters.SCobbleBoosters
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.config.MainConfigManager
import org.rensalix.scobbleboosters.gui.active.ActiveBoostersConfigManager
import org.rensalix.scobbleboosters.gui.storage.BoosterBagConfigManager
import org.rensalix.scobbleboosters.manager.BoosterCoordinator
import org.rensalix.scobbleboosters.manager.BossBarManager
import org.rensalix.scobbleboosters.message.MessageManager
import org.rensalix.scobbleboosters.webhook.WebhookConfigManager

object ReloadCommands {
    fun build(): LiteralArgumentBuilder<class_2168> {
        // The node takes no arguments; executing it goes straight to reload.
        return class_2170.method_9247("reload").executes(::reload)
    }

    private fun reload(context: CommandContext<class_2168>): Int {
        val source = context.source
        val server = source.method_9211()
        // Captured once so the personal sync and the boss-bar refresh work from the same instant.
        val now = System.currentTimeMillis()

        // If any step throws, the steps after it are not called, and the success message is not
        // sent.
        return runCatching {
            MainConfigManager.reload()
            MessageManager.reload()
            BoosterConfigManager.reload()
            BoosterBagConfigManager.reload()
            ActiveBoostersConfigManager.reload()
            WebhookConfigManager.reloadAll()
            // Runs only after every manager has reloaded, so it works from the freshly loaded
            // configs.
            BoosterCoordinator.syncAllPersonalWithGlobal(now)
            // Reset comes before refresh, so refresh starts from a cleared boss-bar state.
            BossBarManager.reset()
            BossBarManager.refresh(server, now)

            CommandUtils.success(source, "reload.success")
            // 1 is the Brigadier success count; getOrDefault turns any failure into 0.
            1
        }.onFailure { exception ->
            SCobbleBoosters.LOGGER.error("Failed to reload sCobbleBoosters configs", exception)
            CommandUtils.error(source, "reload.failed")
        }.getOrDefault(0)
    }
}
