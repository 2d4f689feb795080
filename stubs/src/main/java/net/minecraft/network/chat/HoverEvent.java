// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.HoverEvent: hover action and value kept as data.
package net.minecraft.network.chat;

public class HoverEvent {
    final Action<?> action;
    final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }

    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        final String name;

        private Action(String name) { this.name = name; }
    }
}
