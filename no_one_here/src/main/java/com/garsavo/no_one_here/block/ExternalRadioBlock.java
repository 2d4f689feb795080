/*
 * Defines a horizontally facing radio whose block state holds a facing, a power flag and a
 * frequency index from 0 to 11, and whose audio reaches clients only through packets. A
 * right-click on the server toggles power and writes the new state. syncSound then decides what
 * nearby players hear, and switching on also sends the user a packet that opens the tuning screen
 * with the current frequency and a signal quality from the Duga station service. setFrequency
 * retunes from server code and resyncs sound only while powered. Sound on the Duga frequency
 * depends on shared world anomaly state.
 */
package com.garsavo.no_one_here.block;

import com.garsavo.no_one_here.network.ExternalRadioOpenPacket;
import com.garsavo.no_one_here.network.ExternalRadioSoundPacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.service.RoomsDugaStationService;
import com.garsavo.no_one_here.state.WorldAnomalyState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

public final class ExternalRadioBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
    /**
     * Stored in the block state as 0 to 11 inclusive; the named constants pick out indexes with
     * special handling, and 10 is what gets sent in place of 7 once the broadcaster is broken.
     */
    public static final IntegerProperty FREQUENCY = IntegerProperty.m_61631_("frequency", 0, 11);
    public static final int UVB76_FREQUENCY = 4;
    public static final int DUGA_FREQUENCY = 7;
    public static final int GAS_STOVE_FREQUENCY = 8;
    public static final int LOST_FREQUENCY = 10;
    public static final int CRAWLER_FREQUENCY = 11;
    /**
     * Box in pixel units from (1,0,3) to (15,12,13), 14 wide, 12 tall and 10 deep, returned for
     * every facing without rotation.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1.0D, 0.0D, 3.0D, 15.0D, 12.0D, 13.0D);

    public ExternalRadioBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new radio starts facing north, off, on frequency 0.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(POWERED, false).m_61124_(FREQUENCY, 0));
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal look, so a player looking north places a radio
        // that faces south, toward them.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // On the client, only report success; every state change and packet happens on the server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        } else {
            ServerLevel serverLevel = (ServerLevel)level;
            BlockState next = state.m_61124_(POWERED, !state.m_61143_(POWERED));
            // Flag 3 notifies neighbours and sends the new state to clients; the write comes
            // before syncSound so the sound follows the state that was stored.
            level.m_7731_(pos, next, 3);
            syncSound(serverLevel, pos, next);
            // The screen opens only when switching on; switching off just stops the sound through
            // syncSound.
            if (next.m_61143_(POWERED) && player instanceof ServerPlayer serverPlayer) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer), new ExternalRadioOpenPacket(pos, next.m_61143_(FREQUENCY), RoomsDugaStationService.signalQuality(serverLevel, serverPlayer)));
            }

            return InteractionResult.CONSUME;
        }
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!level.f_46443_) {
            // A state change that keeps this block, such as toggling power or retuning, is not a
            // removal and leaves the sound alone.
            boolean removed = !newState.m_60713_(this);
            // An unpowered radio has nothing playing, so no stop is sent.
            if (removed && state.m_61143_(POWERED)) {
                stopSoundForNearbyPlayers((ServerLevel)level, pos);
            }
        }

        // The parent call must still run after the sound handling so normal removal goes ahead.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotating or mirroring a structure only turns FACING; power and frequency are kept.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING, POWERED, FREQUENCY});
    }

    public static void setFrequency(ServerLevel level, BlockPos pos, int frequency) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof ExternalRadioBlock) {
            // Input is clamped to 0..9, so -3 becomes 0 and 15 becomes 9; indexes 10 and 11 are
            // never set through here.
            int clamped = Math.max(0, Math.min(9, frequency));
            // Returning early skips a block update and a repeated sound packet when the frequency
            // is unchanged.
            if (state.m_61143_(FREQUENCY) == clamped) {
                return;
            }

            BlockState next = state.m_61124_(FREQUENCY, clamped);
            level.m_7731_(pos, next, 3);
            // An unpowered radio just records the frequency; it is heard the next time the use
            // handler switches it on.
            if (next.m_61143_(POWERED)) {
                syncSound(level, pos, next);
            }

        }
    }

    /**
     * Sends the sound that matches the state: the stored frequency while powered, a stop while
     * off, and for frequency 7 it consults the world anomaly state first.
     */
    private static void syncSound(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_61143_(POWERED)) {
            // Once the broadcaster is broken, the Duga frequency plays the lost signal a single time, then stays silent
            if (state.m_61143_(FREQUENCY) == DUGA_FREQUENCY) {
                WorldAnomalyState worldState = WorldAnomalyState.get(level);
                if (worldState.isRoomsBroadcasterBroken()) {
                    if (!worldState.isRoomsDugaLostPlayed()) {
                        worldState.setRoomsDugaLostPlayed(true);
                        // The flag is set before sending, so any later sync in this world takes
                        // the stop branch instead of replaying.
                        sendSoundForNearbyPlayers(level, pos, true, LOST_FREQUENCY);
                    } else {
                        stopSoundForNearbyPlayers(level, pos);
                    }

                    // Returning here skips the normal broadcast of frequency 7 once the
                    // broadcaster is broken.
                    return;
                }
            }

            sendSoundForNearbyPlayers(level, pos, true, state.m_61143_(FREQUENCY));
        } else {
            stopSoundForNearbyPlayers(level, pos);
        }

    }

    private static void stopSoundForNearbyPlayers(ServerLevel level, BlockPos pos) {
        // A stop is a packet with playing false and frequency 0.
        sendSoundForNearbyPlayers(level, pos, false, 0);
    }

    private static void sendSoundForNearbyPlayers(ServerLevel level, BlockPos pos, boolean playing, int frequency) {
        // One packet instance is built and sent to each player in range.
        ExternalRadioSoundPacket packet = new ExternalRadioSoundPacket(pos, playing, frequency);

        // Only players within 64 blocks (squared distance 4096)
        for (ServerPlayer player : level.m_6907_()) {
            // Squared distance is measured from the block centre, so no square root is needed.
            if (player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 4096.0D) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }

    }
}
