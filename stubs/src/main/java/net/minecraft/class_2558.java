// Stand-in for Minecraft (intermediary names): a text's click event (ClickEvent), written from the mod's calls.
package net.minecraft;

import java.util.Objects;

/** What clicking a text does: an action and its value (a command, a URL, or text to copy). */
public record class_2558(class_2559 action, String value) {

    public class_2558 {
        Objects.requireNonNull(action, "action");
        Objects.requireNonNull(value, "value");
    }

    /** The click actions. */
    public enum class_2559 {
        /** Run a command. */
        field_11750,
        /** Put a command in the chat box. */
        field_11745,
        /** Open a URL. */
        field_11749,
        /** Copy to the clipboard. */
        field_21462
    }
}
