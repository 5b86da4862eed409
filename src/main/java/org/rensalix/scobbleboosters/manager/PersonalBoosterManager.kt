/*
 * Keeps each player's booster state in memory, as a map from player UUID to normalized booster
 * type to a BoosterRuntime that holds one active booster and a queue. activate checks the instance
 * and its registry definition, catches up on expired boosters, then starts the new booster or
 * queues it. tick, the clear methods and syncGlobalPause move expired or cleared actives on to the
 * next queued booster and prune empty entries. snapshot and restore convert this map to and from
 * BoosterRuntimeData keyed by UUID string, and restore drops anything that no longer validates.
 */
package org.rensalix.scobbleboosters.manager

import java.util.UUID
import org.rensalix.scobbleboosters.booster.BoosterRegistry
import org.rensalix.scobbleboosters.booster.BoosterValidator
import org.rensalix.scobbleboosters.config.BoosterConfigManager
import org.rensalix.scobbleboosters.data.model.BoosterActivationResult
import org.rensalix.scobbleboosters.data.model.BoosterClearResult
import org.rensalix.scobbleboosters.data.model.BoosterInstance
import org.rensalix.scobbleboosters.data.model.BoosterRuntime
import org.rensalix.scobbleboosters.data.model.PersonalBoosterExpiryTransition
import org.rensalix.scobbleboosters.data.persistence.BoosterRuntimeData

object PersonalBoosterManager {
    /**
     * Outer key is the player, inner key is the type after normalize. cleanup, cleanupEmpty and
     * tick remove runtimes with no active booster and an empty queue, and they remove players
     * whose map is left empty.
     */
    private val runtimes: MutableMap<UUID, MutableMap<String, BoosterRuntime>> = mutableMapOf()

    /**
     * Checks run in order, and the first failure is returned: an invalid instance, then an
     * unregistered type, then a type without personal support. Only after all three pass are
     * runtimes created with getOrPut.
     */
    fun activate(playerUuid: UUID, instance: BoosterInstance, globalPaused: Boolean, now: Long = System.currentTimeMillis()): BoosterActivationResult {
        if (!BoosterValidator.validInstance(instance)) return BoosterActivationResult.InvalidBooster
        val type = normalize(instance.type)
        val definition = BoosterRegistry.get(type) ?: return BoosterActivationResult.UnknownBooster
        if (!definition.supportsPersonal) return BoosterActivationResult.UnsupportedScope

        val playerRuntimes = runtimes.getOrPut(playerUuid) { mutableMapOf() }
        val runtime = playerRuntimes.getOrPut(type) { BoosterRuntime() }
        // Expired boosters are advanced first, so a new booster does not queue behind one that has
        // already run out.
        advanceExpired(runtime, now)
        // The runtime takes the caller's global pause state, and syncTimer runs only when that
        // state actually changes.
        if (runtime.globalPaused != globalPaused) {
            runtime.globalPaused = globalPaused
            runtime.syncTimer(now)
        }

        // The instance is copied only when its type differs from the normalized form, so " XP " is
        // stored as "xp".
        val booster = if (instance.type == type) instance else instance.copy(type = type)
        val activated = runtime.add(booster, now)
        return if (activated) BoosterActivationResult.Activated(booster) else BoosterActivationResult.Queued(booster, runtime.queuePosition(booster.id))
    }

    /**
     * Applies to every player who holds this type. The timer is synced before expirations are
     * advanced, and cleanupEmpty then drops runtimes that expiry emptied.
     */
    fun syncGlobalPause(typeId: String, paused: Boolean, now: Long = System.currentTimeMillis()) {
        val type = normalize(typeId)
        runtimes.values.forEach { playerRuntimes ->
            val runtime = playerRuntimes[type] ?: return@forEach
            if (runtime.globalPaused == paused) return@forEach
            runtime.globalPaused = paused
            runtime.syncTimer(now)
            advanceExpired(runtime, now)
        }
        cleanupEmpty()
    }

    fun clearActive(playerUuid: UUID, typeId: String, now: Long = System.currentTimeMillis()): BoosterClearResult {
        val type = normalize(typeId)
        val playerRuntimes = runtimes[playerUuid] ?: return BoosterClearResult(null, null)
        val runtime = playerRuntimes[type] ?: return BoosterClearResult(null, null)
        // The next queued booster starts only if an active booster was actually removed. A runtime
        // that has only a queue keeps it unstarted.
        val removed = runtime.clearActive(now)
        val next = if (removed != null) runtime.startNext(now) else null
        cleanup(playerUuid, type, runtime)
        return BoosterClearResult(removed, next)
    }

    fun clearType(playerUuid: UUID, typeId: String, now: Long = System.currentTimeMillis()): Int {
        val type = normalize(typeId)
        val playerRuntimes = runtimes[playerUuid] ?: return 0
        val runtime = playerRuntimes.remove(type) ?: return 0
        // The count is taken before clearAll. An active booster plus 2 queued gives 3.
        val removed = (if (runtime.active != null) 1 else 0) + runtime.queueSize()
        runtime.clearAll(now)
        if (playerRuntimes.isEmpty()) runtimes.remove(playerUuid)
        return removed
    }

    fun clearPlayer(playerUuid: UUID, now: Long = System.currentTimeMillis()): Int {
        // Removing the player entry first means the sum covers every type the player held.
        val playerRuntimes = runtimes.remove(playerUuid) ?: return 0
        return playerRuntimes.values.sumOf { runtime ->
            val removed = (if (runtime.active != null) 1 else 0) + runtime.queueSize()
            runtime.clearAll(now)
            removed
        }
    }

    fun clearActiveFromAll(typeId: String, now: Long = System.currentTimeMillis()): Int {
        val type = normalize(typeId)
        var removed = 0
        // Iterate over a copy, since cleanup may remove players from runtimes
        runtimes.toList().forEach { (playerUuid, playerRuntimes) ->
            val runtime = playerRuntimes[type] ?: return@forEach
            // Players whose runtime holds only queued boosters are skipped, so the result counts
            // players whose active booster was cleared, not boosters.
            if (runtime.active == null) return@forEach
            runtime.clearActive(now)
            runtime.startNext(now)
            removed += 1
            cleanup(playerUuid, type, runtime)
        }
        cleanupEmpty()
        return removed
    }

    fun clearTypeFromAll(typeId: String, now: Long = System.currentTimeMillis()): Int {
        val type = normalize(typeId)
        var removed = 0
        runtimes.values.forEach { playerRuntimes ->
            val runtime = playerRuntimes.remove(type) ?: return@forEach
            removed += (if (runtime.active != null) 1 else 0) + runtime.queueSize()
            runtime.clearAll(now)
        }
        cleanupEmpty()
        return removed
    }

    fun clearEverything(now: Long = System.currentTimeMillis()): Int {
        var removed = 0
        runtimes.values.forEach { playerRuntimes ->
            playerRuntimes.values.forEach { runtime ->
                removed += (if (runtime.active != null) 1 else 0) + runtime.queueSize()
                runtime.clearAll(now)
            }
        }
        // The count and clearAll run before the map is dropped. reset skips both.
        runtimes.clear()
        return removed
    }

    fun getRuntime(playerUuid: UUID, typeId: String): BoosterRuntime? = runtimes[playerUuid]?.get(normalize(typeId))

    fun getActive(playerUuid: UUID, typeId: String): BoosterInstance? = getRuntime(playerUuid, typeId)?.active

    /**
     * toList returns a separate list, so callers cannot change the runtime's queue.
     */
    fun getQueue(playerUuid: UUID, typeId: String): List<BoosterInstance> = getRuntime(playerUuid, typeId)?.queue?.toList().orEmpty()

    /**
     * Returns false when the type is disabled in config, when there is no runtime or active
     * booster, when the runtime is paused, or when the active booster has expired. Expiry is not
     * advanced here.
     */
    fun isEffectActive(playerUuid: UUID, typeId: String, now: Long = System.currentTimeMillis()): Boolean {
        val type = normalize(typeId)
        if (!BoosterConfigManager.isEnabled(type)) return false
        val runtime = getRuntime(playerUuid, type) ?: return false
        val active = runtime.active ?: return false
        return !runtime.isPaused() && !active.isExpired(now)
    }

    fun tick(now: Long = System.currentTimeMillis()): List<PersonalBoosterExpiryTransition> {
        val transitions = mutableListOf<PersonalBoosterExpiryTransition>()
        // Explicit iterators let empty runtimes and players be removed during the traversal.
        val playerIterator = runtimes.entries.iterator()
        while (playerIterator.hasNext()) {
            val (playerUuid, playerRuntimes) = playerIterator.next()
            val typeIterator = playerRuntimes.entries.iterator()
            while (typeIterator.hasNext()) {
                val runtime = typeIterator.next().value
                // Loops because the booster started next may already be expired when now is far
                // ahead, and each step records its own transition. The break stops the loop if
                // clearActive returns nothing.
                while (runtime.active != null && runtime.active!!.isExpired(now)) {
                    val expired = runtime.clearActive(now) ?: break
                    val next = runtime.startNext(now)
                    transitions.add(PersonalBoosterExpiryTransition(playerUuid, expired, next))
                }
                // Pruning is checked only after all catch-up for this runtime is done.
                if (runtime.active == null && runtime.queue.isEmpty()) typeIterator.remove()
            }
            if (playerRuntimes.isEmpty()) playerIterator.remove()
        }
        return transitions
    }

    /**
     * Stores active and queued snapshots plus manualPaused. globalPaused is not saved.
     */
    fun snapshot(now: Long = System.currentTimeMillis()): Map<String, Map<String, BoosterRuntimeData>> =
        runtimes.mapKeys { (uuid, _) -> uuid.toString() }.mapValues { (_, playerRuntimes) ->
            playerRuntimes.mapValues { (_, runtime) ->
                BoosterRuntimeData(runtime.active?.snapshot(now), runtime.queue.map { it.snapshot(now) }, runtime.manualPaused)
            }
        }

    fun restore(data: Map<String, Map<String, BoosterRuntimeData>>, now: Long = System.currentTimeMillis()) {
        // Replaces all current state. Unparsable UUIDs, unregistered or non-personal types, and
        // runtimes left empty after filtering are skipped.
        runtimes.clear()
        data.forEach { (uuidRaw, savedRuntimes) ->
            val uuid = runCatching { UUID.fromString(uuidRaw) }.getOrNull() ?: return@forEach
            val playerRuntimes = linkedMapOf<String, BoosterRuntime>()
            savedRuntimes.forEach { (typeRaw, saved) ->
                val type = normalize(typeRaw)
                val definition = BoosterRegistry.get(type) ?: return@forEach
                if (!definition.supportsPersonal) return@forEach
                // The saved booster is kept only if its type matches the key ignoring case, and it
                // is retyped to the normalized key. "XP" under "xp" is kept as "xp", while "speed"
                // under "xp" is dropped. It must also pass validInstance.
                val active = saved.active?.snapshot(now)?.takeIf { it.type.equals(type, ignoreCase = true) }?.let { if (it.type == type) it else it.copy(type = type) }?.takeIf { BoosterValidator.validInstance(it) }
                val queue = saved.queue.map { it.snapshot(now) }.filter { it.type.equals(type, ignoreCase = true) }.map { if (it.type == type) it else it.copy(type = type) }.filter { BoosterValidator.validInstance(it) }.toMutableList()
                val runtime = BoosterRuntime(active, queue, saved.manualPaused, false)
                runtime.normalize(now)
                // Only runtimes that still hold something are stored, which keeps the pruning rule
                // from the start of the map.
                if (runtime.active != null || runtime.queue.isNotEmpty()) playerRuntimes[type] = runtime
            }
            if (playerRuntimes.isNotEmpty()) runtimes[uuid] = playerRuntimes
        }
    }

    fun playerUuids(): Set<UUID> = runtimes.keys.toSet()

    fun types(playerUuid: UUID): Set<String> = runtimes[playerUuid]?.keys?.toSet().orEmpty()

    fun reset() {
        // Drops all state without calling clearAll on any runtime and without counting.
        runtimes.clear()
    }

    /**
     * Like tick, this may pass through several expired boosters in one call, but it records no
     * transitions.
     */
    private fun advanceExpired(runtime: BoosterRuntime, now: Long) {
        while (runtime.active != null && runtime.active!!.isExpired(now)) {
            runtime.clearActive(now)
            runtime.startNext(now)
        }
    }

    private fun cleanup(playerUuid: UUID, type: String, runtime: BoosterRuntime) {
        // Only an empty runtime is removed, and the player goes too if it was their last type.
        if (runtime.active == null && runtime.queue.isEmpty()) {
            val playerRuntimes = runtimes[playerUuid] ?: return
            playerRuntimes.remove(type)
            if (playerRuntimes.isEmpty()) runtimes.remove(playerUuid)
        }
    }

    private fun cleanupEmpty() {
        runtimes.values.forEach { playerRuntimes -> playerRuntimes.values.removeIf { it.active == null && it.queue.isEmpty() } }
        runtimes.entries.removeIf { it.value.isEmpty() }
    }

    /**
     * Lowercases and then trims, so " Fly " and "FLY" both become "fly".
     */
    private fun normalize(typeId: String): String = typeId.lowercase().trim()
}
