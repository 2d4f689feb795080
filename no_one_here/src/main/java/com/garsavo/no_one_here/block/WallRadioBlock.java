/*
 * Wall-mounted radio whose state holds a facing that points toward its supporting wall and a
 * powered flag that tracks the redstone signal at its position. Placement picks a facing with a
 * sturdy wall behind it, and the radio becomes air when an update from that side shows the wall
 * can no longer hold it. Power is reconciled on neighbour changes, on scheduled ticks and through
 * setPowered; each change is written with flag 3 and then sent as a sound packet to players within
 * 64 blocks. Placing an already-powered radio starts the sound, and removal stops it.
 */
package com.garsavo.no_one_here.block;

import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.network.WallRadioSoundPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

public class WallRadioBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
    /**
     * Each shape is a 14 by 15 pixel panel 2.5 pixels thick, lying against the side FACING points
     * to, which is the wall.
     */
    private static final VoxelShape NORTH_SHAPE = Block.m_49796_(1.0D, 0.0D, 0.0D, 15.0D, 15.0D, 2.5D);
    private static final VoxelShape SOUTH_SHAPE = Block.m_49796_(1.0D, 0.0D, 13.5D, 15.0D, 15.0D, 16.0D);
    private static final VoxelShape WEST_SHAPE = Block.m_49796_(0.0D, 0.0D, 1.0D, 2.5D, 15.0D, 15.0D);
    private static final VoxelShape EAST_SHAPE = Block.m_49796_(13.5D, 0.0D, 1.0D, 16.0D, 15.0D, 15.0D);

    public WallRadioBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces south and is off.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.SOUTH).m_61124_(POWERED, false));
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        Direction clickedFace = context.m_43719_();
        // A side face was clicked, so the wall is the clicked block and FACING points back at it:
        // clicking the east side of a block gives WEST.
        if (clickedFace.m_122434_().m_122479_()) {
            // Power starts from the redstone signal at the placement spot, so a radio placed next
            // to a live signal is on at once.
            BlockState state = this.m_49966_().m_61124_(FACING, clickedFace.m_122424_()).m_61124_(POWERED, context.m_43725_().m_46753_(context.m_8083_()));
            // Returning null cancels placement when the wall has no sturdy face toward the radio.
            return state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
        } else {
            // Clicked a top or bottom face: take the first horizontal side with a wall to hang on
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                // Sides are tried in the horizontal plane's order, north, east, south, west, and
                // the first with support wins.
                BlockState state = this.m_49966_().m_61124_(FACING, direction).m_61124_(POWERED, context.m_43725_().m_46753_(context.m_8083_()));
                if (state.m_60710_(context.m_43725_(), context.m_8083_())) {
                    return state;
                }
            }

            // With no supporting wall on any side, placement fails.
            return null;
        }
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction supportDirection = state.m_61143_(FACING);
        BlockPos supportPos = pos.m_121945_(supportDirection);
        // Example: facing NORTH checks the block at pos.north() for a sturdy south face.
        return level.m_8055_(supportPos).m_60783_(level, supportPos, supportDirection.m_122424_());
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only an update from the wall side is checked; air replaces the radio when support fails.
        return direction == state.m_61143_(FACING) && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        if (!level.f_46443_) {
            // The signal is read on every neighbour update, but state and sound change only when
            // it differs from the stored flag, so repeated updates send nothing.
            boolean powered = level.m_46753_(pos);
            if (powered != state.m_61143_(POWERED)) {
                level.m_7731_(pos, state.m_61124_(POWERED, powered), 3);
                if (powered) {
                    setSoundForNearbyPlayers((ServerLevel)level, pos, true);
                } else {
                    setSoundForNearbyPlayers((ServerLevel)level, pos, false);
                }
            }

        }
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // Sound starts only when a different block was here before and the new state is already
        // powered; power writes elsewhere keep the same block and send their own packet, so
        // nothing is sent twice.
        if (!level.f_46443_ && !oldState.m_60713_(this) && state.m_61143_(POWERED)) {
            setSoundForNearbyPlayers((ServerLevel)level, pos, true);
        }

        super.m_6807_(state, level, pos, oldState, isMoving);
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A scheduled tick reconciles power the same way, through setPowered.
        boolean powered = level.m_46753_(pos);
        if (powered != state.m_61143_(POWERED)) {
            setPowered(level, pos, state, powered);
        }

    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // A stop is sent on removal whether or not the radio was powered.
        if (!level.f_46443_ && !newState.m_60713_(this)) {
            setSoundForNearbyPlayers((ServerLevel)level, pos, false);
        }

        super.m_6810_(state, level, pos, newState, isMoving);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape;
        switch (state.m_61143_(FACING)) {
            case NORTH:
                shape = NORTH_SHAPE;
                break;
            case EAST:
                shape = EAST_SHAPE;
                break;
            case WEST:
                shape = WEST_SHAPE;
                break;
            // SOUTH, the only facing left, uses the default branch.
            default:
                shape = SOUTH_SHAPE;
        }

        return shape;
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING, POWERED});
    }

    public static void setPowered(ServerLevel level, BlockPos pos, BlockState state, boolean powered) {
        // Does nothing unless the block at pos is of the same type as the given state and the flag
        // actually changes; it writes the caller's state with the new flag, not a fresh read.
        if (state.m_60713_(level.m_8055_(pos).m_60734_()) && state.m_61143_(POWERED) != powered) {
            level.m_7731_(pos, state.m_61124_(POWERED, powered), 3);
            setSoundForNearbyPlayers(level, pos, powered);
        }

    }

    private static void setSoundForNearbyPlayers(ServerLevel level, BlockPos pos, boolean powered) {
        // A random variant out of three is picked whenever the radio starts playing
        WallRadioSoundPacket packet = new WallRadioSoundPacket(pos, powered, powered ? level.f_46441_.m_188503_(3) : 0);

        // Same 64-block radius, 4096 squared, as the external radio; one packet is shared by all
        // recipients.
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 4096.0D) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }

    }
}
