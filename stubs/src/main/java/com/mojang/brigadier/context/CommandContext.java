// Stand-in for Brigadier: written from the calls of the commands and the host stand-ins.
package com.mojang.brigadier.context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a command or suggestion provider sees: the source, the input line and the arguments parsed so far. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    /** Host-side: made by the dispatcher (and usable by host tests). */
    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<>(arguments));
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // float.class always fails here, whereas Brigadier maps primitives to their wrappers.
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is a " + value.getClass().getName()
                + ", not " + clazz.getName());
        }
        return clazz.cast(value);
    }
}
