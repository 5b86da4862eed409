// Stand-in for Minecraft (intermediary names): the item stack component types, written from the mod's calls.
package net.minecraft;

import java.util.List;

/** The component types that menu items carry. */
public final class class_9334 {
    /** Custom name. */
    public static final ComponentType<class_2561> field_49631 =
            new ComponentType<>("minecraft:custom_name", class_2561.class);
    /** Lore lines. */
    public static final ComponentType<class_9290> field_49632 =
            new ComponentType<>("minecraft:lore", class_9290.class);
    /** Custom model data. */
    public static final ComponentType<class_9280> field_49637 =
            new ComponentType<>("minecraft:custom_model_data", class_9280.class);
    /** Enchantment glint. */
    public static final ComponentType<Boolean> field_49641 =
            new ComponentType<>("minecraft:glint", Boolean.class);
    /** Hide the additional tooltip (a marker). */
    public static final ComponentType<class_3902> field_49638 =
            new ComponentType<>("minecraft:hide_additional_tooltip", class_3902.class);
    /** Hide the whole tooltip (a marker). */
    public static final ComponentType<class_3902> field_50074 =
            new ComponentType<>("minecraft:hide_tooltip", class_3902.class);
    /** Player profile of a head. */
    public static final ComponentType<class_9296> field_49617 =
            new ComponentType<>("minecraft:profile", class_9296.class);

    /** Host-side: every type above. */
    public static final List<ComponentType<?>> ALL = List.of(
            field_49631, field_49632, field_49637, field_49641, field_49638, field_50074, field_49617);

    private class_9334() {
    }

    /** Host-side: the type with this id (e.g. {@code minecraft:lore}), or null. */
    public static ComponentType<?> byName(String name) {
        // Only the seven types above are known here, so any other Minecraft component id gives
        // null.
        for (ComponentType<?> type : ALL) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
