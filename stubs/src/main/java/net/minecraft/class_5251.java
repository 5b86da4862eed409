// Stand-in for Minecraft (intermediary names): a text colour (TextColor), written from the mod's calls.
package net.minecraft;

/** An RGB colour, 0xRRGGBB. */
public record class_5251(int rgb) {

    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb & 0xFFFFFF);
    }

    @Override
    public String toString() {
        return String.format("#%06X", rgb);
    }
}
