// Stand-in for Brigadier: written from the calls of the commands and the host stand-ins.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the registered command tree. Host side: execute() parses a line over the tree and runs the
 * command of the node it ends on; suggest() lists completions for the last word of a line.
 */
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
        new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
    private static final SimpleCommandExceptionType INCORRECT_ARGUMENT =
        new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
        new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data");

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Host-side: parses input and runs the command it ends on; its exceptions propagate. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> last = parseChildren(root, new StringReader(input), arguments, source);
        return last.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Parses the rest of the line below node (the reader stands at the start of the next word) and
     * returns the node it ends on, filling arguments with the values parsed on the way.
     */
    private CommandNode<S> parseChildren(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
                                         S source) throws CommandSyntaxException {
        List<CommandNode<S>> candidates = relevantChildren(node, reader, source);
        if (candidates.isEmpty()) {
            throw (node == root ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT).createWithContext(reader);
        }
        CommandSyntaxException best = null;
        // Brigadier tries every candidate and ranks the results, but this stub returns the first
        // one that parses, in registration order.
        for (CommandNode<S> child : candidates) {
            StringReader r = copy(reader);
            Map<String, Object> parsed = new LinkedHashMap<>(arguments);
            try {
                parseToken(child, r, parsed);
                CommandNode<S> last;
                if (!r.canRead()) {
                    if (child.getCommand() == null) throw UNKNOWN_COMMAND.createWithContext(r);
                    last = child;
                } else {
                    if (r.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(r);
                    if (!r.canRead(2)) throw INCORRECT_ARGUMENT.createWithContext(r);
                    r.skip();
                    last = parseChildren(child, r, parsed, source);
                }
                arguments.putAll(parsed);
                return last;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        // If every candidate fails, this stub throws the error that got farthest, whereas
        // Brigadier throws a generic unknown command or argument error when several fail.
        throw best;
    }

    /** The visible children that may take the word at the reader: a matching literal alone, else the arguments. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader, S source) {
        String input = reader.getString();
        int end = input.indexOf(' ', reader.getCursor());
        String word = input.substring(reader.getCursor(), end < 0 ? input.length() : end);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (!child.isLiteral()) arguments.add(child);
            else if (child.getName().equals(word)) return List.of(child);
        }
        return arguments;
    }

    private static <S> void parseToken(CommandNode<S> child, StringReader reader, Map<String, Object> arguments)
        throws CommandSyntaxException {
        if (child.isLiteral()) {
            reader.setCursor(reader.getCursor() + child.getName().length());
        } else {
            arguments.put(child.getName(), child.getType().parse(reader));
        }
    }

    private static StringReader copy(StringReader reader) {
        StringReader r = new StringReader(reader.getString());
        r.setCursor(reader.getCursor());
        return r;
    }

    /** Host-side: sorted, distinct completion texts for the last (possibly empty) word of input. */
    public List<String> suggest(String input, S source) {
        TreeSet<String> out = new TreeSet<>(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));
        collectSuggestions(root, new StringReader(input), new LinkedHashMap<>(), source, out);
        return new ArrayList<>(out);
    }

    private void collectSuggestions(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
                                    S source, TreeSet<String> out) {
        String input = reader.getString();
        int start = reader.getCursor();
        String partial = input.substring(start).toLowerCase();
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        // Children that could take the rest of the line as their last, unfinished word.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child.isLiteral()) {
                if (partial.indexOf(' ') < 0 && child.getName().toLowerCase().startsWith(partial)) {
                    out.add(child.getName());
                }
                continue;
            }
            StringReader r = copy(reader);
            boolean wordEndsEarlier;
            try {
                child.getType().parse(r);
                wordEndsEarlier = r.canRead();
            } catch (CommandSyntaxException e) {
                wordEndsEarlier = false;
            }
            // Brigadier asks every child of the node for suggestions, but this stub skips an
            // argument whose parse stops before the end of the line.
            if (wordEndsEarlier) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            try {
                CompletableFuture<Suggestions> future = child.getCustomSuggestions() != null
                    ? child.getCustomSuggestions().getSuggestions(context, builder)
                    : child.getType().listSuggestions(context, builder);
                for (Suggestion suggestion : future.join().getList()) out.add(suggestion.getText());
            } catch (CommandSyntaxException e) {
                // A provider that fails contributes nothing.
            }
        }
        // Children whose word is complete (followed by a space): go on below them.
        for (CommandNode<S> child : relevantChildren(node, reader, source)) {
            StringReader r = copy(reader);
            Map<String, Object> parsed = new LinkedHashMap<>(arguments);
            try {
                parseToken(child, r, parsed);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (r.canRead() && r.peek() == ' ') {
                r.skip();
                collectSuggestions(child, r, parsed, source, out);
            }
        }
    }
}
