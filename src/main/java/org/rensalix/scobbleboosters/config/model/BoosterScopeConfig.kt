/*
 * Display text, boss bar and activation sound settings for one booster scope.
 */
package org.rensalix.scobbleboosters.config.model

data class BoosterScopeConfig(
    val defaultText: String = "&6%booster% Booster! &b%multiplier%x &8(&e%duration%&8)",
    val bossBar: BossBarConfig = BossBarConfig(),
    val activationSound: SoundConfig = SoundConfig()
)
