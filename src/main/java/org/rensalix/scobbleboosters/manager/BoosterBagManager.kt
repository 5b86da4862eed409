/*
 * Turns one stored booster into a personal activation. It finds the entry, checks the registry
 * definition and the type config, removes one copy from storage, sets the player as activator and
 * passes it to BoosterCoordinator. The coordinator's result is then mapped onto the bag result
 * type.
 */
package org.rensalix.scobbleboosters.manager

import net.minecraft.class_3222
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.data.model.BoosterActivationResult
import org.rensalix.scobbleboosters.data.model.BoosterInstance

/**
 * Activates booster bag contents as personal boosters.
 *
 * A stored booster is taken from the player's storage before activation and
 * given back if the coordinator neither activates nor queues it.
 */
object BoosterBagManager {

    fun activate(player: class_3222, storedBoosterId: String): BoosterBagActivationResult {
        // This lookup only reads storage, and nothing is removed until every check has passed, so
        // a rejected booster stays in the bag.
        val stored = BoosterStorageManager.get(player.method_5667())
            .firstOrNull { it.id == storedBoosterId }
            ?: return BoosterBagActivationResult.NotFound

        val definition = BoosterRegistry.get(stored.type)
            ?: return BoosterBagActivationResult.Unsupported

        // The type must allow both personal and stored use; failing either flag gives Unsupported
        // before storage is touched.
        if (!definition.supportsPersonal || !definition.supportsStorage) {
            return BoosterBagActivationResult.Unsupported
        }

        if (!BoosterConfigManager.isEnabled(stored.type)) {
            return BoosterBagActivationResult.Disabled
        }

        // takeOne can still return null if the entry is gone by the time of the take, and that
        // case is reported as NotFound.
        val taken = BoosterStorageManager.takeOne(player.method_5667(), storedBoosterId)
            ?: return BoosterBagActivationResult.NotFound

        // Every field except the activator name and UUID is copied from the taken entry; those two
        // always come from the current player.
        val activation = BoosterInstance(
            type = taken.type,
            multiplier = taken.multiplier,
            durationMillis = taken.durationMillis,
            text = taken.text,
            sound = taken.sound,
            data = taken.data,
            activatorName = player.method_5477().string,
            activatorUuid = player.method_5667()
        )

        // Any coordinator result other than Activated or Queued returns the taken booster to
        // storage and is reported as Unsupported.
        return when (val result = BoosterCoordinator.activatePersonal(player.method_5667(), activation)) {
            is BoosterActivationResult.Activated -> BoosterBagActivationResult.Activated(activation)
            is BoosterActivationResult.Queued -> BoosterBagActivationResult.Queued(activation, result.position)
            else -> {
                // Defensive refund.
                BoosterStorageManager.give(player.method_5667(), taken)
                BoosterBagActivationResult.Unsupported
            }
        }
    }
}
