/*
 * Checks booster values before use: active instances and stored boosters both need a registered
 * type, a finite multiplier of at least 1, a positive duration, and data when the type requires
 * it.
 */
package org.rensalix.scobbleboosters.booster

import org.rensalix.scobbleboosters.data.model.BoosterInstance
import org.rensalix.scobbleboosters.data.model.StoredBooster

object BoosterValidator {
    /**
     * NaN and infinities fail isFinite; 0.5 fails, while 1.0 passes.
     */
    fun validMultiplier(multiplier: Float): Boolean = multiplier.isFinite() && multiplier >= 1.0f

    fun validDuration(durationMillis: Long): Boolean = durationMillis > 0L

    /**
     * An unknown type always fails; for type, null, "" or "  " fail, while for shiny any data,
     * even null, passes.
     */
    fun validData(typeId: String, data: String?): Boolean {
        val definition = BoosterRegistry.get(typeId) ?: return false
        return if (definition.dataArgument == null) {
            true
        } else {
            !data.isNullOrBlank()
        }
    }

    /**
     * An instance also needs remainingMillis above zero, so one with 0 left fails.
     */
    fun validInstance(instance: BoosterInstance): Boolean =
        BoosterRegistry.exists(instance.type) &&
            validMultiplier(instance.multiplier) &&
            validDuration(instance.durationMillis) &&
            instance.remainingMillis > 0L &&
            validData(instance.type, instance.data)

    /**
     * A stored booster needs an amount of at least 1 instead of a remaining time.
     */
    fun validStored(booster: StoredBooster): Boolean =
        BoosterRegistry.exists(booster.type) &&
            validMultiplier(booster.multiplier) &&
            validDuration(booster.durationMillis) &&
            booster.amount > 0 &&
            validData(booster.type, booster.data)
}
