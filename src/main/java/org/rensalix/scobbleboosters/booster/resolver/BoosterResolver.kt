/*
 * Picks the one booster of a given type that applies to a player at a given time. A global booster
 * takes priority, a personal one is checked only when no global booster is in effect, and null
 * means neither applies or the type is disabled.
 */
package org.rensalix.scobbleboosters.booster.resolver

import java.util.UUID

import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.data.model.BoosterScope
import org.rensalix.scobbleboosters.manager.GlobalBoosterManager
import org.rensalix.scobbleboosters.manager.PersonalBoosterManager

object BoosterResolver {

    fun resolve(
        typeId: String,
        playerUuid: UUID?,
        now: Long = System.currentTimeMillis()
    ): ResolvedBooster? {
        if (!BoosterConfigManager.isEnabled(typeId)) {
            return null
        }

        // A global booster counts only if it exists and its effect is still active at now.
        GlobalBoosterManager.getActive(typeId)?.let { global ->
            if (GlobalBoosterManager.isEffectActive(typeId, now)) {
                return ResolvedBooster(global, BoosterScope.GLOBAL)
            }
        }

        // With no player, only a global booster can apply.
        if (playerUuid != null) {
            PersonalBoosterManager.getActive(playerUuid, typeId)?.let { personal ->
                if (PersonalBoosterManager.isEffectActive(playerUuid, typeId, now)) {
                    return ResolvedBooster(personal, BoosterScope.PERSONAL)
                }
            }
        }

        return null
    }

    fun multiplier(typeId: String, playerUuid: UUID?, now: Long = System.currentTimeMillis()): Float {
        // 1 is the neutral fallback when nothing resolves.
        return resolve(typeId, playerUuid, now)?.instance?.multiplier ?: 1f
    }
}
