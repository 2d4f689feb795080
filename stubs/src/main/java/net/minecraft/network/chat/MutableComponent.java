// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.MutableComponent: literal or translatable text with style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    final String text, key;
    final Object[] args;
    final List<Component> siblings = new ArrayList<>();
    Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent m_130940_(ChatFormatting f) { style = style.apply(f); return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { style = op.apply(style); return this; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : translate());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    private String translate() {
        // For such a key, Minecraft shows the key text alone, without the arguments.
        String format = Language.m_128107_().m_6834_(key);
        // A key the language has no text for shows with its arguments, so what they say is not lost.
        if (format.equals(key) && args.length > 0) {
            List<String> shown = new ArrayList<>();
            for (Object a : args) shown.add(a instanceof Component c ? c.getString() : String.valueOf(a));
            return key + shown;
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char ch = format.charAt(i);
            if (ch != '%' || i + 1 >= format.length()) { out.append(ch); continue; }
            int j = i + 1, index = -1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            if (j > i + 1 && j + 1 < format.length() && format.charAt(j) == '$') {
                index = Integer.parseInt(format.substring(i + 1, j)) - 1;
                j++;
            } else j = i + 1;
            char conv = format.charAt(j);
            if (conv == '%') out.append('%');
            else if (conv == 's' || conv == 'd') {
                int a = index >= 0 ? index : next++;
                if (a >= args.length) return key;
                out.append(args[a] instanceof Component c ? c.getString() : String.valueOf(args[a]));
            } else return key;
            i = j;
        }
        return out.toString();
    }

    @Override public String toString() { return getString(); }
}
