// Stand-in for Fabric API: an event listeners register with, written from the mod's calls.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Listeners of one kind of event, called in the order they registered. */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    /** Host-side. */
    public Event() {
    }

    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    /** Host-side: calls each listener, in registration order. */
    public void fire(Consumer<? super T> call) {
        for (T listener : listeners) {
            call.accept(listener);
        }
    }
}
