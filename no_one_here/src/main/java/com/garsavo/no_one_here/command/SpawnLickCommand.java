/*
 * Registers the spawnlick command, which asks LickService to force a Lick spawn for the player
 * running it and reports either success or the failure's message back to the source.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.service.LickService;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class SpawnLickCommand {
    private SpawnLickCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, LickService lickService) {
        dispatcher.register(Commands.m_82127_("spawnlick")
            .requires(source -> source.m_6761_(2))
            .executes(context -> {
                CommandSourceStack source = context.getSource();
                // Any exception, whether from resolving the source as a player or from the
                // service, becomes a red error message and result 0 instead of escaping the
                // command.
                try {
                    ServerPlayer player = source.m_81375_();
                    lickService.forceSpawnLick(player);
                    source.m_81354_(Component.m_237113_("§aLick spawned!"), true);
                    return 1;
                } catch (Exception e) {
                    source.m_81352_(Component.m_237113_("§cError: " + e.getMessage()));
                    return 0;
                }
            }));
    }
}
