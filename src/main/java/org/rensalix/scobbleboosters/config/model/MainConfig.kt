/*
 * Top-level settings whose defaults JsonConfigIO merges into the file on load.
 */
package org.rensalix.scobbleboosters.config.model

data class MainConfig(
    val configVersion: Int = 1,
    val autosaveSeconds: Int = 300
)
