/*
 * Pairs a removed booster with a next booster; either one may be null.
 */
package org.rensalix.scobbleboosters.data.model

data class BoosterClearResult(
    val removed: BoosterInstance?,
    val next: BoosterInstance?
)
