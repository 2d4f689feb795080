/*
 * Provides an operator command that moves the executing player between the overworld and
 * ENDLESS_CAVES_LEVEL, choosing the direction from the player's current dimension. Access is
 * checked with DimensionAccessService.canEnter, and DimensionSafetyService handles the arrival
 * position and respawn point in both directions. The reported and logged coordinates are the
 * BlockPos returned by whichever helper ran. enterCaves is public and repeats its own lookup and
 * access check, so it can be called without the command.
 */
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class GotoCavesCommand {

    private GotoCavesCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("gotocaves")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    ServerPlayer player = source.m_81375_();
                    // Being in the caves sends the player to the overworld, and any other
                    // dimension, including the Nether or the End, sends them into the caves.
                    boolean inCaves = player.f_19853_.m_46472_() == ModDimensions.ENDLESS_CAVES_LEVEL;
                    ServerLevel target = inCaves
                            ? player.f_8924_.m_129880_(Level.f_46428_)
                            : player.f_8924_.m_129880_(ModDimensions.ENDLESS_CAVES_LEVEL);
                    if (target == null) {
                        source.m_81352_(Component.m_237115_("message.no_one_here.dimension_not_found"));
                        return 0;
                    }
                    // A refused entry returns 0 with no message from this command.
                    if (!DimensionAccessService.canEnter(player, target)) {
                        return 0;
                    }
                    BlockPos spawn = inCaves
                            ? teleportToOverworld(player, target)
                            : enterCaves(player);
                    String dimName = inCaves ? "overworld" : "endless_caves";
                    source.m_81354_(Component.m_237110_(
                            "message.no_one_here.teleport_to",
                            dimName, spawn.m_123341_(), spawn.m_123342_(), spawn.m_123343_()
                    ), true);
                    No_one_here.LOGGER.info("/gotocaves: {} -> {} at [{} {} {}]",
                            player.m_36316_().getName(), dimName,
                            spawn.m_123341_(), spawn.m_123342_(), spawn.m_123343_());
                    return 1;
                }));
    }

    /**
     * 将玩家传送到渊域维度并设置重生点。
     *
     * @param player 执行传送的玩家
     * @return 安全出生位置；维度不存在或不可进入时为 null
     */
    public static BlockPos enterCaves(ServerPlayer player) {
        ServerLevel target = player.f_8924_.m_129880_(ModDimensions.ENDLESS_CAVES_LEVEL);
        if (target == null || !DimensionAccessService.canEnter(player, target)) {
            return null;
        }
        // The returned position comes from findSafeRespawn applied to the level's reference point
        // from m_220360_. teleportAndSetRespawn, however, is given that unadjusted reference point
        // itself.
        BlockPos reference = target.m_220360_();
        BlockPos safeReference = DimensionSafetyService.findSafeRespawn(target, reference);
        DimensionSafetyService.teleportAndSetRespawn(player, target, reference);
        return safeReference;
    }

    private static BlockPos teleportToOverworld(ServerPlayer player, ServerLevel target) {
        // Unlike entry, the same safe position is used both for the teleport and for the returned
        // coordinates.
        BlockPos safeSpawn = DimensionSafetyService.findSafeOverworldReturn(player, target);
        DimensionSafetyService.teleportAndSetRespawn(player, target, safeSpawn);
        return safeSpawn;
    }

    /**
     * 在目标维度中寻找安全出生点——按半径逐圈从高位向下扫描，
     * 找脚部与头部为空气且下方方块有碰撞箱的位置；找不到时在参考点清出空间并补石头地板。
     */
    private static BlockPos findSafeSpawn(ServerLevel level, BlockPos reference) {
        int baseX = reference.m_123341_();
        int baseZ = reference.m_123343_();
        // The scan starts eight below the upper bound from m_151558_, capped at 118. It stops six
        // above the floor from m_141937_, but never below y 6. For a level spanning -64 to 320,
        // this scans y 118 down to 6.
        int startY = Math.min(level.m_151558_() - 8, 118);
        int minY = Math.max(level.m_141937_() + 6, 6);
        // x >> 4 floors to chunk coordinates, so block x -1 maps to chunk -1 and x 17 to chunk 1.
        // The chunk is requested before any block reads.
        level.m_6325_(baseX >> 4, baseZ >> 4);

        for (int radius = 0; radius <= 16; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // This skips interior cells already covered by smaller radii, so each radius
                    // visits only its ring of 8 × radius columns. Radius 0 checks one column, and
                    // the full scan to 16 covers 1 + 8 × 136 = 1089 columns, a 33 × 33 square.
                    if (radius > 0 && Math.abs(dx) < radius && Math.abs(dz) < radius) {
                        continue;
                    }
                    // Because y descends, the first match in a column is its highest qualifying
                    // spot, and nearer rings are always tried before farther ones.
                    for (int y = startY; y >= minY; y--) {
                        BlockPos feet = new BlockPos(baseX + dx, y, baseZ + dz);
                        BlockPos head = feet.m_7494_();
                        BlockPos floor = feet.m_7495_();
                        BlockState floorState = level.m_8055_(floor);
                        if (level.m_8055_(feet).m_60795_() && level.m_8055_(head).m_60795_()
                                && !floorState.m_60812_(level, floor).m_83281_()) {
                            return feet;
                        }
                    }
                }
            }
        }

        // Floors at -64 or 0 both give y 10, while a floor at 16 gives 26.
        int safeY = Math.max(level.m_141937_() + 10, 10);
        BlockPos fallback = new BlockPos(baseX, safeY, baseZ);
        level.m_7731_(fallback, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(fallback.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        // The floor block is placed only when the space below is empty, so existing ground is left
        // as it is.
        if (level.m_8055_(fallback.m_7495_()).m_60795_()) {
            level.m_7731_(fallback.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        }
        return fallback;
    }
}
