/*
 * Pairs a player's expired booster instance with an optional next instance.
 */
package org.rensalix.scobbleboosters.data.model

import java.util.UUID

data class PersonalBoosterExpiryTransition(
    val playerUuid: UUID,
    val expired: BoosterInstance,
    val next: BoosterInstance?
)
