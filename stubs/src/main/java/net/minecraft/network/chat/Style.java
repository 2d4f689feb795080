// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.Style: immutable colour, formats, click/hover events and font.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null);
    final ChatFormatting color;
    final Boolean underlined, obfuscated;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;
    final ResourceLocation font;

    private Style(ChatFormatting color, Boolean underlined, Boolean obfuscated, ClickEvent click, HoverEvent hover, ResourceLocation font) {
        this.color = color; this.underlined = underlined; this.obfuscated = obfuscated;
        this.clickEvent = click; this.hoverEvent = hover; this.font = font;
    }

    public Style m_131140_(ChatFormatting c) { return new Style(c, underlined, obfuscated, clickEvent, hoverEvent, font); }
    public Style m_131162_(Boolean v) { return new Style(color, v, obfuscated, clickEvent, hoverEvent, font); }
    public Style m_178524_(Boolean v) { return new Style(color, underlined, v, clickEvent, hoverEvent, font); }
    public Style m_131142_(ClickEvent e) { return new Style(color, underlined, obfuscated, e, hoverEvent, font); }
    public Style m_131144_(HoverEvent e) { return new Style(color, underlined, obfuscated, clickEvent, e, font); }
    public Style m_131150_(ResourceLocation f) { return new Style(color, underlined, obfuscated, clickEvent, hoverEvent, f); }

    Style apply(ChatFormatting f) { return f == ChatFormatting.OBFUSCATED ? m_178524_(true) : m_131140_(f); }
}
