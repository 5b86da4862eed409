package org.rensalix.scobbleboosters.data.repository

import org.rensalix.scobbleboosters.data.persistence.BoosterSaveData

/**
 * Repository abstraction for booster persistence.
 */
interface BoosterRepository {
    /**
     * Load all booster data from persistent storage.
     */
    fun load(): BoosterSaveData

    /**
     * Save all booster data to persistent storage.
     */
    fun save(data: BoosterSaveData)
}
