/*
 * Places a one-time marker structure in the rooms dimension and removes it once the player reaches
 * it, tracking progress in the player's persistent data. tickPlayer drives everything. After the
 * position is saved with the spawned flag, later calls only measure the player's distance to it.
 * After the broken flag is set, nothing more happens for that player. Placement needs a radio item
 * and a spot from findHintPos, which combines generator spawn rules, free space via canPlaceHint
 * and a clear line of sight. placeHint, breakHint and hintBlocks share one fifteen-cell layout
 * around the center.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.block.RoomsBroadcasterBlock;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.worldgen.RoomsGenerator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RoomsExitHintService {
    private static final String SPAWNED_TAG = "no_one_here.rooms_exit_hint_spawned";
    private static final String BROKEN_TAG = "no_one_here.rooms_exit_hint_broken";
    private static final String X_TAG = "no_one_here.rooms_exit_hint_x";
    private static final String Y_TAG = "no_one_here.rooms_exit_hint_y";
    private static final String Z_TAG = "no_one_here.rooms_exit_hint_z";
    /**
     * Squared distance, so the hint breaks once the player is within 8 blocks of the middle of its
     * center block.
     */
    private static final double BREAK_DISTANCE_SQR = 64.0D;

    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL
            || !(player.f_19853_ instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // Checked before the spawned flag, so once broken no new hint is searched for even while a
        // radio is still held.
        if (data.m_128471_(BROKEN_TAG)) {
            return;
        }
        if (data.m_128471_(SPAWNED_TAG)) {
            // Once the player gets close enough, the hint structure is removed for good
            BlockPos center = new BlockPos(data.m_128451_(X_TAG), data.m_128451_(Y_TAG), data.m_128451_(Z_TAG));
            // The three ints were written together with the spawned flag. Adding 0.5 measures to
            // the block's middle, e.g. center (10, 64, -3) is measured from (10.5, 64.5, -2.5).
            if (player.m_20275_(center.m_123341_() + 0.5D, center.m_123342_() + 0.5D, center.m_123343_() + 0.5D) <= BREAK_DISTANCE_SQR) {
                breakHint(level, center);
                // Set right after breaking so the next call returns at the first check and the
                // message is shown only once.
                data.m_128379_(BROKEN_TAG, true);
                player.m_5661_(Component.m_237115_("message.no_one_here.rooms_exit_hint"), true);
            }
            return;
        }
        if (!hasRadio(player)) {
            return;
        }
        // Null means no ring position qualified; nothing is saved then, so the search repeats on
        // the next call while a radio is held.
        BlockPos center = findHintPos(level, player);
        if (center == null) {
            return;
        }
        // Coordinates are saved only after placing, so a failed search leaves the player in the
        // searching state.
        placeHint(level, center);
        data.m_128379_(SPAWNED_TAG, true);
        data.m_128405_(X_TAG, center.m_123341_());
        data.m_128405_(Y_TAG, center.m_123342_());
        data.m_128405_(Z_TAG, center.m_123343_());
    }

    /**
     * Checks two inventory lists, then one more stack from the player; any radio or external radio
     * counts.
     */
    private boolean hasRadio(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (isRadio(stack)) {
                return true;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (isRadio(stack)) {
                return true;
            }
        }
        return isRadio(player.m_21205_());
    }

    private boolean isRadio(ItemStack stack) {
        return stack.m_150930_(ModItems.RADIO.get()) || stack.m_150930_(ModItems.EXTERNAL_RADIO.get());
    }

    private BlockPos findHintPos(ServerLevel level, ServerPlayer player) {
        long seed = level.m_7328_();
        // Clamped so positions below the first floor use floor 0; the hint is set relative to that
        // floor's feet Y, not the player's own Y.
        int floor = Math.max(0, RoomsGenerator.floorIndexForY(player.m_20183_().m_123342_()));
        int y = RoomsGenerator.feetYForFloor(floor);
        BlockPos origin = player.m_20183_();
        // Search square rings of growing radius around the player, sampling every second block on the ring edge
        for (int radius = 12; radius <= 36; radius += 4) {
            // Each ring is the edge of a square: radius 12 gives a 25-wide square sampled at 13×13
            // even offsets, of which the 48 on the edge are kept. Seven rings from 12 to 36 are
            // tried nearest first, and the first passing spot wins.
            for (int dx = -radius; dx <= radius; dx += 2) {
                for (int dz = -radius; dz <= radius; dz += 2) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    int x = origin.m_123341_() + dx;
                    int z = origin.m_123343_() + dz;
                    // x >> 4 and z >> 4 give chunk coordinates (x = -17 gives chunk -2) for the
                    // chunk fetched before its blocks are read.
                    level.m_6325_(x >> 4, z >> 4);
                    // A spot must pass one of the generator's two spawn tests for the level seed
                    // at feet height.
                    if (!RoomsGenerator.isGroundStreetSpawn(seed, x, y, z) && !RoomsGenerator.isRoomInteriorSpawn(seed, x, y, z)) {
                        continue;
                    }
                    // The center sits one above feet height, so the nine-cell base row lands at y.
                    BlockPos pos = new BlockPos(x, y + 1, z);
                    // Space is checked before sight, so the cell above the center, which the ray
                    // aims at, is already known to be empty.
                    if (!canPlaceHint(level, pos) || !isVisibleFromPlayer(level, player, pos)) {
                        continue;
                    }
                    return pos;
                }
            }
        }
        return null;
    }

    private boolean isVisibleFromPlayer(ServerLevel level, ServerPlayer player, BlockPos center) {
        Vec3 from = player.m_146892_();
        Vec3 to = Vec3.m_82512_(center).m_82520_(0.0D, 1.0D, 0.0D);
        HitResult result = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Only a ray that hits no block collider counts; fluids are ignored.
        return result.m_6662_() == HitResult.Type.MISS;
    }

    private boolean canPlaceHint(ServerLevel level, BlockPos center) {
        for (BlockPos pos : hintBlocks(center)) {
            // Base cells below the center only need an empty fluid state, so solid floor there is
            // accepted and replaced; the center, the block above and the four side cells must be
            // air.
            if (pos.m_123342_() < center.m_123342_() && !level.m_8055_(pos).m_60819_().m_76178_()) {
                return false;
            }
            if (pos.m_123342_() >= center.m_123342_() && !level.m_8055_(pos).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    private void placeHint(ServerLevel level, BlockPos center) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Flag 3 notifies neighbors and clients.
                level.m_7731_(center.m_7495_().m_7918_(dx, 0, dz), Blocks.f_50330_.m_49966_(), 3);
            }
        }
        level.m_7731_(center, No_one_here.ROOMS_BROADCASTER.get().m_49966_(), 3);
        level.m_7731_(center.m_7494_(), Blocks.f_50183_.m_49966_(), 3);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            level.m_7731_(center.m_121945_(direction), Blocks.f_50174_.m_49966_(), 3);
        }
    }

    private void breakHint(ServerLevel level, BlockPos center) {
        // Called before any cell is overwritten, so the broadcaster at the center is marked before
        // it is replaced.
        RoomsBroadcasterBlock.suppressNextRemoval(center);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Flag 2 sends changes to clients without the neighbor updates that placement's flag 3
            // triggers; all fifteen cells receive the same state.
            level.m_7731_(center.m_121945_(direction), Blocks.f_50016_.m_49966_(), 2);
        }
        level.m_7731_(center.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(center, Blocks.f_50016_.m_49966_(), 2);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.m_7731_(center.m_7495_().m_7918_(dx, 0, dz), Blocks.f_50016_.m_49966_(), 2);
            }
        }
    }

    /**
     * Same fifteen cells that placeHint fills: nine base cells, the center, the one above it and
     * four sides.
     */
    private List<BlockPos> hintBlocks(BlockPos center) {
        List<BlockPos> blocks = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                blocks.add(center.m_7495_().m_7918_(dx, 0, dz));
            }
        }
        blocks.add(center);
        blocks.add(center.m_7494_());
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            blocks.add(center.m_121945_(direction));
        }
        return blocks;
    }
}
