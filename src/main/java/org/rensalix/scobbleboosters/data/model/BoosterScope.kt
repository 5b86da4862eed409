/*
 * Lists the two booster scopes, global and personal.
 */
package org.rensalix.scobbleboosters.data.model

enum class BoosterScope {
    GLOBAL,
    PERSONAL
}
