/*
 * Spawns one particular painting variant on a wall behind a player in the rooms dimension, at most
 * once per player, tracked by a flag in persistent data. tickPlayer checks on a per-player tick
 * slot every 100 ticks with an 8% chance. findPaintingBehindPlayer then scans anchors behind the
 * player, and tryCreatePainting screens each with canPlacePainting and the painting's own validity
 * check. The first valid painting is added to the level.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.level.block.state.BlockState;

public final class RoomsPaintingService {
    private static final String PAINTING_PLACED_TAG = "no_one_here.rooms_natyurmort_placed";
    private static final int CHECK_INTERVAL_TICKS = 100;
    private static final float ATTEMPT_CHANCE = 0.08F;
    private static final ResourceKey<PaintingVariant> NATYURMORT_KEY = ResourceKey.m_135785_(
        Registry.f_235743_,
        new ResourceLocation("no_one_here", "natyurmort")
    );

    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            return;
        }
        if (player.getPersistentData().m_128471_(PAINTING_PLACED_TAG)) {
            return;
        }
        // Each player is checked on its own tick within the interval, offset by its UUID
        if (player.f_19853_.m_46467_() % CHECK_INTERVAL_TICKS != Math.floorMod(player.m_20148_().hashCode(), CHECK_INTERVAL_TICKS)) {
            return;
        }
        // Passing slots come once per 100 ticks, so an attempt runs on average about every 1250
        // ticks.
        if (player.m_217043_().m_188501_() >= ATTEMPT_CHANCE) {
            return;
        }

        ServerLevel level = (ServerLevel) player.f_19853_;
        Holder<PaintingVariant> variant = level.m_5962_().m_175515_(Registry.f_235743_).m_206081_(NATYURMORT_KEY);
        Painting painting = findPaintingBehindPlayer(level, player, variant);
        if (painting == null) {
            return;
        }

        level.m_7967_(painting);
        // The flag is set only after spawning, so a failed search is retried at a later slot.
        player.getPersistentData().m_128379_(PAINTING_PLACED_TAG, true);
    }

    private Painting findPaintingBehindPlayer(ServerLevel level, ServerPlayer player, Holder<PaintingVariant> variant) {
        Direction behind = player.m_6350_().m_122424_();
        BlockPos origin = player.m_20183_();
        // Offsets along this side direction spread the search left and right of the line behind
        // the player.
        Direction side = behind.m_122427_();

        // Tries 7 distances × 9 side offsets × 4 heights = 252 anchors, nearest distance first,
        // returning the first that works.
        for (int distance = 2; distance <= 8; distance++) {
            BlockPos base = origin.m_5484_(behind, distance);
            for (int sideOffset = -4; sideOffset <= 4; sideOffset++) {
                for (int yOffset = -1; yOffset <= 2; yOffset++) {
                    BlockPos anchor = base.m_5484_(side, sideOffset).m_6630_(yOffset);
                    // The painting faces back toward the player, on a wall further behind.
                    Painting painting = tryCreatePainting(level, anchor, behind.m_122424_(), variant);
                    if (painting != null) {
                        return painting;
                    }
                }
            }
        }
        return null;
    }

    private Painting tryCreatePainting(ServerLevel level, BlockPos anchor, Direction direction, Holder<PaintingVariant> variant) {
        if (!canPlacePainting(level, anchor, direction)) {
            return null;
        }

        Painting painting = new Painting(level, anchor, direction, variant);
        // The painting's own validity check runs last and can still reject an anchor that passed
        // canPlacePainting.
        return painting.m_7088_() ? painting : null;
    }

    private boolean canPlacePainting(ServerLevel level, BlockPos anchor, Direction direction) {
        Direction horizontal = direction.m_122427_();
        Direction supportDirection = direction.m_122424_();

        // Checks a 4×4 area from -1 to 2 on both axes around the anchor. Each cell must be air,
        // and the block one step into the wall must have a sturdy face toward the painting. For a
        // painting facing north, the area runs east–west and its supports are the row to its
        // south.
        for (int x = -1; x <= 2; x++) {
            for (int y = -1; y <= 2; y++) {
                BlockPos body = anchor.m_5484_(horizontal, x).m_6630_(y);
                if (!level.m_8055_(body).m_60795_()) {
                    return false;
                }

                BlockPos support = body.m_121945_(supportDirection);
                BlockState supportState = level.m_8055_(support);
                if (!supportState.m_60783_(level, support, direction)) {
                    return false;
                }
            }
        }
        return true;
    }
}
