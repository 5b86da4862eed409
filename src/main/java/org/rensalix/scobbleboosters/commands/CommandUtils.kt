/*
 * Shared helpers for booster commands: argument parsing and validation, building a BoosterInstance
 * from the command source, and formatting messages and numbers. The validators send their own
 * error message and return null, so callers only need to stop on null.
 */
package org.rensalix.scobbleboosters.commands

import com.mojang.authlib.GameProfile
import com.mojang.brigadier.context.CommandContext
import net.minecraft.class_2168
import net.minecraft.class_2191
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.data.model.BoosterInstance
import org.rensalix.scobbleboosters.message.MessageManager
import org.rensalix.scobbleboosters.utils.DurationParser
import java.util.Locale

object CommandUtils {

    fun parseDurationMillis(raw: String): Long? {
        val seconds = DurationParser.parseSeconds(raw) ?: return null
        // Seconds become milliseconds, so 90 gives 90000. On overflow, multiplyExact throws and
        // runCatching turns that into null. An unparsable string also gives null, so callers
        // cannot tell the two cases apart.
        return runCatching { Math.multiplyExact(seconds, 1000L) }.getOrNull()
    }

    fun validateBooster(source: class_2168, typeRaw: String, storage: Boolean = false): String? {
        // The lookup uses the lowercased, trimmed id, while the unknown-booster message shows the
        // raw text. On success this normalized id is returned, so " XP " comes back as "xp".
        val type = typeRaw.lowercase().trim()
        val definition = BoosterRegistry.get(type)
        if (definition == null) {
            error(source, "common.unknown_booster", "booster" to typeRaw)
            return null
        }
        if (!BoosterConfigManager.isEnabled(type)) {
            error(source, "common.booster_disabled", "booster" to MessageManager.boosterName(type))
            return null
        }
        // The checks run in the order unknown, disabled, storage, and only the first failure is
        // reported.
        if (storage && !definition.supportsStorage) {
            error(source, "common.booster_not_storable", "booster" to MessageManager.boosterName(type))
            return null
        }
        return type
    }

    fun createInstance(
        source: class_2168,
        type: String,
        multiplier: Float,
        durationMillis: Long,
        text: String,
        sound: String,
        data: String? = null
    ): BoosterInstance {
        // A null data value stays null. Anything else is stored lowercased and trimmed.
        // activatorUuid is null when the source has no player.
        val normalizedData = data?.lowercase()?.trim()
        return BoosterInstance(
            type = type,
            multiplier = multiplier,
            durationMillis = durationMillis,
            text = text,
            sound = sound,
            data = normalizedData,
            activatorName = source.method_9214(),
            activatorUuid = source.method_44023()?.method_5667()
        )
    }

    fun getSingleProfile(context: CommandContext<class_2168>, argument: String): GameProfile? {
        val profiles = class_2191.method_9330(context, argument)
        // Zero matches and several matches both get the same error and return null.
        if (profiles.size != 1) {
            error(context.source, "common.exactly_one_player")
            return null
        }
        return profiles.first()
    }

    fun success(source: class_2168, key: String, vararg placeholders: Pair<String, Any>) {
        MessageManager.send(source, key, *placeholders)
    }

    fun error(source: class_2168, key: String, vararg placeholders: Pair<String, Any>) {
        MessageManager.error(source, key, *placeholders)
    }

    fun formatMultiplier(multiplier: Float): String {
        // Whole values print without decimals and others with two, always with a period: 2.0 gives
        // "2" and 1.5 gives "1.50".
        return if (multiplier % 1f == 0f) {
            String.format(Locale.US, "%.0f", multiplier)
        } else {
            String.format(Locale.US, "%.2f", multiplier)
        }
    }

    fun formatDuration(milliseconds: Long): String = DurationParser.formatMillis(milliseconds)
}
