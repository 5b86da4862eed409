/*
 * Boss bar settings; color and style are plain strings, so Gson accepts any value here unchecked.
 */
package org.rensalix.scobbleboosters.config.model

data class BossBarConfig(
    val enabled: Boolean = true,
    val text: String = "&6%booster% Booster &8• &b%multiplier%x &8• &e%remaining%",
    val color: String = "PURPLE",
    val style: String = "PROGRESS",
    val showQueue: Boolean = true
)
