// Stand-in of Minecraft 1.16.1 net.minecraft.class_124 (Formatting): text colours and styles.
package net.minecraft;

public enum class_124 {
    field_1064('5', 0xAA00AA), // DARK_PURPLE
    field_1065('6', 0xFFAA00), // GOLD
    field_1080('7', 0xAAAAAA), // GRAY
    field_1063('8', 0x555555), // DARK_GRAY
    field_1060('a', 0x55FF55), // GREEN
    field_1075('b', 0x55FFFF), // AQUA
    field_1061('c', 0xFF5555), // RED
    field_1054('e', 0xFFFF55), // YELLOW
    field_1068('f', 0xFFFFFF), // WHITE
    field_1067('l', null), // BOLD
    field_1056('o', null); // ITALIC

    private final char code;
    private final Integer colorValue;

    class_124(char code, Integer colorValue) {
        this.code = code;
        this.colorValue = colorValue;
    }

    /** getColorValue: null for the styles. */
    public Integer method_532() {
        return this.colorValue;
    }

    @Override
    public String toString() {
        return "\u00a7" + this.code;
    }
}
