// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.Component: text factories, plain-string resolution and JSON form.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, null); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent m_237119_() { return new MutableComponent("", null, null); }

    class Serializer {
        private Serializer() {}

        public static String m_130703_(Component c) { return toJson(c).toString(); }

        public static MutableComponent m_130701_(String json) { return fromJson(JsonParser.parseString(json)); }

        private static JsonElement toJson(Component c) {
            JsonObject o = new JsonObject();
            if (!(c instanceof MutableComponent m)) {
                o.addProperty("text", c.getString());
                return o;
            }
            if (m.key == null) o.addProperty("text", m.text);
            else {
                o.addProperty("translate", m.key);
                if (m.args.length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : m.args) with.add(a instanceof Component ac ? toJson(ac) : new com.google.gson.JsonPrimitive(String.valueOf(a)));
                    o.add("with", with);
                }
            }
            Style s = m.style;
            if (s.color != null) o.addProperty("color", s.color.name().toLowerCase());
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (s.font != null) o.addProperty("font", s.font.toString());
            if (s.clickEvent != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.clickEvent.action.name().toLowerCase());
                e.addProperty("value", s.clickEvent.value);
                o.add("clickEvent", e);
            }
            if (s.hoverEvent != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.hoverEvent.action.name);
                e.add("contents", toJson((Component) s.hoverEvent.value));
                o.add("hoverEvent", e);
            }
            if (!m.siblings.isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : m.siblings) extra.add(toJson(sib));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromJson(JsonElement json) {
            if (json.isJsonPrimitive()) return m_237113_(json.getAsString());
            // Reads an array as an empty component with every element appended; Minecraft uses the
            // first element as the base and appends the rest to it.
            if (json.isJsonArray()) {
                MutableComponent all = m_237119_();
                for (JsonElement e : json.getAsJsonArray()) all.m_7220_(fromJson(e));
                return all;
            }
            JsonObject o = json.getAsJsonObject();
            MutableComponent m;
            // An object with neither translate nor text becomes an empty literal here; Minecraft
            // also reads score, selector, keybind and nbt, and rejects other objects with
            // JsonParseException.
            if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement a = with.get(i);
                    args[i] = a.isJsonPrimitive() ? a.getAsString() : fromJson(a);
                }
                m = m_237110_(o.get("translate").getAsString(), args);
            } else m = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            Style s = Style.f_131099_;
            // Only named formatting colours parse here; a #RRGGBB value, which Minecraft accepts,
            // throws IllegalArgumentException.
            if (o.has("color")) s = s.m_131140_(ChatFormatting.valueOf(o.get("color").getAsString().toUpperCase()));
            if (o.has("underlined")) s = s.m_131162_(o.get("underlined").getAsBoolean());
            if (o.has("obfuscated")) s = s.m_178524_(o.get("obfuscated").getAsBoolean());
            if (o.has("font")) s = s.m_131150_(new ResourceLocation(o.get("font").getAsString()));
            if (o.has("clickEvent")) {
                JsonObject e = o.getAsJsonObject("clickEvent");
                s = s.m_131142_(new ClickEvent(ClickEvent.Action.valueOf(e.get("action").getAsString().toUpperCase()), e.get("value").getAsString()));
            }
            // The hover action given in the JSON is ignored and every hover event is read with
            // f_130831_; Minecraft reads the action given.
            if (o.has("hoverEvent")) s = s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, fromJson(o.getAsJsonObject("hoverEvent").get("contents"))));
            m.style = s;
            if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) m.m_7220_(fromJson(e));
            return m;
        }
    }
}
