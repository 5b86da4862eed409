/*
 * Plays activation sounds for a booster. Each entry point reads the activation sound settings for
 * the booster's type, global or personal, and resolves the sound id through resolveSound. It then
 * plays that sound with the configured volume and pitch. A missing config section, a missing
 * player or a sound that resolves to null skips playback without an error.
 */
package org.rensalix.scobbleboosters.manager

import java.util.UUID

import net.minecraft.server.MinecraftServer
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.config.model.SoundConfig
import org.rensalix.scobbleboosters.data.model.BoosterInstance
import org.rensalix.scobbleboosters.utils.SoundHelper

/**
 * Plays booster-specific activation sounds.
 *
 * The stored booster can carry its own sound id, while the enabled state,
 * volume and pitch are resolved from the current booster type config at
 * playback time.
 */
object BoosterFeedbackManager {

    fun playGlobalActivation(server: MinecraftServer, booster: BoosterInstance) {
        val config = BoosterConfigManager.get(booster.type)?.global?.activationSound ?: return
        val soundId = resolveSound(booster.sound, config) ?: return

        // The global sound goes to each player that method_14571 returns, all with the same id,
        // volume and pitch.
        server.method_3760().method_14571().forEach { player ->
            SoundHelper.play(
                player = player,
                id = soundId,
                volume = config.volume,
                pitch = config.pitch
            )
        }
    }

    fun playPersonalActivation(server: MinecraftServer, playerUuid: UUID, booster: BoosterInstance) {
        // The personal sound plays only when method_14602 finds a player for the UUID; otherwise
        // the call ends quietly.
        val player = server.method_3760().method_14602(playerUuid) ?: return
        val config = BoosterConfigManager.get(booster.type)?.personal?.activationSound ?: return
        val soundId = resolveSound(booster.sound, config) ?: return

        SoundHelper.play(
            player = player,
            id = soundId,
            volume = config.volume,
            pitch = config.pitch
        )
    }

    /**
     * The booster's own value is checked in this order: "none" in any case gives silence,
     * "default" or blank falls back to config.id, and any other string is used unchanged as the
     * sound id.
     */
    private fun resolveSound(
        value: String,
        config: SoundConfig
    ): String? {
        // The enabled flag takes priority over a booster-specific sound, so a disabled config
        // mutes even boosters that carry their own id.
        if (!config.enabled) return null

        return when {
            value.equals("none", ignoreCase = true) -> null
            // If config.id is also blank the result is null, so nothing plays instead of playing
            // an empty id.
            value.equals("default", ignoreCase = true) -> config.id.takeIf { it.isNotBlank() }
            value.isBlank() -> config.id.takeIf { it.isNotBlank() }
            else -> value
        }
    }
}
