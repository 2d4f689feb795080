package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.service.DimensionAccessService;
import com.garsavo.no_one_here.service.DimensionSafetyService;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * /gotorooms command. Teleports between the Overworld and the Rooms
 * dimension. The public helper {@link #enterRooms} can be used by other code.
 */
public final class GotoRoomsCommand {

	private GotoRoomsCommand() {
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("gotorooms")
			.requires(source -> source.m_6761_(2))
			.executes(context -> {
				CommandSourceStack source = context.getSource();
				ServerPlayer player = source.m_81375_();

				// Only the Rooms dimension counts as inside, so running this from any other
				// dimension enters Rooms rather than returning to the Overworld.
				boolean inRooms = player.f_19853_.m_46472_() == ModDimensions.ROOMS_LEVEL;
				ServerLevel targetLevel = inRooms
					? player.f_8924_.m_129880_(Level.f_46428_)
					: player.f_8924_.m_129880_(ModDimensions.ROOMS_LEVEL);

				if (targetLevel == null) {
					source.m_81352_(Component.m_237115_("message.no_one_here.dimension_not_found"));
					return 0;
				}
				// Access is checked in both directions. enterRooms repeats the check for callers
				// that bypass the command.
				if (!DimensionAccessService.canEnter(player, targetLevel))
					return 0;

				BlockPos targetPos;
				if (inRooms) {
					targetPos = teleportToOverworld(player, targetLevel);
				} else {
					targetPos = enterRooms(player);
				}

				String dimName = inRooms ? "overworld" : "rooms";
				source.m_81354_(Component.m_237110_(
					"message.no_one_here.teleport_to", dimName,
					targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_()), true);

				No_one_here.LOGGER.info("/gotorooms: {} -> {} at [{} {} {}]",
					player.m_36316_().getName(), dimName,
					targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_());

				return 1;
			}));
	}

	/**
	 * Teleports the player into the Rooms dimension and sets it as their respawn
	 * point. Returns the scanned target position, or null on failure.
	 */
	public static BlockPos enterRooms(ServerPlayer player) {
		// A missing level or refused access returns null and leaves the player where they are.
		ServerLevel targetLevel = player.f_8924_.m_129880_(ModDimensions.ROOMS_LEVEL);
		if (targetLevel == null) {
			return null;
		}
		if (!DimensionAccessService.canEnter(player, targetLevel))
			return null;

		BlockPos spawnPos = targetLevel.m_220360_();
		BlockPos safePos = DimensionSafetyService.findSafeRespawn(targetLevel, spawnPos);

		// teleportAndSetRespawn scans again from safePos (the Rooms scan starts on a random floor),
		// so the position returned is read back from the player: where they land and respawn.
		DimensionSafetyService.teleportAndSetRespawn(player, targetLevel, safePos);
		return player.m_20183_();
	}

	private static BlockPos teleportToOverworld(ServerPlayer player, ServerLevel targetLevel) {
		// The return point also replaces the Rooms respawn point.
		BlockPos targetPos = DimensionSafetyService.findSafeOverworldReturn(player, targetLevel);
		DimensionSafetyService.teleportAndSetRespawn(player, targetLevel, targetPos);
		return targetPos;
	}
}
