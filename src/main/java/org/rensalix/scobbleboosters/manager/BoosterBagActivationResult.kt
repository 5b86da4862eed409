/*
 * Outcomes of activating a stored booster from the bag: started now, queued at a position, or
 * rejected as missing, disabled or unsupported.
 */
package org.rensalix.scobbleboosters.manager

import org.rensalix.scobbleboosters.data.model.BoosterInstance

sealed interface BoosterBagActivationResult {
    data class Activated(val booster: BoosterInstance) : BoosterBagActivationResult
    data class Queued(val booster: BoosterInstance, val position: Int) : BoosterBagActivationResult
    object NotFound : BoosterBagActivationResult
    object Disabled : BoosterBagActivationResult
    object Unsupported : BoosterBagActivationResult
}
