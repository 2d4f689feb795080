// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.Font: fixed-width text metrics (6 px a character, 9 px lines) and word wrapping; drawing keeps the text drawn in this frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92710_ = 9;
    public final List<String> drawn = new ArrayList<>();

    /**
     * Every code point counts as 6 px here, unlike Minecraft, which measures each glyph's own
     * width.
     */
    public int m_92895_(String text) { return text.codePointCount(0, text.length()) * 6; }
    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); }
    public int m_92724_(FormattedCharSequence text) { return m_92895_(text.text()); }

    public int m_92883_(PoseStack poseStack, String text, float x, float y, int color) {
        drawn.add(text);
        return (int) x + m_92895_(text);
    }
    public int m_92889_(PoseStack poseStack, Component text, float x, float y, int color) { return m_92883_(poseStack, text.getString(), x, y, color); }
    public int m_92877_(PoseStack poseStack, FormattedCharSequence text, float x, float y, int color) { return m_92883_(poseStack, text.text(), x, y, color); }

    /**
     * A single word wider than maxWidth stays whole on its own line here, unlike Minecraft, which
     * breaks it.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = null;
            for (String word : paragraph.split(" ", -1)) {
                if (line == null) line = word;
                else if (m_92895_(line + " " + word) > maxWidth) {
                    String done = line;
                    lines.add(() -> done);
                    line = word;
                } else line = line + " " + word;
            }
            String done = line;
            lines.add(() -> done);
        }
        return lines;
    }
}
