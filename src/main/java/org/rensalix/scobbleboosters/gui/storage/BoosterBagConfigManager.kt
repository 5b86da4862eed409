/*
 * Holds the booster bag settings, read from scobbleboosters/gui/bag.json under the Fabric config
 * directory.
 */
package org.rensalix.scobbleboosters.gui.storage

import java.nio.file.Path

import net.fabricmc.loader.api.FabricLoader

import org.rensalix.scobbleboosters.config.JsonConfigIO

object BoosterBagConfigManager {
    private val file: Path =
        FabricLoader.getInstance().configDir.resolve("scobbleboosters").resolve("gui").resolve("bag.json")

    @Volatile
    var config: BoosterBagConfig = BoosterBagConfig()
        private set

    fun load() {
        // Swaps in the whole new object with one write, so readers never see a half-updated
        // config.
        config = JsonConfigIO.load(file, BoosterBagConfig(), BoosterBagConfig::class.java)
    }

    fun reload() = load()
}
