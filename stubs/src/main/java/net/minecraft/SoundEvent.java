// Stand-in for Minecraft (intermediary names): a sound event, written from the mod's calls.
package net.minecraft;

import java.util.Objects;

/** A sound known by its id; the sounds themselves live in {@link class_7923#field_41172}. */
public final class SoundEvent {
    private final class_2960 id;

    public SoundEvent(class_2960 id) {
        this.id = Objects.requireNonNull(id, "id");
    }

    public class_2960 id() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
