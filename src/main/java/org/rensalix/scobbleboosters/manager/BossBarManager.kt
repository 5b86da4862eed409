/*
 * Keeps boss bars (class_3213) for boosters: one per booster type for global boosters and one per
 * player-and-type pair for personal ones, each cached in a map and reused across calls. refresh is
 * the periodic entry point. It walks BoosterRegistry for global types and PersonalBoosterManager
 * for personal ones. For each booster that passes shouldShow, it creates the bar on first need,
 * passes the players to method_14088, rewrites the bar through updateBar and calls
 * method_14091(true); boosters that fail get method_14091(false). onPlayerJoin and
 * onPlayerDisconnect adjust bars for one player between refreshes, and reset empties both maps
 * with no locking around either.
 */
package org.rensalix.scobbleboosters.manager

import java.util.Locale
import net.minecraft.class_1259
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_3213
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.config.model.BoosterScopeConfig
import org.rensalix.scobbleboosters.config.model.BossBarConfig
import org.rensalix.scobbleboosters.data.model.BoosterInstance
import org.rensalix.scobbleboosters.data.model.BoosterRuntime
import org.rensalix.scobbleboosters.message.MessageManager
import org.rensalix.scobbleboosters.utils.BoosterPlaceholders
import org.rensalix.scobbleboosters.utils.CustomColorParser

object BossBarManager {
    /**
     * Keyed by booster type id; a disabled or hidden type keeps its entry and only gets
     * method_14091(false).
     */
    private val globalBars = mutableMapOf<String, class_3213>()
    /**
     * Keyed by player and type; refreshPersonal drops entries whose pair no longer appears in
     * PersonalBoosterManager.
     */
    private val personalBars = mutableMapOf<PersonalKey, class_3213>()

    /**
     * Global bars are handled before personal ones, and both use the same now so every bar's
     * countdown agrees within one refresh.
     */
    fun refresh(server: MinecraftServer, now: Long = System.currentTimeMillis()) {
        refreshGlobal(server, now)
        refreshPersonal(server, now)
    }

    fun onPlayerJoin(server: MinecraftServer, player: class_3222) {
        // Only types that already have a global bar are offered to the joining player; a type
        // whose bar has not been created yet reaches them on the next refresh, which passes all
        // online players to each bar.
        globalBars.forEach { (type, bar) ->
            if (!BoosterConfigManager.isEnabled(type)) {
                return@forEach
            }
            val runtime = GlobalBoosterManager.getRuntime(type) ?: return@forEach
            val bossBar = BoosterConfigManager.get(type)?.global?.bossBar
            if (shouldShow(runtime, bossBar, System.currentTimeMillis())) {
                bar.method_14088(player)
            }
        }
        refreshPersonalPlayer(server, player.method_5667(), System.currentTimeMillis())
    }

    /**
     * Global bars stay in the map for other players, while this player's personal bars are given
     * method_14091(false) and removed so a later join creates fresh ones.
     */
    fun onPlayerDisconnect(player: class_3222) {
        globalBars.values.forEach { it.method_14089(player) }
        val iterator = personalBars.entries.iterator()
        while (iterator.hasNext()) {
            val (key, bar) = iterator.next()
            if (key.playerUuid == player.method_5667()) {
                bar.method_14089(player)
                bar.method_14091(false)
                iterator.remove()
            }
        }
    }

    /**
     * Bars get method_14091(false) before the maps are cleared, since after clearing nothing here
     * can reach them; the next refresh builds new bars through getOrPut.
     */
    fun reset() {
        globalBars.values.forEach { it.method_14091(false) }
        personalBars.values.forEach { it.method_14091(false) }
        globalBars.clear()
        personalBars.clear()
    }

    private fun refreshGlobal(server: MinecraftServer, now: Long) {
        BoosterRegistry.all().forEach { definition ->
            val type = definition.id
        if (!BoosterConfigManager.isEnabled(type)) {
            globalBars[type]?.method_14091(false)
            return@forEach
        }
            val runtime = GlobalBoosterManager.getRuntime(type)
            val config = BoosterConfigManager.get(type)?.global
            // A missing runtime or scope config, or a failed shouldShow, leaves any existing bar
            // cached and just calls method_14091(false) on it.
            if (runtime == null || config == null || !shouldShow(runtime, config.bossBar, now)) {
                globalBars[type]?.method_14091(false)
                return@forEach
            }
            val active = runtime.active ?: return@forEach
            val bar = globalBars.getOrPut(type) { createBar(config.bossBar) }
            // Every online player is passed to method_14088 on every refresh, which also covers
            // players who joined before this bar existed.
            server.method_3760().method_14571().forEach { bar.method_14088(it) }
            updateBar(bar, runtime, active, config, null, now)
            bar.method_14091(true)
        }
    }

    private fun refreshPersonal(server: MinecraftServer, now: Long) {
        // Collects every pair still known to PersonalBoosterManager with an enabled type; pairs
        // that only fail the display checks are added too, so their bars stay cached.
        val validKeys = mutableSetOf<PersonalKey>()
        PersonalBoosterManager.playerUuids().forEach { playerUuid ->
            PersonalBoosterManager.types(playerUuid).forEach { type ->
            if (!BoosterConfigManager.isEnabled(type)) {
                return@forEach
            }
                val key = PersonalKey(playerUuid, type)
                validKeys.add(key)
                val runtime = PersonalBoosterManager.getRuntime(playerUuid, type)
                val config = BoosterConfigManager.get(type)?.personal
                val player = server.method_3760().method_14602(playerUuid)
                // An offline player counts as a failed check, so their bar is kept but given
                // method_14091(false) until they return or the pair disappears.
                if (runtime == null || config == null || player == null || !shouldShow(runtime, config.bossBar, now)) {
                    personalBars[key]?.method_14091(false)
                    return@forEach
                }
                val active = runtime.active ?: return@forEach
                val bar = personalBars.getOrPut(key) { createBar(config.bossBar) }
                bar.method_14088(player)
                updateBar(bar, runtime, active, config, player, now)
                bar.method_14091(true)
        }
    }

        // Pruning runs after the whole scan; any cached pair not seen this pass, including one
        // whose type was disabled, gets method_14091(false) and is removed.
        val iterator = personalBars.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.key !in validKeys) {
                entry.value.method_14091(false)
                iterator.remove()
            }
        }
    }

    /**
     * Used on join to show personal bars at once; it only creates or updates bars and never hides
     * or removes any, leaving that to the next refresh.
     */
    private fun refreshPersonalPlayer(server: MinecraftServer, playerUuid: java.util.UUID, now: Long) {
        val player = server.method_3760().method_14602(playerUuid) ?: return
        PersonalBoosterManager.types(playerUuid).forEach { type ->
            if (!BoosterConfigManager.isEnabled(type)) {
                return@forEach
            }
            val runtime = PersonalBoosterManager.getRuntime(playerUuid, type) ?: return@forEach
            val config = BoosterConfigManager.get(type)?.personal ?: return@forEach
            if (!shouldShow(runtime, config.bossBar, now)) {
                return@forEach
            }
            val active = runtime.active ?: return@forEach
            val key = PersonalKey(playerUuid, type)
            val bar = personalBars.getOrPut(key) { createBar(config.bossBar) }
            bar.method_14088(player)
            updateBar(bar, runtime, active, config, player, now)
            bar.method_14091(true)
        }
    }

    private fun updateBar(
        bar: class_3213,
        runtime: BoosterRuntime,
        active: BoosterInstance,
        scopeConfig: BoosterScopeConfig,
        player: class_3222?,
        now: Long
    ) {
        // Text precedence: the instance's own text unless it is blank or "default" in any case,
        // then the configured bar text if non-blank, else the scope's defaultText.
        val raw = when {
            !active.text.equals("default", ignoreCase = true) && active.text.isNotBlank() -> active.text
            scopeConfig.bossBar.text.isNotBlank() -> scopeConfig.bossBar.text
            else -> scopeConfig.defaultText
        }
        val remaining = active.remaining(now)
        // Round up to whole seconds so the bar never shows 0s while time remains
        val totalSeconds = ((remaining + 999L) / 1000L).coerceAtLeast(0L)
        // Example: 3,661,500 ms remaining rounds up to 3662 s, giving 1 hour, 1 minute and 2
        // seconds.
        val hours = (totalSeconds / 3600L).toInt()
        val minutes = ((totalSeconds / 60L) % 60L).toInt()
        val seconds = (totalSeconds % 60L).toInt()
        val playerName = player?.method_5477()?.string
        val playerUuid = player?.method_5667()?.toString()
        val displayText = BoosterPlaceholders
            .applyAndFormat(
                raw,
                active.multiplier,
                hours,
                minutes,
                seconds,
                active.durationMillis,
                active.type,
                active.data,
                playerName,
                playerUuid,
                active.activatorName,
                active.activatorUuid?.toString(),
                player
            )
        val baseText = CustomColorParser.processAllFormats(displayText, class_2583.field_24360)

        // The queue is appended to the formatted text as a "bossbar.queue" message. Example: two
        // queued instances with multipliers 2 and 1.5 give "2x → 1.5x".
        if (scopeConfig.bossBar.showQueue && runtime.queue.isNotEmpty()) {
            val queueText = runtime.queue.joinToString(" → ") { queueLabel(it) }
            baseText.method_10852(
                MessageManager.text(
                    "bossbar.queue",
                    player,
                    "queue" to queueText
                )
            )
        }

        bar.method_5413(baseText)
        bar.method_5408(progress(active, now))
    }

    /**
     * False when the bar config is missing or disabled, there is no active instance, the runtime
     * is paused, or the active instance has expired at now.
     */
    private fun shouldShow(runtime: BoosterRuntime, config: BossBarConfig?, now: Long): Boolean {
        if (config?.enabled != true) {
            return false
        }
        val active = runtime.active ?: return false
        if (runtime.isPaused() || active.isExpired(now)) {
            return false
        }
        return true
    }

    /**
     * New bars start with empty text, method_14091(false) and a value of 0; updateBar fills them
     * before method_14091(true) is called.
     */
    private fun createBar(config: BossBarConfig): class_3213 {
        return class_3213(
            class_2561.method_43470(""),
            parseColor(config.color),
            parseStyle(config.style)
        ).apply {
            method_14091(false)
            method_5408(0f)
        }
    }

    /**
     * Matching is case-insensitive through uppercase with Locale.ROOT; any name that valueOf
     * rejects falls back to field_5783 instead of throwing.
     */
    private fun parseColor(value: String): class_1259.class_1260 {
        return runCatching {
            class_1259.class_1260.valueOf(value.uppercase(Locale.ROOT))
        }.getOrDefault(class_1259.class_1260.field_5783)
    }

    /**
     * Same fallback as parseColor, using field_5795 when the configured style name is unknown.
     */
    private fun parseStyle(value: String): class_1259.class_1261 {
        return runCatching {
            class_1259.class_1261.valueOf(value.uppercase(Locale.ROOT))
        }.getOrDefault(class_1259.class_1261.field_5795)
    }

    /**
     * A zero or negative duration yields 0 instead of dividing by it. Example: 30,000 ms left of
     * 60,000 gives 0.5, and the result is clamped to 0..1.
     */
    private fun progress(active: BoosterInstance, now: Long): Float {
        if (active.durationMillis <= 0L) {
            return 0f
        }
        val remaining = active.remaining(now).toDouble()
        return (remaining / active.durationMillis).toFloat().coerceIn(0f, 1f)
    }

    private fun queueLabel(instance: BoosterInstance): String {
        // Whole multipliers print without decimals and others with one: 2.0 gives "2", 1.5 gives
        // "1.5".
        val mult = if (instance.multiplier % 1f == 0f) {
            "%.0f".format(Locale.US, instance.multiplier)
        } else {
            "%.1f".format(Locale.US, instance.multiplier)
        }

        // Blank data is treated as absent. Example: multiplier 1.5 with data "fire" gives
        // "1.5x(fire)", and without data just "1.5x".
        val data = instance.data?.takeIf { it.isNotBlank() }
        return if (data != null) "${mult}x($data)" else "${mult}x"
    }

    /**
     * A data class, so equality and hashing use both fields; this is what makes getOrPut and the
     * validKeys membership test match the same pair across calls.
     */
    private data class PersonalKey(
        val playerUuid: java.util.UUID,
        val type: String
    )
}
