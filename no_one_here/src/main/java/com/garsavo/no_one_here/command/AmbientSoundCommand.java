/*
 * Registers an operator command that forces a cave ambience event for the calling player through
 * CaveAmbienceService. Tab completion offers CaveAmbienceService.debugEventNames(). Whether a name
 * is accepted is decided entirely by the boolean returned from forceTrigger.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.service.CaveAmbienceService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class AmbientSoundCommand {
    private AmbientSoundCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CaveAmbienceService ambienceService) {
        // StringArgumentType.word() reads one unquoted token, so a typed event name can only use
        // letters, digits and _ - . +. Running the command bare calls the same handler with the
        // literal name "random".
        dispatcher.register(Commands.m_82127_("ambientsound")
                .requires(source -> source.m_6761_(2))
                .executes(context -> trigger(context.getSource(), ambienceService, "random"))
                .then(Commands.m_82129_("event", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(CaveAmbienceService.debugEventNames(), builder))
                        .executes(context -> trigger(
                                context.getSource(),
                                ambienceService,
                                StringArgumentType.getString(context, "event")
                        ))));
    }

    private static int trigger(CommandSourceStack source, CaveAmbienceService ambienceService, String eventName) {
        ServerPlayer player;
        try {
            // This lookup throws for a non-player source such as the console, and the catch turns
            // that into the player-only error with a result of 0.
            player = source.m_81375_();
        } catch (Exception ignored) {
            source.m_81352_(Component.m_237115_("message.no_one_here.command_player_only"));
            return 0;
        }
        // A false result is reported in red, echoing the name as typed, and returns 0. Success
        // returns 1 with a green message.
        if (!ambienceService.forceTrigger(player, eventName)) {
            source.m_81352_(Component.m_237110_("message.no_one_here.ambient_sound.unknown", eventName)
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        source.m_81354_(Component.m_237110_("message.no_one_here.ambient_sound.triggered", eventName)
                .m_130940_(ChatFormatting.GREEN), false);
        return 1;
    }
}
