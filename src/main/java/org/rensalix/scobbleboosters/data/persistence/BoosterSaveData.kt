package org.rensalix.scobbleboosters.data.persistence

import org.rensalix.scobbleboosters.data.model.StoredBooster

/**
 * Root save structure for JSON persistence.
 */
data class BoosterSaveData(
    val version: Int = 1,
    val global: Map<String, BoosterRuntimeData> = emptyMap(),
    val personal: Map<String, Map<String, BoosterRuntimeData>> = emptyMap(),
    val storage: Map<String, List<StoredBooster>> = emptyMap()
)
