/*
 * Holds the live MainConfig, which stays at its defaults until load reads config.json from the
 * loader's config directory through JsonConfigIO.
 */
package org.rensalix.scobbleboosters.config

import net.fabricmc.loader.api.FabricLoader
import org.rensalix.scobbleboosters.config.model.MainConfig

object MainConfigManager {
    private val file = FabricLoader.getInstance().configDir.resolve("scobbleboosters").resolve("config.json")

    /**
     * Volatile so readers on other threads see the object a reload swaps in.
     */
    @Volatile
    var config: MainConfig = MainConfig()
        private set

    fun load() {
        config = JsonConfigIO.load(file, MainConfig(), MainConfig::class.java)
    }

    fun reload() {
        load()
    }
}
