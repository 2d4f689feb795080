// Stand-in for Minecraft 1.19.2's net.minecraft.util.FormattedCharSequence: a styled run of text ready for drawing.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();
}
