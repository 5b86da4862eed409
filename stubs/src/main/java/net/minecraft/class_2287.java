// Stand-in for Minecraft (intermediary names): the item stack command argument, written from the mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Reads an item stack written as {@code namespace:id}, optionally followed by components in brackets,
 * e.g. {@code minecraft:paper[custom_name="Ticket", lore=["a", "b"], custom_model_data=3, glint=true,
 * hide_tooltip={}, profile="Steve"]}. The item must be registered in {@link class_7923#field_41178}.
 */
public final class class_2287 {
    private static final DynamicCommandExceptionType INVALID_ID =
            new DynamicCommandExceptionType(id -> class_2561.method_43470("Invalid item id '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> class_2561.method_43470("Unknown item '" + id + "'"));
    private static final DynamicCommandExceptionType UNKNOWN_COMPONENT =
            new DynamicCommandExceptionType(name -> class_2561.method_43470("Unknown component '" + name + "'"));
    private static final DynamicCommandExceptionType BAD_VALUE =
            new DynamicCommandExceptionType(name -> class_2561.method_43470("Malformed value for component '" + name + "'"));
    private static final DynamicCommandExceptionType EXPECTED =
            new DynamicCommandExceptionType(c -> class_2561.method_43470("Expected '" + c + "'"));
    private static final SimpleCommandExceptionType UNCLOSED =
            new SimpleCommandExceptionType(class_2561.method_43470("Expected ']' to close the components"));
    private static final DynamicCommandExceptionType TOO_MANY =
            new DynamicCommandExceptionType(what -> class_2561.method_43470("Too many items: " + what));

    private class_2287() {
    }

    /** The items come from the built-in item registry, not from registryAccess. */
    public static class_2287 method_9776(class_7157 registryAccess) {
        return new class_2287();
    }

    /** Reads an item id and optional components from reader; syntax error for a bad or unknown id. */
    public Parsed method_9778(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != '[' && !Character.isWhitespace(reader.peek())) {
            reader.skip();
        }
        String raw = reader.getString().substring(start, reader.getCursor());
        class_2960 id = class_2960.method_12829(raw);
        if (id == null) {
            reader.setCursor(start);
            throw INVALID_ID.createWithContext(reader, raw);
        }
        if (!class_7923.field_41178.containsId(id)) {
            reader.setCursor(start);
            throw UNKNOWN_ITEM.createWithContext(reader, id);
        }
        Item item = class_7923.field_41178.method_10223(id);
        Map<ComponentType<?>, Object> components = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            readComponents(reader, components);
        }
        return new Parsed(item, components);
    }

    /** An item with the components read for it. */
    public static final class Parsed {
        private final Item item;
        private final Map<ComponentType<?>, Object> components;

        private Parsed(Item item, Map<ComponentType<?>, Object> components) {
            this.item = item;
            this.components = Collections.unmodifiableMap(new LinkedHashMap<>(components));
        }

        /**
         * A new stack of count items with the components. With checkCount, a count above the item's
         * stack limit is a syntax error.
         */
        public class_1799 method_9781(int count, boolean checkCount) throws CommandSyntaxException {
            if (checkCount && count > item.maxCount()) {
                throw TOO_MANY.create(count + " " + item.id() + ", at most " + item.maxCount());
            }
            class_1799 stack = new class_1799(item, count);
            components.forEach((type, value) -> set(stack, type, value));
            return stack;
        }

        private static <T> void set(class_1799 stack, ComponentType<T> type, Object value) {
            stack.method_57379(type, type.cast(value));
        }
    }

    private static void readComponents(StringReader reader, Map<ComponentType<?>, Object> components)
            throws CommandSyntaxException {
        reader.skip(); // '['
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int keyStart = reader.getCursor();
            while (reader.canRead() && "=,]".indexOf(reader.peek()) < 0 && !Character.isWhitespace(reader.peek())) {
                reader.skip();
            }
            String key = reader.getString().substring(keyStart, reader.getCursor());
            class_2960 name = class_2960.method_12829(key);
            // Minecraft accepts every registered component type and a leading ! that removes a
            // component; this stub knows a key only through class_9334.byName, so other keys and
            // any ! key fail as unknown components.
            ComponentType<?> type = name == null ? null : class_9334.byName(name.toString());
            if (type == null) {
                reader.setCursor(keyStart);
                throw UNKNOWN_COMPONENT.createWithContext(reader, key);
            }
            reader.skipWhitespace();
            expect(reader, '=');
            reader.skipWhitespace();
            components.put(type, readValue(reader, type));
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != ',') {
                break;
            }
            reader.skip();
            reader.skipWhitespace();
        }
        if (!reader.canRead() || reader.peek() != ']') {
            throw UNCLOSED.createWithContext(reader);
        }
        reader.skip();
    }

    /** Reads one value: text as a string, lore as a list of strings, a number, true/false, {} or a name. */
    private static Object readValue(StringReader reader, ComponentType<?> type) throws CommandSyntaxException {
        int start = reader.getCursor();
        Class<?> valueClass = type.valueClass();
        if (valueClass == class_2561.class) {
            // The value becomes literal text from a plain string. Minecraft reads a full text
            // component here, so this stub parses no styles or nested parts.
            return class_2561.method_43470(reader.readString());
        }
        if (valueClass == class_9290.class) {
            expect(reader, '[');
            List<class_2561> lines = new ArrayList<>();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                lines.add(class_2561.method_43470(reader.readString()));
                reader.skipWhitespace();
                if (!reader.canRead() || reader.peek() != ',') {
                    break;
                }
                reader.skip();
                reader.skipWhitespace();
            }
            expect(reader, ']');
            return new class_9290(lines);
        }
        if (valueClass == class_9280.class) {
            String number = reader.readUnquotedString();
            try {
                return new class_9280(Integer.parseInt(number));
            } catch (NumberFormatException e) {
                reader.setCursor(start);
                throw BAD_VALUE.createWithContext(reader, type.name());
            }
        }
        if (valueClass == Boolean.class) {
            String word = reader.readUnquotedString();
            if (!word.equals("true") && !word.equals("false")) {
                reader.setCursor(start);
                throw BAD_VALUE.createWithContext(reader, type.name());
            }
            return Boolean.parseBoolean(word);
        }
        if (valueClass == class_3902.class) {
            expect(reader, '{');
            reader.skipWhitespace();
            expect(reader, '}');
            return class_3902.field_17274;
        }
        if (valueClass == class_9296.class) {
            String playerName = reader.readString();
            // Minecraft leaves a profile read from a bare name without an id until the profile is
            // resolved. This stub instead derives a name-based id from the name's UTF-8 bytes, so
            // equal names always give equal ids.
            UUID uuid = UUID.nameUUIDFromBytes(playerName.getBytes(StandardCharsets.UTF_8));
            return new class_9296(new GameProfile(uuid, playerName));
        }
        throw BAD_VALUE.createWithContext(reader, type.name());
    }

    private static void expect(StringReader reader, char c) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != c) {
            throw EXPECTED.createWithContext(reader, c);
        }
        reader.skip();
    }
}
