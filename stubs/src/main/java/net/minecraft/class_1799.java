// Stand-in for Minecraft (intermediary names): an item stack, written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A count of one item with its components. A stack of air or with a count of zero or less is empty;
 * {@link #field_8037} is the shared empty stack and never changes.
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final Item item;
    private int count;
    private final Map<ComponentType<?>, Object> components = new LinkedHashMap<>();

    public class_1799(Item item, int count) {
        this.item = Objects.requireNonNull(item, "item");
        this.count = count;
    }

    /** Whether this stack is empty (air, or a count of zero or less). */
    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    /** The count; 0 for an empty stack. */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /**
     * Splits off up to amount items into a new stack with the same item and components, lowering this
     * stack's count by as many. Gives the empty stack when nothing is taken.
     */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        if (taken <= 0) {
            return field_8037;
        }
        class_1799 part = copyWithCount(taken);
        count -= taken;
        return part;
    }

    /** A copy with the same item, count and components; the empty stack for an empty one. */
    public class_1799 method_7972() {
        return method_7960() ? field_8037 : copyWithCount(count);
    }

    /**
     * Sets the component of this type to value (a null value removes it) and returns the value it had
     * before, or null. The shared empty stack is left unchanged.
     */
    public <T> T method_57379(ComponentType<T> type, T value) {
        Objects.requireNonNull(type, "type");
        if (this == field_8037) {
            return null;
        }
        Object previous = value == null ? components.remove(type) : components.put(type, type.cast(value));
        return type.cast(previous);
    }

    // ---- Host-side: reading a stack (e.g. to print a menu) and changing its count ----

    /** Host-side: the item (air for an empty stack). */
    public Item getItem() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** Host-side: sets the count; the shared empty stack is left unchanged. */
    public void setCount(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    /** Host-side: the largest count this stack may have. */
    public int getMaxCount() {
        // Reads the item alone; Minecraft takes the limit from the stack's max stack size
        // component.
        return item.maxCount();
    }

    /** Host-side: the value of the component of this type, or null. */
    public <T> T get(ComponentType<T> type) {
        return type.cast(components.get(type));
    }

    /** Host-side: the custom name, or null. */
    public class_2561 getCustomName() {
        return get(class_9334.field_49631);
    }

    /** Host-side: the lore lines (empty without lore). */
    public List<class_2561> getLore() {
        class_9290 lore = get(class_9334.field_49632);
        return lore == null ? List.of() : lore.lines();
    }

    /** Host-side: whether two stacks hold the same item with equal components (counts aside). */
    public static boolean canStack(class_1799 a, class_1799 b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /** e.g. {@code 3 minecraft:paper "Name" [lore line, lore line]}; {@code empty} for an empty stack. */
    @Override
    public String toString() {
        if (method_7960()) {
            return "empty";
        }
        StringBuilder text = new StringBuilder().append(count).append(' ').append(item.id());
        class_2561 name = getCustomName();
        if (name != null) {
            text.append(" \"").append(name.getString()).append('"');
        }
        List<class_2561> lore = getLore();
        if (!lore.isEmpty()) {
            List<String> lines = new ArrayList<>();
            for (class_2561 line : lore) {
                lines.add(line.getString());
            }
            text.append(' ').append(lines);
        }
        return text.toString();
    }

    private class_1799 copyWithCount(int newCount) {
        class_1799 copy = new class_1799(item, newCount);
        copy.components.putAll(components);
        return copy;
    }
}
