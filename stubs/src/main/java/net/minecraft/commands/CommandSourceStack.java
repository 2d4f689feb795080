// Stand-in for Minecraft 1.19.2's net.minecraft.commands.CommandSourceStack: who runs a command, its permission level, recorded feedback, sent to the player who ran it.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permission;
    private final String textName;
    public final List<String> feedback = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, Entity entity, int permission, String textName) {
        this.server = server;
        this.entity = entity;
        this.permission = permission;
        this.textName = textName;
    }

    @Override public boolean m_6761_(int level) { return permission >= level; }
    public MinecraftServer m_81377_() { return server; }
    public Entity m_81373_() { return entity; }
    public String m_81368_() { return textName; }
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * allowLogging is ignored, while the game also relays successes to operators when it is true.
     */
    public void m_81354_(Component message, boolean allowLogging) { record("OK", message); }
    /**
     * The game styles failures red before sending them.
     */
    public void m_81352_(Component message) { record("FAIL", message); }

    private void record(String kind, Component message) {
        String line = "[" + textName + "] " + kind + ": " + message.getString();
        feedback.add(line);
        if (entity instanceof ServerPlayer p) p.m_213846_(message);
        else System.out.println(line);
    }
}
