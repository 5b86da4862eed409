// Stand-in for Cobblemon: the event raised when a fishing rod's bait is about to be used up, written from the mod's calls.
package com.cobblemon.mod.common.api.events.fishing

/** A subscriber that cancels it keeps the bait from being used up. */
class BaitConsumedEvent {
    /** Host-side: whether a subscriber cancelled the event. */
    var isCanceled: Boolean = false
        private set

    fun cancel() {
        isCanceled = true
    }
}
