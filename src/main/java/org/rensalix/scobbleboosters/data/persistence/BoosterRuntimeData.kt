package org.rensalix.scobbleboosters.data.persistence

import org.rensalix.scobbleboosters.data.model.BoosterInstance

/**
 * Runtime state for one booster type in one scope; all fields default so missing JSON keys load
 * as empty.
 */
data class BoosterRuntimeData(
    val active: BoosterInstance? = null,
    val queue: List<BoosterInstance> = emptyList(),
    val manualPaused: Boolean = false
)
