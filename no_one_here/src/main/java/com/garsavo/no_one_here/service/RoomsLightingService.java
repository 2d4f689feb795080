/*
 * Ties levers in the rooms dimension to lights and wall radios. Flipping a lever sets every
 * matching lamp block within 20 blocks and every wall radio within 2 blocks to the lever's new
 * powered value. Player clicks arrive through onRightClickBlock, and RoomsLeverEventService flips
 * levers itself through triggerLever; both paths end in applyLever.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.block.WallRadioBlock;
import com.garsavo.no_one_here.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class RoomsLightingService {
    private static final int LAMP_RADIUS = 20;
    private static final int RADIO_RADIUS = 2;

    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.f_19853_ instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            return;
        }

        BlockPos leverPos = event.getPos();
        BlockState leverState = level.m_8055_(leverPos);
        if (!(leverState.m_60734_() instanceof LeverBlock)) {
            return;
        }

        // The lever flips itself after this event, so use the state it is about to take
        boolean powered = leverState.m_61138_(BlockStateProperties.f_61448_) && !leverState.m_61143_(BlockStateProperties.f_61448_);
        // flipLever is false because the click itself toggles the lever.
        applyLever(level, leverPos, leverState, powered, false);
    }

    public void triggerLever(ServerLevel level, BlockPos leverPos) {
        BlockState leverState = level.m_8055_(leverPos);
        // Levers lacking the powered property are left untouched here, unlike on the click path.
        if (!(leverState.m_60734_() instanceof LeverBlock) || !leverState.m_61138_(BlockStateProperties.f_61448_)) {
            return;
        }
        boolean powered = !leverState.m_61143_(BlockStateProperties.f_61448_);
        applyLever(level, leverPos, leverState, powered, true);
    }

    private void applyLever(ServerLevel level, BlockPos leverPos, BlockState leverState, boolean powered, boolean flipLever) {
        if (flipLever) {
            // Flag 3 updates clients and neighbors; the explicit neighbor update after it lets
            // blocks around the lever react to its new power.
            level.m_7731_(leverPos, leverState.m_61124_(BlockStateProperties.f_61448_, powered), 3);
            level.m_46672_(leverPos, leverState.m_60734_());
        }

        // Lamps and radios follow the lever's new value, so switching off darkens lamps and
        // unpowers radios in range.
        setNearbyLamps(level, leverPos, powered);
        setNearbyRadios(level, leverPos, powered);
    }

    private void setNearbyLamps(ServerLevel level, BlockPos center, boolean powered) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int radiusSqr = LAMP_RADIUS * LAMP_RADIUS;

        for (int dx = -LAMP_RADIUS; dx <= LAMP_RADIUS; dx++) {
            for (int dy = -LAMP_RADIUS; dy <= LAMP_RADIUS; dy++) {
                for (int dz = -LAMP_RADIUS; dz <= LAMP_RADIUS; dz++) {
                    // Sphere test over a 41×41×41 cube, i.e. 68921 cells read per lever flip; only
                    // cells matching one vanilla block get their boolean property written.
                    if (dx * dx + dy * dy + dz * dz > radiusSqr) {
                        continue;
                    }
                    pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60713_(Blocks.f_50261_)) {
                        // Written with flag 3 even when the value is already the same.
                        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, powered), 3);
                    }
                }
            }
        }
    }

    private void setNearbyRadios(ServerLevel level, BlockPos center, boolean powered) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int radiusSqr = RADIO_RADIUS * RADIO_RADIUS;

        for (int dx = -RADIO_RADIUS; dx <= RADIO_RADIUS; dx++) {
            for (int dy = -RADIO_RADIUS; dy <= RADIO_RADIUS; dy++) {
                for (int dz = -RADIO_RADIUS; dz <= RADIO_RADIUS; dz++) {
                    // With radius 2 the sphere keeps 33 of the 125 cube cells: the center, 6 at
                    // distance 1, 12 at √2, 8 at √3 and 6 at 2.
                    if (dx * dx + dy * dy + dz * dz > radiusSqr) {
                        continue;
                    }
                    pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60713_(No_one_here.WALL_RADIO.get())) {
                        // An immutable copy is passed because the mutable position changes on the
                        // next step.
                        WallRadioBlock.setPowered(level, pos.m_7949_(), state, powered);
                    }
                }
            }
        }
    }
}
