/*
 * Lists the possible outcomes of activating a booster: it is active now, it is queued at a given
 * position, or it is refused for one of three reasons that carry no data.
 */
package org.rensalix.scobbleboosters.data.model

sealed interface BoosterActivationResult {
    data class Activated(val booster: BoosterInstance) : BoosterActivationResult
    data class Queued(val booster: BoosterInstance, val position: Int) : BoosterActivationResult
    object UnknownBooster : BoosterActivationResult
    object UnsupportedScope : BoosterActivationResult
    object InvalidBooster : BoosterActivationResult
}
