/*
 * Registers a command that asks the given RoomsBridgeWatcherService to force its trigger for the
 * calling player, then reports success or failure.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.service.RoomsBridgeWatcherService;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class RoomsBridgeWatcherCommand {

	private RoomsBridgeWatcherCommand() {
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher, RoomsBridgeWatcherService service) {
		dispatcher.register(Commands.m_82127_("roomsbridgewatcher")
			.requires(source -> source.m_6761_(2))
			.executes(context -> trigger(context.getSource(), service)));
	}

	private static int trigger(CommandSourceStack source, RoomsBridgeWatcherService service) {
		ServerPlayer player;
		try {
			player = source.m_81375_();
		} catch (Exception e) {
			source.m_81352_(Component.m_237115_("message.no_one_here.command_player_only")
				.m_130940_(ChatFormatting.RED));
			return 0;
		}

		// The service's boolean alone decides the outcome: the spawned message with result 1, or
		// the failed message with result 0.
		if (service.forceTrigger(player)) {
			source.m_81354_(Component.m_237115_("message.no_one_here.rooms_bridge_watcher.spawned")
				.m_130940_(ChatFormatting.GREEN), false);
			return 1;
		}

		source.m_81352_(Component.m_237115_("message.no_one_here.rooms_bridge_watcher.failed")
			.m_130940_(ChatFormatting.RED));
		return 0;
	}
}
