/*
 * Registers an operator command with two forms, each acting on the executing player. The bare
 * command calls CaveScreamerService.forceTrigger, and the unknown subcommand calls
 * forceUnknownTeleportScreamer. The service sits in a static field set by register, so both
 * handlers depend on register having run first.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.service.CaveScreamerService;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CaveScreamerCommand {
    /**
     * This field is shared by every registration. A later register call replaces it, and a null
     * value makes both handlers report the missing-service message.
     */
    private static CaveScreamerService screamerService;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CaveScreamerService service) {
        screamerService = service;
        dispatcher.register(Commands.m_82127_("cavescreamer")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("unknown")
                        .executes(ctx -> triggerUnknownScreamer(ctx.getSource())))
                .executes(ctx -> triggerScreamer(ctx.getSource())));
    }

    private static int triggerScreamer(CommandSourceStack source) {
        // The player check comes first, so a console source gets the player-only error even when
        // the service is missing. Both handlers return 1 only after calling the service.
        if (source.m_81373_() instanceof ServerPlayer player) {
            if (screamerService == null) {
                source.m_81352_(Component.m_237115_("message.no_one_here.cave_screamer_service_missing"));
                return 0;
            }
            screamerService.forceTrigger(player);
            source.m_81354_(Component.m_237115_("message.no_one_here.cave_screamer_triggered"), false);
            return 1;
        }
        source.m_81352_(Component.m_237115_("message.no_one_here.command_player_only"));
        return 0;
    }

    private static int triggerUnknownScreamer(CommandSourceStack source) {
        if (source.m_81373_() instanceof ServerPlayer player) {
            if (screamerService == null) {
                source.m_81352_(Component.m_237115_("message.no_one_here.cave_screamer_service_missing"));
                return 0;
            }
            screamerService.forceUnknownTeleportScreamer(player);
            source.m_81354_(Component.m_237115_("message.no_one_here.cave_unknown_screamer_triggered"), false);
            return 1;
        }
        source.m_81352_(Component.m_237115_("message.no_one_here.command_player_only"));
        return 0;
    }
}
