/*
 * Tracks one active booster, a queue of waiting ones, and two independent pause flags. add,
 * startNext, clearActive and normalize choose which booster is active, then syncTimer runs its
 * clock only while neither flag is set. add and normalize pause boosters as they enter the queue,
 * so normally only the active one's time drains.
 */
package org.rensalix.scobbleboosters.data.model

data class BoosterRuntime(
    var active: BoosterInstance? = null,
    val queue: MutableList<BoosterInstance> = mutableListOf(),
    var manualPaused: Boolean = false,
    var globalPaused: Boolean = false
) {
    fun state(): BoosterState {
        // With nothing active the state is INACTIVE, even if a pause flag is still set.
        if (active == null) return BoosterState.INACTIVE
        return when {
            manualPaused && globalPaused -> BoosterState.PAUSED_MANUAL_AND_GLOBAL
            manualPaused -> BoosterState.PAUSED_MANUAL
            globalPaused -> BoosterState.PAUSED_GLOBAL
            else -> BoosterState.ACTIVE
        }
    }

    fun isPaused(): Boolean = manualPaused || globalPaused

    fun add(instance: BoosterInstance, now: Long = System.currentTimeMillis()): Boolean {
        val current = active
        if (current == null) {
            active = instance
            syncTimer(now)
            return true
        }

        // Only a strictly higher multiplier takes over: with 2.0 active, a new 3.0 sends the old
        // one paused into the queue, while a new 2.0 just waits.
        if (instance.multiplier > current.multiplier) {
            current.pause(now)
            queue += current
            sortQueue()
            active = instance
            syncTimer(now)
            return true
        }

        instance.pause(now)
        queue += instance
        sortQueue()
        return false
    }

    fun syncTimer(now: Long = System.currentTimeMillis()) {
        val current = active ?: return
        // start does nothing if the timer already runs, so repeated syncs keep the original start
        // moment.
        if (isPaused()) current.pause(now) else current.start(now)
    }

    fun startNext(now: Long = System.currentTimeMillis()): BoosterInstance? {
        if (queue.isEmpty()) {
            active = null
            // Only the manual flag resets when moving on; a global pause carries over to the next
            // booster.
            manualPaused = false
            return null
        }

        sortQueue()
        active = queue.removeAt(0)
        manualPaused = false
        syncTimer(now)
        return active
    }

    fun clearActive(now: Long = System.currentTimeMillis()): BoosterInstance? {
        val removed = active ?: return null
        removed.pause(now)
        active = null
        manualPaused = false
        return removed
    }

    fun clearQueue() {
        queue.clear()
    }

    fun clearAll(now: Long = System.currentTimeMillis()) {
        active?.pause(now)
        active = null
        queue.clear()
        manualPaused = false
        globalPaused = false
    }

    fun queueSize(): Int = queue.size

    fun queuePosition(boosterId: String): Int {
        val index = queue.indexOfFirst { it.id == boosterId }
        // Positions are 1-based; -1 means the id is not queued.
        return if (index == -1) -1 else index + 1
    }

    // Highest multiplier first; on ties the older booster goes first.
    fun sortQueue() {
        queue.sortWith(compareByDescending<BoosterInstance> { it.multiplier }.thenBy { it.createdAtMillis })
    }

    // Drops expired boosters and makes sure the strongest one is active.
    fun normalize(now: Long = System.currentTimeMillis()) {
        val current = active
        if (current != null) {
            // Pausing the active booster freezes its time during the swap; the syncTimer call at
            // the end restarts it if no pause flag is set.
            if (current.isExpired(now)) active = null else current.pause(now)
        }

        queue.removeIf { it.isExpired(now) }
        queue.forEach { it.pause(now) }
        sortQueue()

        val bestQueued = queue.firstOrNull()
        if (active == null) {
            if (bestQueued != null) {
                active = queue.removeAt(0)
            }
        } else if (bestQueued != null && bestQueued.multiplier > active!!.multiplier) {
            val previous = active!!
            queue.removeAt(0)
            queue += previous
            active = bestQueued
            sortQueue()
        }

        syncTimer(now)
    }
}
