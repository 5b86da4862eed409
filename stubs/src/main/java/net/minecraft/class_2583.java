// Stand-in for Minecraft (intermediary names): the immutable style of a chat text (Style), written from the mod's calls.
package net.minecraft;

/**
 * An immutable style. A null attribute means "not set" (the text inherits it); each with-method
 * returns a new style with one attribute changed.
 */
public record class_2583(
    class_5251 color,
    Boolean bold,
    Boolean italic,
    Boolean underlined,
    Boolean strikethrough,
    Boolean obfuscated,
    class_2558 clickEvent,
    class_2568 hoverEvent
) {
    /** The empty style: nothing set. */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);

    /** With bold set. */
    public class_2583 method_10982(boolean value) {
        return new class_2583(color, value, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** With italic set. */
    public class_2583 method_10978(boolean value) {
        return new class_2583(color, bold, value, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** With underline set. */
    public class_2583 method_30938(boolean value) {
        return new class_2583(color, bold, italic, value, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** With strikethrough set. */
    public class_2583 method_36140(boolean value) {
        return new class_2583(color, bold, italic, underlined, value, obfuscated, clickEvent, hoverEvent);
    }

    /** With obfuscated set. */
    public class_2583 method_36141(boolean value) {
        return new class_2583(color, bold, italic, underlined, strikethrough, value, clickEvent, hoverEvent);
    }

    /** With the given colour. */
    public class_2583 method_27703(class_5251 value) {
        return new class_2583(value, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /**
     * With one formatting code applied: a colour code sets the colour, a modifier code turns its
     * attribute on, and the reset code gives the empty style.
     */
    public class_2583 method_27706(class_124 formatting) {
        if (formatting == class_124.field_1070) {
            return field_24360;
        }
        if (formatting.isColor()) {
            // The colour is a bare RGB value; Minecraft's colour for a formatting code also keeps
            // the code's name, such as red.
            return method_27703(class_5251.method_27717(formatting.rgb()));
        }
        return switch (formatting) {
            case BOLD -> method_10982(true);
            case ITALIC -> method_10978(true);
            case UNDERLINE -> method_30938(true);
            case STRIKETHROUGH -> method_36140(true);
            case OBFUSCATED -> method_36141(true);
            default -> this;
        };
    }

    /** With the given click event. */
    public class_2583 method_10958(class_2558 value) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, value, hoverEvent);
    }

    /** With the given hover event. */
    public class_2583 method_10949(class_2568 value) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, value);
    }
}
