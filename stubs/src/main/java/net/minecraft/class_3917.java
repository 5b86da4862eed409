// Stand-in for Minecraft (intermediary names): a menu type, written from the mod's calls.
package net.minecraft;

/** The kind of a menu: here chests of 1 to 6 rows of 9 slots. */
public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1703> field_18664 = new class_3917<>(1);
    public static final class_3917<class_1703> field_18665 = new class_3917<>(2);
    public static final class_3917<class_1703> field_17326 = new class_3917<>(3);
    public static final class_3917<class_1703> field_18666 = new class_3917<>(4);
    public static final class_3917<class_1703> field_18667 = new class_3917<>(5);
    public static final class_3917<class_1703> field_17327 = new class_3917<>(6);

    private final int rows;

    private class_3917(int rows) {
        this.rows = rows;
    }

    @Override
    public String toString() {
        return "chest of " + rows + (rows == 1 ? " row" : " rows");
    }
}
