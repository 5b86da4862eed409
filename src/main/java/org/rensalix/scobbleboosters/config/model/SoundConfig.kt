/*
 * Describes one sound by its id, with an on/off switch, volume and pitch.
 */
package org.rensalix.scobbleboosters.config.model

data class SoundConfig(
    val enabled: Boolean = true,
    val id: String = "minecraft:block.beacon.activate",
    val volume: Float = 1.0f,
    val pitch: Float = 1.0f
)
