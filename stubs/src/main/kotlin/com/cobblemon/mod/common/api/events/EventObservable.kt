// Stand-in for Cobblemon: an event that keeps its subscribers, written from the mod's calls.
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.Priority
import java.util.concurrent.CopyOnWriteArrayList

class EventObservable<T> {
    private class Subscriber<T>(val priority: Priority, val handler: (T) -> Unit)

    private val subscribers = CopyOnWriteArrayList<Subscriber<T>>()

    fun subscribe(priority: Priority, handler: (T) -> Unit) {
        subscribers.add(Subscriber(priority, handler))
    }

    /**
     * Host-side: hands the event to every subscriber, HIGHEST priority first; subscribers of the same
     * priority run in the order they subscribed. Returns the event.
     */
    fun post(event: T): T {
        subscribers.sortedBy { it.priority.ordinal }.forEach { it.handler(event) }
        return event
    }
}
