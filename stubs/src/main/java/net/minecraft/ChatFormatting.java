// Stand-in for Minecraft's ChatFormatting: the formats this mod names, with their codes.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE('5'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), RED('c'), WHITE('f'), ITALIC('o');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
