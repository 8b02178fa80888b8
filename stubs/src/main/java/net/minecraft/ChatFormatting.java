// Stand-in for Minecraft's ChatFormatting: the formats this mod names, with their codes and colours.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE('5', 0xAA00AA), GRAY('7', 0xAAAAAA), DARK_GRAY('8', 0x555555), GREEN('a', 0x55FF55), RED('c', 0xFF5555),
    WHITE('f', 0xFFFFFF), ITALIC('o', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) { this.code = code; this.color = color; }

    /** The RGB colour, or null for a style such as ITALIC. */
    public Integer getColor() { return color; }
    @Override public String toString() { return "\u00a7" + code; }
}
