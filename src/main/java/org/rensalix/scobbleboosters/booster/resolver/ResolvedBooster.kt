package org.rensalix.scobbleboosters.booster.resolver

import org.rensalix.scobbleboosters.data.model.BoosterInstance
import org.rensalix.scobbleboosters.data.model.BoosterScope

/**
 * Pairs a booster instance with the scope it was resolved from.
 */
data class ResolvedBooster(
    val instance: BoosterInstance,
    val scope: BoosterScope
)
