/*
 * Registers an operator command that asks the DoppelgangerService given to the constructor to
 * spawn a clone immediately.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.service.DoppelgangerService;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class CreateCloneCommand {
    private final DoppelgangerService doppelgangerService;

    public CreateCloneCommand(DoppelgangerService doppelgangerService) {
        this.doppelgangerService = doppelgangerService;
    }

    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("createclone")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    Entity sourceEntity = source.m_81373_();
                    if (sourceEntity instanceof ServerPlayer player) {
                        // The player only supplies the current game time of its level. forceSpawn
                        // receives no player or position, so where and for whom the clone appears
                        // is left to the service.
                        long gameTime = player.f_19853_.m_46467_();
                        doppelgangerService.forceSpawn(gameTime);
                        source.m_81354_(Component.m_237115_("message.no_one_here.clone_spawning"), false);
                        return 1;
                    } else {
                        // Non-player sources such as the console get an error and a result of 0
                        // without touching the service.
                        source.m_81352_(Component.m_237115_("message.no_one_here.command_player_only"));
                        return 0;
                    }
                }));
    }
}
