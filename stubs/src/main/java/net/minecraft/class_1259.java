// Stand-in for Minecraft (intermediary names): a boss bar (BossBar), written from the mod's calls.
package net.minecraft;

import java.util.Objects;

/** A bar with a name, a fill percent (0 to 1), a colour and a style. */
public abstract class class_1259 {
    private volatile class_2561 name;
    private volatile float percent = 1.0f;

    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = Objects.requireNonNull(name, "name");
        // Colour and style are only null-checked; real bars keep them.
        Objects.requireNonNull(color, "color");
        Objects.requireNonNull(style, "style");
    }

    /** Sets the name shown above the bar. */
    public void method_5413(class_2561 name) {
        this.name = Objects.requireNonNull(name, "name");
    }

    /** Sets how full the bar is, from 0 to 1. */
    public void method_5408(float percent) {
        this.percent = percent;
    }

    /** Host-side. */
    public class_2561 getName() {
        return name;
    }

    /** Host-side. */
    public float getPercent() {
        return percent;
    }

    /** Bar colours; only the one the mod names. */
    public enum class_1260 {
        /** Purple. */
        field_5783
    }

    /** Bar styles; only the one the mod names. */
    public enum class_1261 {
        /** One continuous progress bar. */
        field_5795
    }
}
