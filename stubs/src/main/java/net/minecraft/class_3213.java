// Stand-in for Minecraft (intermediary names): a boss bar shown by the server (ServerBossBar), written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A boss bar shown to the players added to it while it is visible. Host-side: every bar made is kept
 * in a list, so a host can ask which bars a player sees.
 */
public class class_3213 extends class_1259 {
    /**
     * Every bar made stays in this list for as long as the class is loaded; Minecraft keeps no
     * such list.
     */
    private static final List<class_3213> ALL = new CopyOnWriteArrayList<>();

    private final Set<class_3222> players = new LinkedHashSet<>();
    private volatile boolean visible = true;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
        ALL.add(this);
    }

    /** Shows the bar to player. */
    public void method_14088(class_3222 player) {
        Objects.requireNonNull(player, "player");
        synchronized (players) {
            players.add(player);
        }
    }

    /** Stops showing the bar to player. */
    public void method_14089(class_3222 player) {
        synchronized (players) {
            players.remove(player);
        }
    }

    /** Shows or hides the bar for all its players. */
    public void method_14091(boolean visible) {
        this.visible = visible;
    }

    /** Host-side: whether player sees this bar now (it is visible and player was added). */
    public boolean isSeenBy(class_3222 player) {
        synchronized (players) {
            return visible && players.contains(player);
        }
    }

    /** Host-side: the bars player sees now, in the order they were made. */
    public static List<class_3213> barsSeenBy(class_3222 player) {
        List<class_3213> out = new ArrayList<>();
        for (class_3213 bar : ALL) {
            if (bar.isSeenBy(player)) {
                out.add(bar);
            }
        }
        return out;
    }
}
