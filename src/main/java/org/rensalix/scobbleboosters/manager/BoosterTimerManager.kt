/*
 * Runs every server tick. At most once per second it passes one shared timestamp to the
 * coordinator, the presentation refresh and the active boosters GUI, in that order. Persistence
 * ticks on every call. reset makes the next tick update at once.
 */
package org.rensalix.scobbleboosters.manager

import net.minecraft.server.MinecraftServer
import org.rensalix.scobbleboosters.gui.active.ActiveBoostersGui

object BoosterTimerManager {
    private const val UPDATE_INTERVAL_MS = 1000L

    private var lastUpdateMillis = 0L

    fun tick(server: MinecraftServer) {
        val now = System.currentTimeMillis()

        if (now - lastUpdateMillis >= UPDATE_INTERVAL_MS) {
            lastUpdateMillis = now

            BoosterCoordinator.tick(now)
            BoosterPresentationManager.refresh(server, now)
            ActiveBoostersGui.tick(server, now)
        }

        BoosterPersistenceManager.tick()
    }

    fun reset() {
        lastUpdateMillis = 0L
    }
}
