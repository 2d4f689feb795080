/*
 * Switches the calling player between the Overworld and the Structure dimension, choosing the
 * direction from the player's current dimension key. The handler only checks that the target level
 * exists. It then calls enterStructure or teleportToOverworld, which delegate finding positions,
 * teleporting and setting respawn to DimensionSafetyService, and reports and logs the resulting
 * position.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;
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
 * /gotostructure command. Teleports the player between the Overworld and
 * the Structure dimension. The public helper {@link #enterStructure} can be
 * used by other code.
 */
public final class GotoStructureCommand {

	private GotoStructureCommand() {
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("gotostructure")
			.requires(source -> source.m_6761_(2))
			.executes(context -> {
				CommandSourceStack source = context.getSource();
				ServerPlayer player = source.m_81375_();

				boolean inStructure = player.f_19853_.m_46472_() == ModDimensions.STRUCTURE_LEVEL;
				ServerLevel targetLevel = inStructure
					? player.f_8924_.m_129880_(Level.f_46428_)
					: player.f_8924_.m_129880_(ModDimensions.STRUCTURE_LEVEL);

				// Apart from this null check, neither this handler nor enterStructure makes any
				// access or ban check. Any source that passes the level-2 requirement can make the
				// trip.
				if (targetLevel == null) {
					source.m_81352_(Component.m_237115_("message.no_one_here.dimension_not_found"));
					return 0;
				}

				BlockPos targetPos;
				if (inStructure) {
					targetPos = teleportToOverworld(player, targetLevel);
				} else {
					targetPos = enterStructure(player);
				}

				String dimName = inStructure ? "overworld" : "structure";
				source.m_81354_(Component.m_237110_(
					"message.no_one_here.teleport_to", dimName,
					targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_()), true);

				No_one_here.LOGGER.info("/gotostructure: {} -> {} at [{} {} {}]",
					player.m_36316_().getName(), dimName,
					targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_());

				return 1;
			}));
	}

	/**
	 * Teleports the player into the Structure dimension and sets it as their
	 * respawn point. Returns the scanned safe position, or null on failure.
	 */
	public static BlockPos enterStructure(ServerPlayer player) {
		ServerLevel targetLevel = player.f_8924_.m_129880_(ModDimensions.STRUCTURE_LEVEL);
		// A missing Structure level yields null rather than a message, which leaves reporting to
		// the caller.
		if (targetLevel == null) {
			return null;
		}

		BlockPos spawnPos = targetLevel.m_220360_();
		BlockPos safePos = DimensionSafetyService.findSafeRespawn(targetLevel, spawnPos);

		// The teleport uses the raw spawn position. The findSafeRespawn result is only handed back
		// to the caller for reporting.
		DimensionSafetyService.teleportAndSetRespawn(player, targetLevel, spawnPos);
		return safePos;
	}

	private static BlockPos teleportToOverworld(ServerPlayer player, ServerLevel targetLevel) {
		// On the way back, the return spot is found first, and the same position serves as both
		// the teleport target and the returned value.
		BlockPos targetPos = DimensionSafetyService.findSafeOverworldReturn(player, targetLevel);
		DimensionSafetyService.teleportAndSetRespawn(player, targetLevel, targetPos);
		return targetPos;
	}
}
