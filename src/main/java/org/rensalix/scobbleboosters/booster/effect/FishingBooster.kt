/*
 * Gives callers, including Java code through @JvmStatic, the fishing booster settings. The
 * multiplier is 1 when fishing boosters are disabled and otherwise comes from the resolver. Each
 * tuning value is read fresh from config on every call, with a built-in default, and the numeric
 * values are clamped to a floor.
 */
package org.rensalix.scobbleboosters.booster.effect

import java.util.UUID
import kotlin.jvm.JvmStatic
import org.rensalix.scobbleboosters.booster.resolver.BoosterResolver
import org.rensalix.scobbleboosters.config.BoosterConfigManager

/** Central config access for fishing booster effects. */
object FishingBooster {
    @JvmStatic
    fun multiplier(playerUuid: UUID?): Float {
        // A disabled fishing booster always reports the neutral multiplier of 1.
        if(!BoosterConfigManager.isEnabled("fishing")) return 1.0f
        return BoosterResolver.multiplier("fishing", playerUuid)
    }

    @JvmStatic
    fun maxSpeedMultiplier(): Float {
        return BoosterConfigManager.effectFloat("fishing", "maxSpeedMultiplier", 5.0f).coerceAtLeast(1.0f)
    }

    @JvmStatic
    fun minWaitTicks(): Int {
        // The floor of 1 applies even when the config sets 0 or a negative value.
        return BoosterConfigManager.effectInt("fishing", "minWaitTicks", 20).coerceAtLeast(1)
    }

    @JvmStatic
    fun minTravelTicks(): Int {
        return BoosterConfigManager.effectInt("fishing", "minTravelTicks", 5).coerceAtLeast(1)
    }

    @JvmStatic
    fun maxPokemonChance(): Int {
        return BoosterConfigManager.effectInt("fishing", "maxPokemonChance", 101).coerceAtLeast(1)
    }

    @JvmStatic
    fun guaranteePokemonBite(): Boolean {
        return BoosterConfigManager.effectBoolean("fishing", "guaranteePokemonBite", true)
    }

    @JvmStatic
    fun extraPlanAttempts(): Int {
        // A value of 0 is allowed and means no extra attempts.
        return BoosterConfigManager.effectInt("fishing", "extraPlanAttempts", 5).coerceAtLeast(0)
    }

    @JvmStatic
    fun suppressNoBiteMessage(): Boolean {
        return BoosterConfigManager.effectBoolean("fishing", "suppressNoBiteMessage", true)
    }
}
