// Stand-in for Minecraft 1.19.2's net.minecraft.ChatFormatting: the text colours and formats the mod applies.
package net.minecraft;

public enum ChatFormatting {
    BLACK('0', 0x000000), DARK_AQUA('3', 0x00AAAA), DARK_RED('4', 0xAA0000), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), RED('c', 0xFF5555), WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', -1);

    public final char code;
    public final int color;

    ChatFormatting(char code, int color) { this.code = code; this.color = color; }


    @Override public String toString() { return "\u00a7" + code; }
}
