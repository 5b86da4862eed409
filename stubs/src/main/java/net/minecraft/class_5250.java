// Stand-in for Minecraft (intermediary names): mutable chat text (MutableText), written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A literal string with a style, followed by sibling texts appended to it. */
public final class class_5250 implements class_2561 {
    private final String literal;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal) {
        this.literal = Objects.requireNonNull(literal, "literal");
    }

    /** Appends a sibling; returns this text. */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(Objects.requireNonNull(text, "text"));
        return this;
    }

    /** Replaces this text's own style; returns this text. */
    public class_5250 method_10862(class_2583 style) {
        this.style = Objects.requireNonNull(style, "style");
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal);
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 other
            && literal.equals(other.literal)
            && style.equals(other.style)
            && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, style, siblings);
    }

    /**
     * Minecraft's toString shows the text's structure; this stub gives only the plain string.
     */
    @Override
    public String toString() {
        return getString();
    }
}
