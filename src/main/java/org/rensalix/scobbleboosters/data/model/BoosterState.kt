/*
 * Lists five booster states, distinguishing manual, global, or combined pauses.
 */
package org.rensalix.scobbleboosters.data.model

enum class BoosterState {
    INACTIVE,
    ACTIVE,
    PAUSED_MANUAL,
    PAUSED_GLOBAL,
    PAUSED_MANUAL_AND_GLOBAL
}
