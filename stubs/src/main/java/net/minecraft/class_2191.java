// Stand-in for Minecraft (intermediary names): the player-profile command argument (GameProfileArgumentType), written from the mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Reads a player name or one of the selectors @a (all online players), @s (the player running the
 * command) and @p (that player, or the first online player when the source is not a player), and
 * resolves it against the online players.
 */
public final class class_2191 implements ArgumentType<class_2191.ProfileSelector> {
    private static final SimpleCommandExceptionType NO_PLAYER =
        new SimpleCommandExceptionType(class_2561.method_43470("No player was found"));
    private static final SimpleCommandExceptionType EXPECTED_NAME =
        new SimpleCommandExceptionType(class_2561.method_43470("Expected a player name or selector"));
    private static final DynamicCommandExceptionType UNKNOWN_SELECTOR =
        new DynamicCommandExceptionType(selector -> class_2561.method_43470("Unknown selector type '" + selector + "'"));

    private static final List<String> SELECTORS = List.of("@a", "@p", "@s");

    private class_2191() {
    }

    public static class_2191 method_9329() {
        return new class_2191();
    }

    /** The profiles the argument name names, from the online players; an error when there are none. */
    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name)
        throws CommandSyntaxException {
        return context.getArgument(name, ProfileSelector.class).resolve(context.getSource());
    }

    @Override
    public ProfileSelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String selector = reader.canRead() ? "@" + reader.read() : "@";
            if (!SELECTORS.contains(selector)) {
                reader.setCursor(start);
                throw UNKNOWN_SELECTOR.createWithContext(reader, selector);
            }
            return new ProfileSelector(selector);
        }
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) {
            throw EXPECTED_NAME.createWithContext(reader);
        }
        return new ProfileSelector(name);
    }

    /** Suggests the online players' names and the selectors. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>();
        if (context.getSource() instanceof class_2168 source && source.method_9211() != null) {
            for (class_3222 player : source.method_9211().method_3760().method_14571()) {
                candidates.add(player.getNameString());
            }
        }
        candidates.addAll(SELECTORS);
        return class_2172.method_9265(candidates, builder);
    }

    /** What was typed: a player name or a selector ("@a", "@s", "@p"). */
    public record ProfileSelector(String input) {

        /** Host-side: the matching online players' profiles; an error when none match. */
        public Collection<GameProfile> resolve(class_2168 source) throws CommandSyntaxException {
            List<class_3222> online = source.method_9211() == null
                ? List.of()
                : source.method_9211().method_3760().method_14571();
            List<GameProfile> out = new ArrayList<>();
            switch (input) {
                case "@a" -> online.forEach(player -> out.add(player.getGameProfile()));
                case "@s" -> {
                    if (source.method_44023() != null) {
                        out.add(source.method_44023().getGameProfile());
                    }
                }
                case "@p" -> {
                    if (source.method_44023() != null) {
                        out.add(source.method_44023().getGameProfile());
                    } else if (!online.isEmpty()) {
                        // First online player; Minecraft's @p picks the player nearest the
                        // source's position.
                        out.add(online.get(0).getGameProfile());
                    }
                }
                default -> {
                    // Online players only; Minecraft also looks names up in its user cache, so
                    // known offline players match.
                    for (class_3222 player : online) {
                        if (player.getNameString().equalsIgnoreCase(input)) {
                            out.add(player.getGameProfile());
                            break;
                        }
                    }
                }
            }
            if (out.isEmpty()) {
                throw NO_PLAYER.create();
            }
            return out;
        }
    }
}
