/*
 * Broadcaster block that only pickaxe-capable tools can mine, and whose removal stops its nearby
 * sound and reports the broadcaster as broken to the Duga station service. suppressNextRemoval
 * marks a position so that the next removal there skips both effects. The mark is used up by that
 * single removal.
 */
package com.garsavo.no_one_here.block;

import com.garsavo.no_one_here.service.RoomsBroadcasterSoundService;
import com.garsavo.no_one_here.service.RoomsDugaStationService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolActions;

public final class RoomsBroadcasterBlock extends Block {
    // Positions whose next removal should not count as the broadcaster being broken
    private static final Set<BlockPos> SUPPRESSED_REMOVALS = ConcurrentHashMap.newKeySet();

    public RoomsBroadcasterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Zero break progress means a hand or any non-pickaxe tool never breaks it.
        return isPickaxe(player.m_21205_()) ? super.m_5880_(state, player, level, pos) : 0.0F;
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!level.f_46443_) {
            boolean removed = !newState.m_60713_(this);
            if (removed && level instanceof ServerLevel serverLevel) {
                // remove returns true only for a marked position and clears the mark, so each
                // suppression covers one removal.
                if (!SUPPRESSED_REMOVALS.remove(pos.m_7949_())) {
                    RoomsBroadcasterSoundServiceAccess.stop(serverLevel, pos);
                    // Runs after the stop, so the Duga station learns of the break once the sound
                    // is already stopped.
                    RoomsBroadcasterSoundServiceAccess.breakDuga(serverLevel);
                }
            }
        }

        super.m_6810_(state, level, pos, newState, isMoving);
    }

    public static void suppressNextRemoval(BlockPos pos) {
        // An immutable copy is stored so a mutable position passed in cannot change the set's key
        // later.
        SUPPRESSED_REMOVALS.add(pos.m_7949_());
    }

    public static boolean isPickaxe(ItemStack stack) {
        return stack.canPerformAction(ToolActions.PICKAXE_DIG);
    }

    /**
     * Static helpers that hand both removal effects to the sound and Duga station services.
     */
    public interface RoomsBroadcasterSoundServiceAccess {
        static void stop(ServerLevel level, BlockPos pos) {
            RoomsBroadcasterSoundService.stopForNearbyPlayers(level, pos);
        }

        static void breakDuga(ServerLevel level) {
            RoomsDugaStationService.onBroadcasterBroken(level);
        }
    }
}
