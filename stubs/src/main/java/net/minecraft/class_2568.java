// Stand-in for Minecraft (intermediary names): a text's hover event (HoverEvent), written from the mod's calls.
package net.minecraft;

import java.util.Objects;

/** What hovering over a text shows: an action and a value of that action's type. */
public final class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_5247<T> action, T value) {
        this.action = Objects.requireNonNull(action, "action");
        this.value = action.valueType().cast(Objects.requireNonNull(value, "value"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2568 other && action == other.action && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    /** A hover action together with the type of value it shows. */
    public static final class class_5247<T> {
        /** Show a text. */
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text", class_2561.class);

        /**
         * Only show_text exists here; Minecraft also has show_item and show_entity.
         */
        private final String name;
        private final Class<T> valueType;

        private class_5247(String name, Class<T> valueType) {
            this.name = name;
            this.valueType = valueType;
        }

        /** Host-side. */
        public Class<T> valueType() {
            return valueType;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
