/*
 * Lists the outcomes of a booster control call: SUCCESS or one of five other results.
 */
package org.rensalix.scobbleboosters.data.model

enum class BoosterControlResult {
    SUCCESS,
    UNKNOWN_BOOSTER,
    UNSUPPORTED_SCOPE,
    NOT_FOUND,
    ALREADY_PAUSED,
    ALREADY_RUNNING
}
