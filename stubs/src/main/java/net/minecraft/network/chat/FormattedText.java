// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.FormattedText: text that resolves to a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
