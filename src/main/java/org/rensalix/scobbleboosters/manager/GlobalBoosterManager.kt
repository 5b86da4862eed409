/*
 * Tracks global boosters as one runtime per booster type, each holding an active booster, a queue
 * and a manual pause flag, all kept in one shared map keyed by the normalized type. Activation,
 * pause and resume check the registry for global support before touching that map. Expired
 * boosters are retired and replaced from the queue lazily in activate and in bulk in tick.
 * Runtimes left with no active booster and an empty queue are dropped by clearActive, tick and
 * restore. Snapshot and restore turn the map into and out of persisted data.
 */
package org.rensalix.scobbleboosters.manager

import java.util.Locale
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.booster.BoosterValidator
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.data.model.BoosterActivationResult
import org.rensalix.scobbleboosters.data.model.BoosterClearResult
import org.rensalix.scobbleboosters.data.model.BoosterControlResult
import org.rensalix.scobbleboosters.data.model.BoosterInstance
import org.rensalix.scobbleboosters.data.model.BoosterRuntime
import org.rensalix.scobbleboosters.data.model.GlobalBoosterExpiryTransition
import org.rensalix.scobbleboosters.data.persistence.BoosterRuntimeData

object GlobalBoosterManager {
    /**
     * Keys are always the output of normalize, so every lookup must normalize first. Entries are
     * created only by activate's getOrPut and by restore.
     */
    private val runtimes = mutableMapOf<String, BoosterRuntime>()

    fun activate(instance: BoosterInstance, now: Long = System.currentTimeMillis()): BoosterActivationResult {
        if (!BoosterValidator.validInstance(instance)) return BoosterActivationResult.InvalidBooster
        val type = normalize(instance.type)
        val definition = BoosterRegistry.get(type) ?: return BoosterActivationResult.UnknownBooster
        if (!definition.supportsGlobal) return BoosterActivationResult.UnsupportedScope

        // Expired boosters are retired before adding, so a stale active booster cannot force the
        // new one into the queue. For example, if A has expired and B is queued, B starts first
        // and the new booster queues behind it.
        val runtime = runtimes.getOrPut(type) { BoosterRuntime() }
        advanceExpired(runtime, now)
        // A copy is made only when normalizing changed the type, so " XP" is stored as "xp".
        val booster = if (instance.type == type) instance else instance.copy(type = type)
        val activated = runtime.add(booster, now)
        // When add reports that the booster did not become active, the result carries its queue
        // position as reported by the runtime.
        return if (activated) BoosterActivationResult.Activated(booster) else BoosterActivationResult.Queued(booster, runtime.queuePosition(booster.id))
    }

    fun stop(typeId: String, now: Long = System.currentTimeMillis()): BoosterControlResult {
        val type = normalize(typeId)
        val definition = BoosterRegistry.get(type) ?: return BoosterControlResult.UNKNOWN_BOOSTER
        if (!definition.supportsGlobal) return BoosterControlResult.UNSUPPORTED_SCOPE
        val runtime = runtimes[type] ?: return BoosterControlResult.NOT_FOUND
        if (runtime.active == null) return BoosterControlResult.NOT_FOUND
        // The flag is set before syncTimer runs with the same now, so the timer is synced against
        // the paused state.
        if (runtime.manualPaused) return BoosterControlResult.ALREADY_PAUSED
        runtime.manualPaused = true
        runtime.syncTimer(now)
        return BoosterControlResult.SUCCESS
    }

    fun start(typeId: String, now: Long = System.currentTimeMillis()): BoosterControlResult {
        val type = normalize(typeId)
        val definition = BoosterRegistry.get(type) ?: return BoosterControlResult.UNKNOWN_BOOSTER
        if (!definition.supportsGlobal) return BoosterControlResult.UNSUPPORTED_SCOPE
        val runtime = runtimes[type] ?: return BoosterControlResult.NOT_FOUND
        if (runtime.active == null) return BoosterControlResult.NOT_FOUND
        if (!runtime.manualPaused) return BoosterControlResult.ALREADY_RUNNING
        runtime.manualPaused = false
        runtime.syncTimer(now)
        return BoosterControlResult.SUCCESS
    }

    fun clearActive(typeId: String, now: Long = System.currentTimeMillis()): BoosterClearResult {
        val type = normalize(typeId)
        // Unlike stop and start, no registry check is made here, and an untracked type gives a
        // result with both fields null.
        val runtime = runtimes[type] ?: return BoosterClearResult(null, null)
        val removed = runtime.clearActive(now)
        // The next queued booster starts only when an active one was actually removed, so an empty
        // state does not pull from the queue.
        val next = if (removed != null) runtime.startNext(now) else null
        cleanup(type, runtime)
        return BoosterClearResult(removed, next)
    }

    fun clearType(typeId: String, now: Long = System.currentTimeMillis()): Int {
        val type = normalize(typeId)
        val runtime = runtimes.remove(type) ?: return 0
        // The count is taken before clearAll empties the runtime. An active booster plus two
        // queued ones gives 3.
        val removed = (if (runtime.active != null) 1 else 0) + runtime.queueSize()
        runtime.clearAll(now)
        return removed
    }

    fun clearEverything(now: Long = System.currentTimeMillis()): Int {
        // The counts are summed before any runtime is cleared, for the same reason as in
        // clearType.
        val removed = runtimes.values.sumOf { (if (it.active != null) 1 else 0) + it.queueSize() }
        runtimes.values.forEach { it.clearAll(now) }
        runtimes.clear()
        return removed
    }

    fun isEffectActive(typeId: String, now: Long = System.currentTimeMillis()): Boolean {
        val type = normalize(typeId)
        // A type disabled in config reports inactive even while a booster is running for it.
        if (!BoosterConfigManager.isEnabled(type)) return false
        val runtime = runtimes[type] ?: return false
        val active = runtime.active ?: return false
        return !runtime.manualPaused && !active.isExpired(now)
    }

    fun getRuntime(typeId: String): BoosterRuntime? = runtimes[normalize(typeId)]

    fun getActive(typeId: String): BoosterInstance? = runtimes[normalize(typeId)]?.active

    /**
     * toList returns a copy, so callers cannot change the live queue through the result.
     */
    fun getQueue(typeId: String): List<BoosterInstance> = runtimes[normalize(typeId)]?.queue?.toList() ?: emptyList()

    fun types(): Set<String> = runtimes.keys.toSet()

    fun tick(now: Long = System.currentTimeMillis()): List<GlobalBoosterExpiryTransition> {
        val transitions = mutableListOf<GlobalBoosterExpiryTransition>()
        val iterator = runtimes.iterator()
        while (iterator.hasNext()) {
            val (_, runtime) = iterator.next()
            // This loops because a booster started from the queue may itself already be expired at
            // now, and each retirement adds its own transition. The break stops the loop if
            // clearActive returns nothing.
            while (runtime.active?.isExpired(now) == true) {
                val expired = runtime.clearActive(now) ?: break
                val next = runtime.startNext(now)
                transitions += GlobalBoosterExpiryTransition(expired, next)
            }
            // Removing through the iterator avoids a ConcurrentModificationException while the map
            // is being walked.
            if (runtime.active == null && runtime.queue.isEmpty()) iterator.remove()
        }
        return transitions
    }

    fun snapshot(now: Long = System.currentTimeMillis()): Map<String, BoosterRuntimeData> {
        return runtimes.mapValues { (_, runtime) ->
            BoosterRuntimeData(runtime.active?.snapshot(now), runtime.queue.map { it.snapshot(now) }, runtime.manualPaused)
        }
    }

    /**
     * All existing state is discarded first. Saved entries whose type is unknown or lacks global
     * support are skipped.
     */
    fun restore(data: Map<String, BoosterRuntimeData>, now: Long = System.currentTimeMillis()) {
        runtimes.clear()
        data.forEach { (rawType, saved) ->
            val type = normalize(rawType)
            val definition = BoosterRegistry.get(type) ?: return@forEach
            if (!definition.supportsGlobal) return@forEach

            // The saved active booster is kept only if its type matches the key ignoring case. It
            // is then rewritten to the normalized type and must pass validation.
            val active = saved.active
                ?.snapshot(now)
                ?.takeIf { it.type.equals(type, ignoreCase = true) }
                ?.let { if (it.type == type) it else it.copy(type = type) }
                ?.takeIf(BoosterValidator::validInstance)

            val queue = saved.queue
                .map { it.snapshot(now) }
                .filter { it.type.equals(type, ignoreCase = true) }
                .map { if (it.type == type) it else it.copy(type = type) }
                .filter(BoosterValidator::validInstance)
                .toMutableList()

            val runtime = BoosterRuntime(active, queue, saved.manualPaused)
            // The runtime is normalized before the emptiness check, so a runtime that ends up
            // empty after normalizing is not stored.
            runtime.normalize(now)
            if (runtime.active != null || runtime.queue.isNotEmpty()) {
                runtimes[type] = runtime
            }
        }
    }

    fun reset() {
        runtimes.clear()
    }

    /**
     * Returns true if at least one active booster was retired, each time starting the next queued
     * one.
     */
    private fun advanceExpired(runtime: BoosterRuntime, now: Long): Boolean {
        var changed = false
        while (runtime.active?.isExpired(now) == true) {
            runtime.clearActive(now)
            runtime.startNext(now)
            changed = true
        }
        return changed
    }

    private fun cleanup(type: String, runtime: BoosterRuntime) {
        if (runtime.active == null && runtime.queue.isEmpty()) runtimes.remove(type)
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the default locale, such as Turkish dotted and
     * dotless i.
     */
    private fun normalize(typeId: String): String = typeId.lowercase(Locale.ROOT).trim()
}
