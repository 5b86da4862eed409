/*
 * Wires the mod into the Fabric lifecycle. At initialization it loads configuration and messages,
 * registers booster effects and commands, and then hooks server start, player join and disconnect,
 * the end of each server tick, and server shutdown. When the server starts, the debug, webhook,
 * persistence and presentation managers receive the server in that order. At shutdown, booster
 * state is saved during the stopping phase, and the managers listed in the stopped handler are
 * reset once the server has stopped.
 */
package org.rensalix.scobbleboosters

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents

import org.rensalix.scobbleboosters.booster.effect.BoosterEffects
import org.rensalix.scobbleboosters.commands.BoosterCommands
import org.rensalix.scobbleboosters.commands.SBCommands
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.config.MainConfigManager
import org.rensalix.scobbleboosters.debug.DebugManager
import org.rensalix.scobbleboosters.gui.active.ActiveBoostersConfigManager
import org.rensalix.scobbleboosters.gui.active.ActiveBoostersGui
import org.rensalix.scobbleboosters.gui.storage.BoosterBagConfigManager
import org.rensalix.scobbleboosters.manager.BoosterCoordinator
import org.rensalix.scobbleboosters.manager.BoosterPersistenceManager
import org.rensalix.scobbleboosters.manager.BoosterPresentationManager
import org.rensalix.scobbleboosters.manager.BoosterStorageManager
import org.rensalix.scobbleboosters.manager.BoosterTimerManager
import org.rensalix.scobbleboosters.message.MessageManager
import org.rensalix.scobbleboosters.webhook.WebhookConfigManager
import org.rensalix.scobbleboosters.webhook.WebhookManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SCobbleBoosters : ModInitializer {

    override fun onInitialize() {
        MainConfigManager.load()
        MessageManager.load()
        BoosterConfigManager.loadAll()
        BoosterBagConfigManager.load()
        ActiveBoostersConfigManager.load()
        WebhookConfigManager.loadAll()
        BoosterEffects.register()
        // The callback runs each time Fabric builds a command dispatcher, so both command trees
        // are registered on that dispatcher rather than once here.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            SBCommands.register(dispatcher)
            BoosterCommands.register(dispatcher)
        }
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            DebugManager.setServer(server)
            WebhookManager.initialize(server)
            // Persisted booster state is loaded only once a live server exists, not during mod
            // initialization.
            BoosterPersistenceManager.load(server)
            BoosterPresentationManager.initialize(server)
        }
        ServerPlayConnectionEvents.JOIN.register { handler, _, server ->
            BoosterPresentationManager.onPlayerJoin(server, handler.field_14140)
        }
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            BoosterPresentationManager.onPlayerDisconnect(handler.field_14140)
        }
        // Runs after every server tick, so the timer logic advances in tick steps rather than on a
        // separate clock.
        ServerTickEvents.END_SERVER_TICK.register { server ->
            BoosterTimerManager.tick(server)
        }
        ServerLifecycleEvents.SERVER_STOPPING.register {
            // This save runs in the stopping phase, before the stopped handler below calls
            // BoosterPersistenceManager.reset(), so reset cannot discard state before it is
            // written.
            BoosterPersistenceManager.saveBlocking()
            ActiveBoostersGui.reset()
        }
        // The reset handlers run after the server has stopped, leaving these managers cleared
        // before any later SERVER_STARTED in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register {
            DebugManager.reset()
            WebhookManager.reset()
            BoosterPresentationManager.reset()
            BoosterTimerManager.reset()
            BoosterPersistenceManager.reset()
            BoosterCoordinator.reset()
            BoosterStorageManager.reset()
        }

        LOGGER.info("sCobbleBoosters initialized")
    }

    companion object {
        /**
         * Shared logger, reachable from other classes through the companion object.
         */
        val LOGGER: Logger = LoggerFactory.getLogger("sCobbleBoosters")
    }
}
