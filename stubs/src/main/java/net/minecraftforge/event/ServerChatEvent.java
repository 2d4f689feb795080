// Stand-in for Forge 43's net.minecraftforge.event.ServerChatEvent: a player's chat line before the server broadcasts it; cancelable.
package net.minecraftforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ServerChatEvent extends Event {
    private final ServerPlayer player;
    private final String rawText;
    private Component message;

    public ServerChatEvent(ServerPlayer player, String rawText, Component message) {
        this.player = player;
        this.rawText = rawText;
        this.message = message;
    }

    public ServerPlayer getPlayer() { return player; }
    public String getRawText() { return rawText; }
    /**
     * There is no setMessage here, so unlike Forge a listener cannot change the line that is sent.
     */
    public Component getMessage() { return message; }
    @Override public boolean isCancelable() { return true; }
}
