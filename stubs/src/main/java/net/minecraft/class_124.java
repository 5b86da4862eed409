// Stand-in for Minecraft (intermediary names): the '&'/'§' formatting codes (Formatting), written from the mod's calls.
package net.minecraft;

/** The sixteen colour codes, the five modifier codes and the reset code. */
public enum class_124 {
    BLACK('0', 0x000000),
    DARK_BLUE('1', 0x0000AA),
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', null),
    BOLD('l', null),
    STRIKETHROUGH('m', null),
    UNDERLINE('n', null),
    ITALIC('o', null),
    /** Reset. */
    field_1070('r', null);

    private final char code;
    private final Integer rgb;

    class_124(char code, Integer rgb) {
        this.code = code;
        this.rgb = rgb;
    }

    /** The formatting with this code (either case), or null. */
    public static class_124 method_544(char code) {
        char lower = Character.toLowerCase(code);
        for (class_124 formatting : values()) {
            if (formatting.code == lower) {
                return formatting;
            }
        }
        return null;
    }

    /** Host-side: whether this is one of the colour codes. */
    public boolean isColor() {
        return rgb != null;
    }

    /** Host-side: the colour as 0xRRGGBB (colour codes only). */
    public int rgb() {
        if (rgb == null) {
            throw new IllegalStateException(name() + " is not a colour");
        }
        return rgb;
    }
}
