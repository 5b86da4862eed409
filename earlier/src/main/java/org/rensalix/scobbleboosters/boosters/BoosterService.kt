/*
 * Keeps one runtime per booster definition, each holding an active booster instance, a queue of
 * waiting instances and a boss bar. init builds the runtimes and restores saved state; tick,
 * driven by the server, retires or replaces expired boosters and refreshes bars; activate, remove,
 * clear and clearAll change runtimes on admin request. Most paths that change state reset the two
 * bar cache fields, call updateBossbar and then save through BoosterStorage. Game code reads
 * multipliers through the query methods, which return 1 when a type is unknown or idle, and
 * caller-supplied type ids are lowercased before lookup.
 */
package org.rensalix.scobbleboosters.boosters

import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_3213
import net.minecraft.class_3222
import net.minecraft.class_5250
import net.minecraft.server.MinecraftServer
import org.rensalix.scobbleboosters.config.SBConfig
import org.rensalix.scobbleboosters.lang.LangManager
import org.rensalix.scobbleboosters.utils.BoosterPlaceholders
import org.rensalix.scobbleboosters.utils.CustomColorParser
import org.rensalix.scobbleboosters.utils.SoundHelper
import org.rensalix.scobbleboosters.webhook.DiscordWebhook

object BoosterService {
    /**
     * tick only does work on every 20th call; the rest return right after counting.
     */
    private const val SERVICE_TICK_INTERVAL_TICKS = 20
    /**
     * Five minutes in milliseconds (300000), the minimum gap between periodic autosaves in tick.
     */
    private const val AUTOSAVE_INTERVAL_MS = 5 * 60 * 1000L

    private var serviceTickCounter = 0
    /**
     * Starts at object load time, so the first periodic autosave comes at least five minutes after
     * that.
     */
    private var lastAutosaveMillis = System.currentTimeMillis()

    /**
     * Keyed by definition id; the public methods lowercase their input before looking up here.
     */
    private val runtimes: MutableMap<String, BoosterRuntime> = mutableMapOf()

    /**
     * Rebuilds runtimes from scratch, so calling it again discards any in-memory state not yet
     * saved.
     */
    fun init() {
        runtimes.clear()
        for (def in BoosterDefinitions.ALL) {
            // Each bar is created with empty text and method_14091(false); it is switched on only
            // once a booster is active.
            val bar = class_3213(class_2561.method_43470(""), def.bossBarColor, def.bossBarStyle).apply { method_14091(false) }
            runtimes[def.id] = BoosterRuntime(def, bar)
        }
        // Must run after the runtimes exist, because the loaded state is written into them.
        BoosterStorage.load(runtimes)
        runtimes.values.forEach { rt ->
            rt.active?.let { active ->
                if (!active.isExpired()) {
                    active.start()
                    rt.bossBar.method_14091(true)
                    // Int.MIN_VALUE and 0 act as a sentinel so the next updateBossbar sees a
                    // mismatch and rebuilds the bar text.
                    rt.lastShownSeconds = Int.MIN_VALUE
                    rt.lastQueueSig = 0
                    updateBossbar(rt)
                }
            }
        }
    }

    fun saveNow() { BoosterStorage.save(runtimes) }

    /**
     * With the 20-call gate, the expiry checks and bar refreshes below run once per 20 calls, not
     * on each call.
     */
    fun tick(server: MinecraftServer) {
        serviceTickCounter++

        if (serviceTickCounter % SERVICE_TICK_INTERVAL_TICKS != 0) return

        val now = System.currentTimeMillis()
        // Autosave happens only while at least one booster is active, and at most once per five
        // minutes; idle periods write nothing.
        if (runtimes.values.any { it.active != null } && now - lastAutosaveMillis >= AUTOSAVE_INTERVAL_MS) {
            saveNow()
            lastAutosaveMillis = now
        }

        for (rt in runtimes.values) {
            val active = rt.active ?: continue

            if (active.isExpired(now)) {
                // A waiting booster takes over and is announced by activateNext; otherwise the
                // runtime is reset to idle and saved at once.
                if (rt.queue.isNotEmpty()) {
                    activateNext(server, rt)
                } else {
                    rt.active = null
                    rt.initialDuration = 0
                    rt.bossBar.method_14091(false)
                    rt.lastShownSeconds = Int.MIN_VALUE
                    rt.lastQueueSig = 0
                    updateBossbar(rt)
                    saveNow()
                }
            } else {
                // Still running: only the countdown and progress change, and updateBossbar skips
                // rebuilding text when the shown second is unchanged.
                updateBossbar(rt)
            }
        }
    }

    /**
     * The player is added to the bar of each runtime, including idle ones, so a later activation
     * needs no per-player step.
     */
    fun addPlayer(player: class_3222) {
        runtimes.values.forEach { it.bossBar.method_14088(player) }
    }

    fun removePlayer(player: class_3222) {
        runtimes.values.forEach { it.bossBar.method_14089(player) }
    }

    // ===== Public Queries =====
    fun getMultiplier(typeId: String): Float =
        runtimes[typeId.lowercase()]?.active?.multiplier ?: 1f

    fun getActiveData(typeId: String): String? = runtimes[typeId.lowercase()]?.active?.data

    /** Highest multiplier among the given types, never below 1. */
    fun getCombinedMultiplier(vararg typeIds: String): Float {
        var best = 1f
        for (id in typeIds) {
            best = maxOf(best, getMultiplier(id))
        }
        return best
    }

    fun getFishingMultiplier(): Float =
        getCombinedMultiplier("bait", "fishing")

    /** Returns the active type-target key, or null if none. */
    fun getTypeTarget(): String? {
        // The active data of the type booster, lowercased and trimmed; null when no type booster
        // is running.
        return getActiveData("type")?.lowercase()?.trim()
    }

    // ===== Admin commands =====
    fun info(typeId: String): InfoData? {
        val normalized = typeId.lowercase()
        val rt = runtimes[normalized] ?: return null
        // toList copies the queue list, so callers can iterate it without seeing later queue
        // changes.
        return InfoData(normalized, rt.active, rt.queue.toList())
    }

    /**
     * Returns true only when the new booster becomes active immediately; queued boosters are
     * stored but not started.
     */
    fun activate(
        server: MinecraftServer,
        typeId: String,
        multiplier: Float,
        durationTicks: Int,
        message: String,
        announce: Boolean = true,
        data: String? = null,
        activatorName: String? = null,
        activatorUuid: String? = null,
        webhookMessage: String? = null
    ): Boolean {
        val normalized = typeId.lowercase()
        val rt = runtimes[normalized] ?: return false

        // Example: with 2.0 active, activating 3.0 pauses the 2.0 and queues it, then starts 3.0
        // (true); activating 1.5 or another 2.0 queues it (false), since only a strictly higher
        // multiplier takes over.
        val becomesActiveNow = when {
            rt.active == null -> {
                rt.active = BoosterInstance(
                    typeId = normalized,
                    multiplier = multiplier,
                    durationTicks = durationTicks,
                    message = message,
                    data = data,
                    activatorName = activatorName,
                    activatorUuid = activatorUuid,
                    webhookMessage = webhookMessage
                ).also { it.start() }

                // initialDuration is taken after start so it reflects the remaining ticks the new
                // instance begins with.
                rt.initialDuration = rt.active!!.remainingTicks
                rt.bossBar.method_14091(true)
                true
            }
            multiplier > rt.active!!.multiplier -> {
                rt.active!!.pause()
                rt.queue.add(rt.active!!)
                // Sorting after each add keeps the highest multiplier at the head, which is what
                // poll takes next.
                rt.queue.sortByDescending { it.multiplier }

                rt.active = BoosterInstance(
                    typeId = normalized,
                    multiplier = multiplier,
                    durationTicks = durationTicks,
                    message = message,
                    data = data,
                    activatorName = activatorName,
                    activatorUuid = activatorUuid,
                    webhookMessage = webhookMessage
                ).also { it.start() }

                rt.initialDuration = rt.active!!.remainingTicks
                rt.bossBar.method_14091(true)
                true
            }
            else -> {
                rt.queue.add(
                    BoosterInstance(
                        typeId = normalized,
                        multiplier = multiplier,
                        durationTicks = durationTicks,
                        message = message,
                        data = data,
                        activatorName = activatorName,
                        activatorUuid = activatorUuid,
                        webhookMessage = webhookMessage
                    )
                )
                rt.queue.sortByDescending { it.multiplier }
                false
            }
        }

        rt.lastShownSeconds = Int.MIN_VALUE
        rt.lastQueueSig = 0
        updateBossbar(rt)
        saveNow()

        // Queued boosters are not announced here; they are announced when activateNext starts
        // them.
        if (announce && becomesActiveNow) {
            announceActivation(server, rt)
        }
        return becomesActiveNow
    }

    // ---- Removal support (active or queued) ----
    sealed class RemoveResult {
        /**
         * UnknownType carries the id as typed; the other results carry the multiplier that was
         * asked for.
         */
        data class UnknownType(val typeId: String) : RemoveResult()
        data class NotFound(val mult: Float) : RemoveResult()
        data class RemovedActiveNone(val mult: Float) : RemoveResult()
        data class RemovedActiveNext(val mult: Float) : RemoveResult()
        data class RemovedQueued(val mult: Float) : RemoveResult()
    }

    /**
     * Multipliers match within 0.01, so asking to remove 1.5 also matches a 1.505 booster; the
     * active booster is checked before the queue.
     */
    fun remove(typeId: String, multiplier: Float): RemoveResult {
        val normalized = typeId.lowercase()
        val rt = runtimes[normalized] ?: return RemoveResult.UnknownType(typeId)
        val eps = 0.01f

        // Active?
        val active = rt.active
        if (active != null && kotlin.math.abs(active.multiplier - multiplier) < eps) {
            if (rt.queue.isNotEmpty()) {
                // The queue head takes over without re-sorting or an announcement, unlike
                // activateNext.
                rt.active = rt.queue.poll()
                rt.active!!.start()
                rt.initialDuration = rt.active!!.remainingTicks
                rt.bossBar.method_14091(true)
                rt.lastShownSeconds = Int.MIN_VALUE
                rt.lastQueueSig = 0
                updateBossbar(rt)
                saveNow()
                return RemoveResult.RemovedActiveNext(multiplier)
            } else {
                rt.active = null
                rt.initialDuration = 0
                rt.bossBar.method_14091(false)
                rt.lastShownSeconds = Int.MIN_VALUE
                rt.lastQueueSig = 0
                updateBossbar(rt)
                saveNow()
                return RemoveResult.RemovedActiveNone(multiplier)
            }
        }

        // Queued?
        val it = rt.queue.iterator()
        while (it.hasNext()) {
            val inst = it.next()
            if (kotlin.math.abs(inst.multiplier - multiplier) < eps) {
                it.remove()
                rt.lastShownSeconds = Int.MIN_VALUE
                rt.lastQueueSig = 0
                updateBossbar(rt)
                saveNow()
                return RemoveResult.RemovedQueued(multiplier)
            }
        }
        return RemoveResult.NotFound(multiplier)
    }

    private fun activateNext(server: MinecraftServer, rt: BoosterRuntime) {
        // Sorting first makes poll return the highest multiplier even if the queue order was
        // changed elsewhere, such as by loading.
        rt.queue.sortByDescending { it.multiplier }
        rt.active = rt.queue.poll()
        rt.active?.start()
        rt.initialDuration = rt.active?.remainingTicks ?: 0
        rt.bossBar.method_14091(rt.active != null)
        rt.lastShownSeconds = Int.MIN_VALUE
        rt.lastQueueSig = 0
        updateBossbar(rt)
        saveNow()
        if (rt.active != null) announceActivation(server, rt)
    }

    /**
     * The announced time comes from remainingTicks, so a paused booster resuming from the queue
     * reports what it had left, not its full duration.
     */
    private fun announceActivation(server: MinecraftServer, rt: BoosterRuntime) {
        val active = rt.active ?: return
        val (h, m, s) = hms(active.remainingTicks)
        val messageText = formatMessageSmart(active.message, active.multiplier, h, m, s, active.typeId, active.data, active.activatorName, active.activatorUuid)
        val announcement: class_5250 = LangManager.msg("broadcastBoostActivated", "msg" to messageText)
        server.method_3760().method_43514(announcement, false)

        // Global activation sound
        val sound = SBConfig.config.sounds.boosterActivated
        // The sound goes only to players online at this moment; a blank id or a disabled entry
        // skips it.
        if (sound.enabled && sound.id.isNotBlank()) {
            val playerList: List<class_3222> = server.method_3760().method_14571()
            for (player in playerList) {
                SoundHelper.play(player, sound.id, sound.volume, sound.pitch)
            }
        }

        DiscordWebhook.sendBoosterActivated(rt.def.id, active.multiplier, active.remainingTicks, active.data, "global", activatorName = active.activatorName, activatorUuid = active.activatorUuid, customMessage = active.webhookMessage)
    }

    /**
     * The text is rebuilt only when the shown second or the queue signature changes; progress is
     * updated on every call.
     */
    private fun updateBossbar(rt: BoosterRuntime) {
        val active = rt.active ?: run {
            rt.bossBar.method_5413(class_2561.method_43470(""))
            rt.bossBar.method_5408(0f)
            rt.lastShownSeconds = Int.MIN_VALUE
            rt.lastQueueSig = 0
            return
        }

        val secondsLeft = active.remainingSeconds()
        // The queue is listed only on the bar of the booster whose id is shiny, and only when the
        // config enables it.
        val showQueue = (rt.def.id == "shiny" && SBConfig.config.shiny.showQueueOnBossbar)

        // Signature of the queue contents, used to detect when the bar text must be rebuilt
        val queueSig =
            if (showQueue && rt.queue.isNotEmpty()) 31 * rt.queue.fold(1) { acc, b -> 31 * acc + java.lang.Float.floatToIntBits(b.multiplier) } + rt.queue.size
            else 0

        if (secondsLeft != rt.lastShownSeconds || queueSig != rt.lastQueueSig) {
            val (h, m, s) = hmsSeconds(secondsLeft)
            val raw = formatMessageSmart(active.message, active.multiplier, h, m, s, active.typeId, active.data, active.activatorName, active.activatorUuid)
            
            // Process custom colors and standard formatting
            val processedMessage = CustomColorParser.processAllFormats(raw, class_2583.field_24360)
            
            val queueTxt: class_5250 =
                if (showQueue && rt.queue.isNotEmpty()) {
                    // Each multiplier is shown with one decimal and an x, e.g. 3.0 then 2.5 reads
                    // 3.0x → 2.5x.
                    val list = rt.queue.joinToString(" → ") { "%.1f".format(it.multiplier) + "x" }
                    class_2561.method_43470(" ").method_10852(class_2561.method_43470("| Queue: $list").method_27692(class_124.field_1065))
                } else class_2561.method_43470("")
            rt.bossBar.method_5413(
                class_2561.method_43470("")
                    .method_10852(processedMessage)
                    .method_10852(queueTxt)
            )
            rt.lastShownSeconds = secondsLeft
            rt.lastQueueSig = queueSig
        }

        rt.bossBar.method_5408(active.progress())
    }

    private fun hms(ticks: Int): Triple<Int, Int, Int> {
        // Divides by 20 ticks per second and clamps negatives to 0: 1500 ticks gives 75 seconds,
        // that is (0, 1, 15).
        val secTot = (ticks / 20).coerceAtLeast(0)
        return hmsSeconds(secTot)
    }

    private fun hmsSeconds(secTot: Int): Triple<Int, Int, Int> {
        // Example: 3725 seconds gives 1 hour, 2 minutes (62 mod 60) and 5 seconds.
        val safe = secTot.coerceAtLeast(0)
        val h = safe / 3600
        val m = (safe / 60) % 60
        val s = safe % 60
        return Triple(h, m, s)
    }

    private fun formatMessageSmart(
        raw: String,
        mult: Float,
        h: Int, m: Int, s: Int,
        typeId: String,
        data: String?,
        activatorName: String? = null,
        activatorUuid: String? = null
    ): String {
        // Forwards to BoosterPlaceholders with every override left null, so bar text and
        // announcements use the same placeholder handling.
        return BoosterPlaceholders.applyAndFormat(
            raw = raw,
            mult = mult,
            h = h, m = m, s = s,
            typeId = typeId,
            data = data,
            multFmtOverride = null,
            typeLabelOverride = null,
            activatorName = activatorName,
            activatorUuid = activatorUuid,
            playerNameOverride = null
        )
    }

    /**
     * The queue list is a copy, but its BoosterInstance entries are the same objects the runtime
     * holds.
     */
    data class InfoData(val typeId: String, val active: BoosterInstance?, val queue: List<BoosterInstance>)

    // ---- Clear commands ----
    sealed class ClearResult {
        /**
         * queued is the queue size before clearing, and hadActive tells whether a booster was
         * running.
         */
        data class Cleared(val typeId: String, val hadActive: Boolean, val queued: Int) : ClearResult()
        data class Empty(val typeId: String) : ClearResult()
        data class UnknownType(val typeId: String) : ClearResult()
    }

    /**
     * Drops the active booster and the whole queue without an announcement; Empty is returned, and
     * nothing is saved, when both were already empty.
     */
    fun clear(typeId: String): ClearResult {
        val normalized = typeId.lowercase()
        val rt = runtimes[normalized] ?: return ClearResult.UnknownType(typeId)

        val hadActive = rt.active != null
        val queued = rt.queue.size
        if (!hadActive && queued <= 0) {
            return ClearResult.Empty(normalized)
        }

        // wipe everything for this booster
        rt.active = null
        rt.queue.clear()
        rt.initialDuration = 0
        rt.bossBar.method_14091(false)

        // reset cached bossbar state
        rt.lastShownSeconds = Int.MIN_VALUE
        rt.lastQueueSig = 0
        updateBossbar(rt)

        saveNow()
        return ClearResult.Cleared(normalized, hadActive, queued)
    }

    /**
     * Returns how many runtimes had anything to clear, and saves once at the end only if that
     * count is above 0.
     */
    fun clearAll(): Int {
        var clearedCount = 0
        for (rt in runtimes.values) {
            val hadSomething = rt.active != null || rt.queue.isNotEmpty()
            if (!hadSomething) continue
            rt.active = null
            rt.queue.clear()
            rt.initialDuration = 0
            rt.bossBar.method_14091(false)
            rt.lastShownSeconds = Int.MIN_VALUE
            rt.lastQueueSig = 0
            updateBossbar(rt)
            clearedCount++
        }
        if (clearedCount > 0) saveNow()
        return clearedCount
    }
}
