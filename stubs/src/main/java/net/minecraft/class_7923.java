// Stand-in for Minecraft (intermediary names): the built-in registries, written from the mod's calls.
package net.minecraft;

import java.util.List;

/** Registries: sound events (unknown id gives null) and items (unknown id gives air). */
public final class class_7923 {
    public static final Registry<SoundEvent> field_41172 = new Registry<>(null);
    public static final Registry<Item> field_41178 = new Registry<>(class_2960.method_60654("minecraft:air"));

    /**
     * The sounds the default configs name (booster activation sounds and the menu sounds), then a few
     * ordinary ones so that sound suggestions offer more than the defaults.
     */
    private static final List<String> SOUND_IDS = List.of(
            "minecraft:block.beacon.activate",
            "minecraft:entity.experience_orb.pickup",
            "minecraft:ui.button.click",
            "minecraft:block.note_block.bass",
            "minecraft:block.note_block.pling",
            "minecraft:block.note_block.bell",
            "minecraft:entity.player.levelup",
            "minecraft:entity.item.pickup",
            "minecraft:block.chest.open",
            "minecraft:block.chest.close",
            "minecraft:block.anvil.land");

    static {
        // Only these sounds are registered here; in Minecraft every vanilla sound id resolves.
        for (String id : SOUND_IDS) {
            class_2960 soundId = class_2960.method_60654(id);
            field_41172.register(soundId, new SoundEvent(soundId));
        }
        // The items register themselves in class_1802; loading it here fills the item registry
        // whichever of the two classes is used first.
        class_1802.bootstrap();
    }

    private class_7923() {
    }
}
