// Stand-in for Minecraft (intermediary names): the items, written from the mod's calls.
package net.minecraft;

import java.util.List;

/** Items, each registered in {@link class_7923#field_41178} under its id. */
public final class class_1802 {
    /**
     * Only these ids are registered; other vanilla item ids are unknown here, unlike Minecraft.
     */
    public static final Item field_8162 = register("minecraft:air");
    public static final Item field_8407 = register("minecraft:paper");
    public static final Item field_8575 = register("minecraft:player_head");

    /** The other items the default menu configs and the code name (fillers, buttons, booster icons). */
    private static final List<String> OTHER_IDS = List.of(
            "minecraft:stone",
            "minecraft:gray_stained_glass_pane",
            "minecraft:barrier",
            "minecraft:nether_star",
            "minecraft:gray_dye",
            "minecraft:bucket",
            "cobblemon:shiny_stone",
            "cobblemon:heat_rock",
            "cobblemon:poke_ball",
            "cobblemon:rare_candy",
            "cobblemon:poke_bait",
            "cobblemon:poke_rod",
            "cobblemon:poke_snack",
            "cobblemon:hp_up",
            "cobblemon:blank_tm");

    static {
        for (String id : OTHER_IDS) {
            register(id);
        }
    }

    private class_1802() {
    }

    private static Item register(String id) {
        class_2960 itemId = class_2960.method_60654(id);
        return class_7923.field_41178.register(itemId, new Item(itemId));
    }

    /** Host-side: loads this class, which registers every item above. */
    public static void bootstrap() {
    }
}
