// Stand-in for Brigadier: written from the calls of the commands and the host stand-ins.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A float argument that rejects values outside [minimum, maximum]. */
public final class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min) { return floatArg(min, Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float value = reader.readFloat();
        // On an out-of-range value, the reader's cursor stays past the number in this stub, unlike
        // Brigadier, which moves it back to start before throwing.
        if (value < minimum || value > maximum) {
            String bound = value < minimum ? "less than " + minimum : "more than " + maximum;
            throw new CommandSyntaxException(() -> "Float must not be " + bound + ", found " + value,
                reader.getString(), start);
        }
        return value;
    }
}
