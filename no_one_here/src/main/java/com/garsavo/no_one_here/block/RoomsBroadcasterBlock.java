/*
 * A block that players can dig only with an item able to act as a pickaxe. On the server it
 * answers a use with an action-bar message and a sound. When it is replaced by a different block
 * on the server, it warns players within 64 blocks, stops the broadcaster sound near it and
 * reports the break to the Duga station service. A caller can first register the position through
 * suppressNextRemoval, and the removal then skips all three effects once; the static
 * SUPPRESSED_REMOVALS set carries that flag from the caller to the removal handler.
 */
package com.garsavo.no_one_here.block;

import com.garsavo.no_one_here.service.RoomsBroadcasterSoundService;
import com.garsavo.no_one_here.service.RoomsDugaStationService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ToolActions;

public final class RoomsBroadcasterBlock extends Block
{
    /**
     * Positions whose next removal stays silent, keyed by the m_7949_ form of the position; each
     * entry is consumed by the first matching removal, and the concurrent set accepts adds from
     * any thread.
     */
    private static final Set<BlockPos> SUPPRESSED_REMOVALS = ConcurrentHashMap.newKeySet();

    public RoomsBroadcasterBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos)
    {
        // An item that cannot dig as a pickaxe gives zero progress, so the block never breaks by
        // hand; a pickaxe-capable item gets the normal progress from super.
        return isPickaxe(player.m_21205_()) ? super.m_5880_(state, player, level, pos) : 0.0F;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // The message and sound run only where f_46443_ is false, and the same flag goes to
        // m_19078_ to choose the returned result.
        if (!level.f_46443_)
        {
            player.m_5661_(Component.m_237115_("message.no_one_here.rooms_broadcaster.touch"), true);
            level.m_5594_(null, pos, SoundEvents.f_12208_, SoundSource.BLOCKS, 0.8F, 0.55F);
        }

        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving)
    {
        // A new state of this same block does not count as removal, so only a replacement by
        // another block, or by air, can trigger the effects.
        if (!level.f_46443_ && !newState.m_60713_(this) && level instanceof ServerLevel serverLevel)
        {
            // remove both tests and clears the flag, so a suppressed position is silent for
            // exactly one removal; the next break there fires the effects again.
            if (!SUPPRESSED_REMOVALS.remove(pos.m_7949_()))
            {
                for (net.minecraft.world.entity.player.Player player : serverLevel.m_6907_())
                {
                    // Squared distance from the block centre against 64 squared, which avoids a
                    // square root; a player 50 blocks away gives 2500, below 4096, and is told.
                    if (player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D * 64.0D)
                    {
                        player.m_5661_(Component.m_237115_("message.no_one_here.rooms_broadcaster.broken"), true);
                    }
                }
                RoomsBroadcasterSoundServiceAccess.stop(serverLevel, pos);
                RoomsBroadcasterSoundServiceAccess.breakDuga(serverLevel);
            }
        }

        // super runs on every path, suppressed or not, so normal block removal is never skipped.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    public static void suppressNextRemoval(BlockPos pos)
    {
        // Stored in the same m_7949_ form that the removal handler looks up, so both sides compare
        // equal keys.
        SUPPRESSED_REMOVALS.add(pos.m_7949_());
    }

    public static boolean isPickaxe(ItemStack stack)
    {
        // Any stack that reports PICKAXE_DIG counts, including modded tools, not just one item
        // type.
        return stack.canPerformAction(ToolActions.PICKAXE_DIG);
    }

    /**
     * Static forwarders that keep the two service calls behind one name used by the removal
     * handler.
     */
    public interface RoomsBroadcasterSoundServiceAccess
    {
        static void stop(ServerLevel level, BlockPos pos)
        {
            RoomsBroadcasterSoundService.stopForNearbyPlayers(level, pos);
        }

        static void breakDuga(ServerLevel level)
        {
            RoomsDugaStationService.onBroadcasterBroken(level);
        }
    }
}
