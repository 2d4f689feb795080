/*
 * Switches the calling player between the Overworld and the Endless Library, choosing the
 * direction from the player's current dimension key. The command handler runs the ban, level and
 * access checks. It then hands off either to enterLibrary or to teleportToOverworld, and both rely
 * on DimensionSafetyService to find positions, teleport and set respawn. The resulting position is
 * reported to the source and logged. findSafeSpawn is a self-contained column search that prepares
 * a spot itself when the search finds nothing.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.service.DimensionAccessService;
import com.garsavo.no_one_here.service.DimensionSafetyService;
import com.garsavo.no_one_here.service.EndlessLibraryService;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * /gotolibrary command. Teleports the player between the Overworld and
 * the Endless Library dimension. The public static helper {@link #enterLibrary}
 * lets other code teleport without going through the command dispatcher.
 */
public final class GotoLibraryCommand {

	private GotoLibraryCommand() {
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// The command is available only to sources passing the m_6761_ check with argument 2. The
		// handler returns 1 after a teleport and 0 on each refusal.
		dispatcher.register(Commands.m_82127_("gotolibrary")
			.requires(source -> source.m_6761_(2))
			.executes(context -> {
				CommandSourceStack source = context.getSource();
				ServerPlayer player = source.m_81375_();

				boolean inLibrary = player.f_19853_.m_46472_() == ModDimensions.ENDLESS_LIBRARY_LEVEL;

				// The ban is checked only on the way in, so a banned player who is already inside
				// can still use the command to leave.
				if (!inLibrary && EndlessLibraryService.isLibraryBanned(player)) {
					source.m_81352_(Component.m_237115_("message.no_one_here.library_banned"));
					return 0;
				}

				ServerLevel targetLevel = inLibrary
					? player.f_8924_.m_129880_(Level.f_46428_)
					: player.f_8924_.m_129880_(ModDimensions.ENDLESS_LIBRARY_LEVEL);

				if (targetLevel == null) {
					source.m_81352_(Component.m_237115_("message.no_one_here.dimension_not_found"));
					return 0;
				}
				if (!DimensionAccessService.canEnter(player, targetLevel))
					return 0;

				BlockPos targetPos;
				if (inLibrary) {
					targetPos = teleportToOverworld(player, targetLevel);
				} else {
					targetPos = enterLibrary(player);
				}

				String dimName = inLibrary ? "overworld" : "endless_library";
				source.m_81354_(Component.m_237110_(
					"message.no_one_here.teleport_to", dimName,
					targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_()), true);

				No_one_here.LOGGER.info("/gotolibrary: {} -> {} at [{} {} {}]",
					player.m_36316_().getName(), dimName,
					targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_());

				return 1;
			}));
	}

	/**
	 * Teleports the player into the Endless Library and sets it as their respawn
	 * point. Returns the scanned target position, or null on failure or if the
	 * player is banned from the library.
	 */
	public static BlockPos enterLibrary(ServerPlayer player) {
		// These checks repeat those in the command handler so that other callers get the same
		// guards. Here each failure returns null instead of sending a message.
		if (EndlessLibraryService.isLibraryBanned(player)) return null;
		ServerLevel targetLevel = player.f_8924_.m_129880_(ModDimensions.ENDLESS_LIBRARY_LEVEL);
		if (targetLevel == null) return null;
		if (!DimensionAccessService.canEnter(player, targetLevel)) return null;

		BlockPos spawnPos = targetLevel.m_220360_();
		BlockPos safePos = DimensionSafetyService.findSafeRespawn(targetLevel, spawnPos);
		// The teleport is given the level's raw spawn position. The value returned, which the
		// command shows, is the findSafeRespawn result computed from that position.
		DimensionSafetyService.teleportAndSetRespawn(player, targetLevel, spawnPos);
		return safePos;
	}

	private static BlockPos teleportToOverworld(ServerPlayer player, ServerLevel targetLevel) {
		BlockPos targetPos = DimensionSafetyService.findSafeOverworldReturn(player, targetLevel);
		DimensionSafetyService.teleportAndSetRespawn(player, targetLevel, targetPos);
		return targetPos;
	}

	/**
	 * Radius 0 checks only the centre, and each radius r adds its 8r border columns. Radii 0 to 24
	 * therefore cover a 49 by 49 square of 2401 columns.
	 */
	private static BlockPos findSafeSpawn(ServerLevel level, BlockPos around) {
		int x = around.m_123341_();
		int z = around.m_123343_();
		level.m_6325_(x >> 4, z >> 4);

		// Worked bounds: if m_151558_ gives 320 and m_141937_ gives -64, startY is min(312, 118) =
		// 118 and minY is max(-58, 6) = 6. Each column is then scanned from 118 down to 6, and the
		// highest passing spot wins.
		int startY = Math.min(level.m_151558_() - 8, 118);
		int minY = Math.max(level.m_141937_() + 6, 6);

		// Search square rings of growing radius, only visiting the ring's border.
		for (int radius = 0; radius <= 24; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (radius > 0 && Math.abs(dx) < radius && Math.abs(dz) < radius)
						continue;
					for (int y = startY; y >= minY; y--) {
						BlockPos feet = new BlockPos(x + dx, y, z + dz);
						BlockPos head = feet.m_7494_();
						BlockPos below = feet.m_7495_();

						// A spot is rejected unless feet and head both pass m_60795_ and the shape
						// of the block below is one for which m_83281_ is false.
						if (!level.m_8055_(feet).m_60795_()
							|| !level.m_8055_(head).m_60795_()
							|| level.m_8055_(below).m_60812_(level, below).m_83281_()) {
							continue;
						}
						return feet;
					}
				}
			}
		}

		// When no column yields a spot, the fallback sits at a fixed y of 10 whatever the scan
		// bounds were. Blocks are written below, at and above it, so this method prepares the
		// returned position itself.
		BlockPos fallback = new BlockPos(x, 10, z);
		level.m_7731_(fallback.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
		level.m_7731_(fallback, Blocks.f_50016_.m_49966_(), 3);
		level.m_7731_(fallback.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
		return fallback;
	}
}
