// Stand-in for Minecraft 1.19.2's net.minecraft.network.chat.ClickEvent: click action and value kept as data.
package net.minecraft.network.chat;

public class ClickEvent {
    final Action action;
    final String value;

    public ClickEvent(Action action, String value) { this.action = action; this.value = value; }

    public enum Action { CHANGE_PAGE }
}
