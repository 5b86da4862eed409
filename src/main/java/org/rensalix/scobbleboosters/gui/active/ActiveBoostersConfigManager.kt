/*
 * Keeps the active boosters menu settings, read from scobbleboosters/gui/active_boosters.json in
 * the Fabric config directory; load swaps in a new instance, and reload only calls load.
 */
package org.rensalix.scobbleboosters.gui.active

import java.nio.file.Path

import net.fabricmc.loader.api.FabricLoader

import org.rensalix.scobbleboosters.config.JsonConfigIO

object ActiveBoostersConfigManager {
  private val file: Path =
    FabricLoader.getInstance().configDir.resolve("scobbleboosters").resolve("gui").resolve("active_boosters.json")

  /**
   * Volatile, so a config swapped in by load is visible to other threads right away.
   */
  @Volatile
  var config: ActiveBoostersConfig = ActiveBoostersConfig()
    private set

  fun load() {
    config = JsonConfigIO.load(file, ActiveBoostersConfig(), ActiveBoostersConfig::class.java)
  }

  fun reload() = load()
}
