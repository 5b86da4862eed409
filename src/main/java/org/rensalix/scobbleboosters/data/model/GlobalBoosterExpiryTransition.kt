/*
 * Pairs an expired booster instance with the optional instance that follows it.
 */
package org.rensalix.scobbleboosters.data.model

data class GlobalBoosterExpiryTransition(
    val expired: BoosterInstance,
    val next: BoosterInstance?
)
