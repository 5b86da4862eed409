package org.rensalix.scobbleboosters.boosters

import java.util.UUID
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

object PlayerBoosterService {

    // --------- sync/runtime ----------
    /** Heavy processing in tick() runs once every this many server ticks. */
    private const val SERVICE_TICK_INTERVAL_TICKS = 20

    /** Counts server ticks and throttles heavy work to once per second. */
    private var serviceTickCounter = 0

    /** Timestamp (ms) of the last autosave of player booster data. */
    private var lastAutosaveMillis = System.currentTimeMillis()

    /** Minimum interval between autosaves in milliseconds (5 minutes). */
    private const val AUTOSAVE_MS = 5L * 60L * 1000L

    private val allowedPersonalTypes = BoosterDefinitions.ALL.map { it.id.lowercase() }.toSet()
    private val playerRuntimes = mutableMapOf<UUID, MutableMap<String, BoosterRuntime>>()

    @Volatile
    private var activePersonalTypes: Set<String> = emptySet()

    /**
     * Returns true if any player currently has an unexpired active personal
     * booster of the given type id.
     */
    fun hasAnyActive(typeId: String): Boolean =
        activePersonalTypes.contains(typeId.lowercase())

    private fun refreshActiveTypes(now: Long = System.currentTimeMillis()) {
        val types = mutableSetOf<String>()
        for ((_, map) in playerRuntimes) {
            for ((typeId, rt) in map) {
                // Expired-but-not-yet-cleared instances are excluded, so hasAnyActive can turn
                // false up to one interval before tick() nulls them.
                if (rt.active != null && !rt.active!!.isExpired(now)) {
                    types.add(typeId.lowercase())
                }
            }
        }
        // A fresh set replaces the old one instead of being mutated, so readers of the volatile
        // field never see a partially built set.
        activePersonalTypes = types
    }

    /**
     * Initialize the service by loading any persisted player boosters. After
     * loading, the active types cache is recalculated so that hasAnyActive()
     * returns accurate results.
     */
    fun init() {
        PlayerBoosterStorage.load(playerRuntimes)
        refreshActiveTypes()
    }

    /**
     * Persist the current runtime state.
     */
    fun saveNow() {
        PlayerBoosterStorage.save(playerRuntimes)
    }

    fun isPersonalType(typeId: String): Boolean =
        allowedPersonalTypes.contains(typeId.lowercase())

    fun addPlayer(player: class_3222) {
        val uuid = player.method_5667()
        val runtimes = runtimesFor(uuid)

        for ((_, rt) in runtimes) {
            rt.bossBar.method_14088(player)
            // Only unexpired boosters are restarted on join. An expired one is left for tick() to
            // hand off or clear.
            if (rt.active != null && !rt.active!!.isExpired()) {
                rt.active!!.start()
                rt.bossBar.method_14091(true)
                // Int.MIN_VALUE can never equal a real remaining-seconds value, so this forces
                // updateBossbar to rebuild the title on the next call instead of skipping it as
                // unchanged.
                rt.lastShownSeconds = Int.MIN_VALUE
                rt.lastQueueSig = 0
                updateBossbar(rt)
            }
        }
    }

    fun removePlayer(player: class_3222) {
        // The runtime map is not removed on leave, so boosters and queues for offline players stay
        // in memory and keep being persisted.
        val runtimes = playerRuntimes[player.method_5667()] ?: return
        for ((_, rt) in runtimes) {
            rt.bossBar.method_14089(player)
        }
    }

    fun tick(server: MinecraftServer) {
        // The counter starts at 0, so the first heavy pass runs on the 20th call. After
        // Int.MAX_VALUE calls it wraps to negative, and the modulo then still yields 0 once every
        // 20 calls.
        serviceTickCounter++
        if (serviceTickCounter % SERVICE_TICK_INTERVAL_TICKS != 0) return

        val now = System.currentTimeMillis()

        // Periodically persist current personal booster state if there is at least
        // one active booster across all players, at most every 5 minutes. If no
        // boosters are active, no save occurs. Once a save is triggered, the timer
        // is reset and will not trigger again until another 5 minutes elapse.
        run {
            // Only the presence of an active instance is checked here, not expiry, so an expired
            // booster still awaiting handoff also counts as activity and allows a save.
            val anyActive = playerRuntimes.any { (_, map) ->
                map.any { it.value.active != null }
            }
            // Autosave needs both an active booster and 5 minutes since the last save.
            // Activations, expiries and clears already call saveNow directly.
            if (anyActive && (now - lastAutosaveMillis) >= AUTOSAVE_MS) {
                saveNow()
                lastAutosaveMillis = now
            }
        }

        for ((uuid, runtimes) in playerRuntimes) {
            // This is null when the player is offline. Queued boosters still advance for offline
            // players, but the chat message and webhook in activateNext are skipped.
            val player = server.method_3760().method_14602(uuid)
            for ((_, rt) in runtimes) {
                if (rt.active == null) continue

                // Expiry is evaluated at most once per service interval, so a booster can outlive
                // its duration by up to about 20 ticks.
                if (rt.active!!.isExpired(now)) {
                    if (rt.queue.isNotEmpty()) {
                        activateNext(player, rt)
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
                    updateBossbar(rt)
                }
            }
        }

        // Recomputed after the expiry handoff so hasAnyActive reflects boosters that ended or
        // started during this pass.
        refreshActiveTypes(now)
    }

    /**
     * Get the active multiplier for the given player UUID and booster type. If no
     * booster of the specified type is active for the player, this returns 1.0.
     */
    fun getMultiplier(playerUuid: UUID?, typeId: String): Float {
        if (playerUuid == null) return 1.0f
        val runtimes = playerRuntimes[playerUuid] ?: return 1.0f
        val rt = runtimes[typeId.lowercase()] ?: return 1.0f
        // The stored multiplier is returned even if the instance has expired but tick() has not
        // yet cleared it.
        val active = rt.active ?: return 1.0f
        return active.multiplier
    }

    /**
     * Retrieve the raw additional data string attached to the given player UUID and
     * booster type. Returns null if no booster is active or no data was provided.
     */
    fun getData(playerUuid: UUID?, typeId: String): String? {
        if (playerUuid == null) return null
        val runtimes = playerRuntimes[playerUuid] ?: return null
        val rt = runtimes[typeId.lowercase()] ?: return null
        val active = rt.active ?: return null
        return active.data
    }

    /**
     * Retrieve the additional data of the active personal "type" booster, which
     * holds the targeted type. Returns null if no booster is active or no type
     * target was specified.
     */
    fun getTypeTarget(playerUuid: UUID?): String? {
        return getData(playerUuid, "type")
    }

    /**
     * Compute the best multiplier between a server-wide booster (if any) and a
     * personal booster of the same type for the given player. If neither
     * exists, returns 1.0.
     */
    fun getBestMultiplier(playerUuid: UUID?, typeId: String): Float {
        val global = BoosterService.getMultiplier(typeId)
        val personal = getMultiplier(playerUuid, typeId)
        // Server and personal boosters never stack: the larger multiplier wins. With server 1.5
        // and personal 2.0, the result is 2.0.
        return maxOf(global, personal)
    }

    /**
     * Compute the best personal multiplier among multiple booster type ids for a
     * player. The highest value wins; returns 1.0 if none is active.
     */
    fun getCombinedMultiplier(playerUuid: UUID?, vararg typeIds: String): Float {
        // Starting from 1.0 means a multiplier below 1.0 is never returned from here.
        var best = 1.0f
        for (t in typeIds) {
            best = maxOf(best, getMultiplier(playerUuid, t))
        }
        return best
    }

    /**
     * Return the best personal fishing-related multiplier for a player among
     * boosters of type "bait" and "fishing".
     */
    fun getFishingMultiplier(playerUuid: UUID?): Float {
        return getCombinedMultiplier(playerUuid, "bait", "fishing")
    }

    /**
     * Return the best personal snack-related multiplier for a player among
     * boosters of type "bait" and "snack". This mirrors the fishing multiplier
     * logic.
     */
    fun getSnackMultiplier(playerUuid: UUID?): Float {
        return getCombinedMultiplier(playerUuid, "bait", "snack")
    }

    /**
     * Retrieve a snapshot of the active booster and queue for the given player UUID and booster type.
     * If the type is invalid or no runtime is present for the type, null is returned.
     */
    fun info(playerUuid: UUID, typeId: String): InfoData? {
        val normalizedType = typeId.lowercase()
        if (!isPersonalType(normalizedType)) return null
        // runtimesFor creates and stores an entry for an unseen UUID, so even this query adds the
        // player to playerRuntimes.
        val runtime = runtimesFor(playerUuid)[normalizedType] ?: return null
        return InfoData(
            playerUuid = playerUuid,
            typeId = normalizedType,
            active = runtime.active,
            queue = runtime.queue.toList()
        )
    }

    /**
     * Activate a personal booster instance. Returns true if it became active
     * immediately, false if it was queued or could not be created.
     */
    fun activate(
        server: MinecraftServer,
        player: class_3222,
        typeId: String,
        multiplier: Float,
        durationTicks: Int,
        message: String,
        data: String? = null,
        activatorName: String? = null,
        activatorUuid: String? = null,
        webhookMessage: String? = null
    ): Boolean {
        val normalizedType = typeId.lowercase()
        if (!isPersonalType(normalizedType)) return false

        // The key is lowercased, but runtimesFor stores entries under def.id as given. A
        // definition id with capitals would fail this lookup and return false.
        val runtime = runtimesFor(player.method_5667())[normalizedType] ?: return false
        runtime.bossBar.method_14088(player)

        var becomesActiveNow = false

        // A stronger booster pre-empts the current one. The current instance is paused and pushed
        // back into the queue, so its remaining time is kept for later. An equal or weaker booster
        // only joins the queue.
        if (runtime.active != null) {
            val current = runtime.active!!
            if (multiplier > current.multiplier) {
                current.pause()
                runtime.queue.add(current)
                // The queue is kept sorted by descending multiplier, so the strongest waiting
                // booster is polled first. Equal multipliers keep their relative order because
                // sortByDescending is stable.
                runtime.queue.sortByDescending { it.multiplier }

                val newActive = BoosterInstance(
                    normalizedType, multiplier, durationTicks, message, data,
                    player.method_5477().string, player.method_5667().toString(), activatorName, activatorUuid, webhookMessage
                )
                newActive.start()
                runtime.active = newActive
                // initialDuration records the starting length of the instance that is now active.
                runtime.initialDuration = runtime.active!!.remainingTicks
                runtime.bossBar.method_14091(true)
                becomesActiveNow = true
            } else {
                runtime.queue.add(
                    BoosterInstance(
                        normalizedType, multiplier, durationTicks, message, data,
                        player.method_5477().string, player.method_5667().toString(), activatorName, activatorUuid, webhookMessage
                    )
                )
                runtime.queue.sortByDescending { it.multiplier }
                becomesActiveNow = false
            }
        } else {
            val newActive = BoosterInstance(
                normalizedType, multiplier, durationTicks, message, data,
                player.method_5477().string, player.method_5667().toString(), activatorName, activatorUuid, webhookMessage
            )
            newActive.start()
            runtime.active = newActive
            runtime.initialDuration = runtime.active!!.remainingTicks
            runtime.bossBar.method_14091(true)
            becomesActiveNow = true
        }

        runtime.lastShownSeconds = Int.MIN_VALUE
        runtime.lastQueueSig = 0
        updateBossbar(runtime)
        // Every activation, including one that only queues, is persisted immediately.
        saveNow()
        refreshActiveTypes()

        if (becomesActiveNow) {
            val snd = SBConfig.config.sounds.boosterActivated
            if (snd.enabled && snd.id.isNotBlank()) {
                SoundHelper.play(player, snd.id, snd.volume, snd.pitch)
            }

            val typeLabel = LangManager.str(typeNameKey(normalizedType), normalizedType)
            player.method_43496(
                LangManager.msg(
                    "personalBoostActivated",
                    "type" to typeLabel,
                    "mult" to "%.1f".format(multiplier)
                )
            )

            // When the booster was only queued, this branch is not reached. Here remainingTicks of
            // the new active instance is used, falling back to the requested duration.
            val personalDurationTicks = runtime.active?.remainingTicks ?: durationTicks
            DiscordWebhook.sendBoosterActivated(
                normalizedType,
                multiplier,
                personalDurationTicks,
                data,
                "personal",
                player.method_5477().string,
                player.method_5667().toString(),
                activatorName,
                activatorUuid,
                runtime.active?.webhookMessage
            )
        }

        return becomesActiveNow
    }

    /**
     * Clear a single personal booster runtime. Returns what was cleared, or why nothing was.
     */
    fun clear(playerUuid: UUID, typeId: String): ClearResult {
        val normalizedType = typeId.lowercase()
        if (!isPersonalType(normalizedType)) return ClearResult.UnknownType(typeId)
        val runtime = runtimesFor(playerUuid)[normalizedType] ?: return ClearResult.UnknownType(typeId)

        val wasActive = runtime.active != null
        // The Empty result means the runtime existed but held neither an active nor a queued
        // booster, so nothing is saved or changed.
        val hadSomething = wasActive || runtime.queue.isNotEmpty()
        if (!hadSomething) return ClearResult.Empty(normalizedType)

        // The queue size is captured before clearing so the result can report how many queued
        // boosters were dropped.
        val queuedCount = runtime.queue.size
        runtime.active = null
        runtime.queue.clear()
        runtime.initialDuration = 0
        runtime.bossBar.method_14091(false)
        runtime.lastShownSeconds = Int.MIN_VALUE
        runtime.lastQueueSig = 0
        updateBossbar(runtime)
        saveNow()
        refreshActiveTypes()

        return ClearResult.Cleared(normalizedType, wasActive, queuedCount)
    }

    /**
     * Clear all personal booster runtimes for the player. Returns number of types cleared.
     */
    fun clearAll(playerUuid: UUID): Int {
        val runtimes = runtimesFor(playerUuid)
        var cleared = 0
        for ((_, rt) in runtimes) {
            if (rt.active != null || rt.queue.isNotEmpty()) {
                rt.active = null
                rt.queue.clear()
                rt.initialDuration = 0
                rt.bossBar.method_14091(false)
                rt.lastShownSeconds = Int.MIN_VALUE
                rt.lastQueueSig = 0
                updateBossbar(rt)
                cleared++
            }
        }
        // Saving and the cache refresh happen once after the loop, and only when something was
        // cleared.
        if (cleared > 0) {
            saveNow()
            refreshActiveTypes()
        }
        return cleared
    }

    internal fun runtimesFor(uuid: UUID): MutableMap<String, BoosterRuntime> {
        return playerRuntimes.getOrPut(uuid) {
            val map = mutableMapOf<String, BoosterRuntime>()
            for (def in BoosterDefinitions.ALL) {
                // Only definitions whose lowercased id is in the allowed set get a runtime. Each
                // one gets its own hidden boss bar, with the colour and style from its definition.
                if (isPersonalType(def.id)) {
                    val bar = class_3213(
                        class_2561.method_43470(""),
                        def.bossBarColor,
                        def.bossBarStyle
                    )
                    bar.method_14091(false)
                    map[def.id] = BoosterRuntime(def, bar)
                }
            }
            map
        }
    }

    private fun activateNext(player: class_3222?, rt: BoosterRuntime) {
        // Sorting again before poll keeps the highest-multiplier entry first even if the queue
        // order was changed elsewhere, for example by loaded data.
        rt.queue.sortByDescending { it.multiplier }
        rt.active = rt.queue.poll()
        // start() resumes the instance. A paused pre-empted booster continues from its saved
        // remaining time.
        rt.active?.start()
        rt.initialDuration = rt.active?.remainingTicks ?: 0

        // The bar is hidden when the queue was empty and poll() returned null.
        rt.bossBar.method_14091(rt.active != null)
        rt.lastShownSeconds = Int.MIN_VALUE
        rt.lastQueueSig = 0
        updateBossbar(rt)
        saveNow()

        if (player != null && rt.active != null) {
            val next = rt.active!!
            val typeLabel = LangManager.str(typeNameKey(next.typeId), next.typeId)

            player.method_43496(
                LangManager.msg(
                    "personalBoostNext",
                    "type" to typeLabel,
                    "mult" to "%.1f".format(next.multiplier)
                )
            )

            DiscordWebhook.sendBoosterActivated(
                next.typeId,
                next.multiplier,
                next.remainingTicks,
                next.data,
                "personal",
                next.playerName ?: player.method_5477().string,
                next.playerUuid ?: player.method_5667().toString(),
                next.activatorName,
                next.activatorUuid,
                next.webhookMessage
            )
        }
    }

    private fun updateBossbar(rt: BoosterRuntime) {
        val active = rt.active
        if (active == null) {
            rt.bossBar.method_5413(class_2561.method_43470(""))
            rt.bossBar.method_5408(0f)
            rt.lastShownSeconds = Int.MIN_VALUE
            rt.lastQueueSig = 0
            return
        }

        val seconds = active.remainingSeconds()
        // Signature of the queue contents, so the title is only rebuilt when it changes.
        val queueSig = if (rt.queue.isEmpty()) 0 else {
            var hash = 1
            for (b in rt.queue) {
                hash = 31 * hash + b.multiplier.toBits()
            }
            31 * hash + rt.queue.size
        }

        // The text is rebuilt only when the displayed second or the queue signature changes.
        // Progress is still pushed on every call.
        if (seconds != rt.lastShownSeconds || queueSig != rt.lastQueueSig) {
            val (h, m, s) = hmsSeconds(seconds)

            val baseText = formatMessageSmart(
                active.message, active.multiplier, h, m, s,
                active.typeId, active.data,
                active.playerName, active.playerUuid, active.activatorName, active.activatorUuid
            )
            val coloredBase = CustomColorParser.processAllFormats(baseText, class_2583.field_24360)

            val queueText: class_5250 = if (rt.queue.isNotEmpty()) {
                // Example: a queue of 2.0 then 1.5 renders as "| Queue: 2.0x → 1.5x".
                val qs = rt.queue.joinToString(" → ") { "%.1f".format(it.multiplier) + "x" }
                class_2561.method_43470(" ").method_10852(
                    class_2561.method_43470("| Queue: $qs")
                        .method_27692(class_124.field_1065)
                )
            } else {
                class_2561.method_43470("")
            }

            rt.bossBar.method_5413(class_2561.method_43470("").method_10852(coloredBase).method_10852(queueText))
            rt.lastShownSeconds = seconds
            rt.lastQueueSig = queueSig
        }

        rt.bossBar.method_5408(active.progress())
    }

    /**
     * Unknown ids return the id itself, which is then passed to LangManager.str as the key.
     */
    private fun typeNameKey(typeId: String): String = when (typeId.lowercase()) {
        "bucket" -> "typeNameBucket"
        "fishing" -> "typeNameFishing"
        "experience" -> "typeNameExperience"
        "iv" -> "typeNameIV"
        "bait" -> "typeNameBait"
        "type" -> "typeNameType"
        "catch" -> "typeNameCatch"
        "shiny" -> "typeNameShiny"
        "snack" -> "typeNameSnack"
        "hiddenability" -> "typeNameHiddenAbility"
        else -> typeId
    }

    private fun personalBossbarKey(typeId: String): String = when (typeId.lowercase()) {
        "bucket" -> "personalBossbarBucket"
        "fishing" -> "personalBossbarFishing"
        "experience" -> "personalBossbarExperience"
        "iv" -> "personalBossbarIV"
        "bait" -> "personalBossbarBait"
        "type" -> "personalBossbarType"
        "catch" -> "personalBossbarCatch"
        "shiny" -> "personalBossbarShiny"
        "snack" -> "personalBossbarSnack"
        "hiddenability" -> "personalBossbarHiddenAbility"
        else -> "personalBossbarGeneric"
    }

    private fun fallbackPersonalBossbar(typeId: String): String {
        val pretty = if (typeId.isNotEmpty()) typeId[0].uppercase() + typeId.substring(1) else typeId
        return "&dPersonal $pretty Booster! &b%.1fx &8(&e%dh %dm %ds&8)"
    }

    private fun hmsSeconds(secTot: Int): Triple<Int, Int, Int> {
        // Negative input is clamped to 0. For example, 3725 seconds gives 1h 2m 5s.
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
        playerName: String? = null,
        playerUuid: String? = null,
        activatorName: String? = null,
        activatorUuid: String? = null
    ): String {
        return BoosterPlaceholders.applyAndFormat(
            raw,
            mult,
            h,
            m,
            s,
            typeId,
            data,
            playerName,
            playerUuid,
            activatorName,
            activatorUuid,
            null
        )
    }

    /**
     * Both UnknownType results keep the caller's original spelling of the type, while Empty and
     * Cleared report the lowercased id.
     */
    sealed class ClearResult {
        data class UnknownType(val typeId: String) : ClearResult()
        data class Empty(val typeId: String) : ClearResult()
        data class Cleared(val typeId: String, val hadActive: Boolean, val queued: Int) : ClearResult()
    }

    data class InfoData(
        val playerUuid: UUID,
        val typeId: String,
        val active: BoosterInstance?,
        val queue: List<BoosterInstance>
    )
}
