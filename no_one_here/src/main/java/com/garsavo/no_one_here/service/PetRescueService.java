/*
 * Brings stored pets back to their owner once the owner is in the Endless Caves. On each check
 * tick, tickPlayer walks the saved pet tags in the world state and rebuilds each pet owned by the
 * current player from its tag. It places the pet at a spot from findSafeSpotNearPlayer and drops
 * the tag from storage once the entity is added. The pet's UUID goes on MobControlService's
 * whitelist before the entity exists and is taken off again if the rebuild fails.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.state.WorldAnomalyState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

/**
 * Respawns saved pets near their owner in the Endless Caves.
 * Runs every 100 ticks for each player in the Endless Caves.
 */
public class PetRescueService {

    private static final int CHECK_INTERVAL_TICKS = 100;
    private static final int MIN_RADIUS = 3;
    private static final int MAX_RADIUS = 15;

    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) return;
        // This uses level game time, so every player in the level is checked on the same ticks:
        // 100 and 200 pass, 150 does not.
        if (player.f_19853_.m_46467_() % CHECK_INTERVAL_TICKS != 0) return;

        ServerLevel cavesLevel = (ServerLevel) player.f_19853_;
        WorldAnomalyState state = WorldAnomalyState.get(cavesLevel);

        if (!state.hasSavedPets()) return;

        UUID playerUUID = player.m_20148_();
        ListTag savedPets = state.getSavedPets();
        List<Tag> toRemove = new ArrayList<>();

        for (int i = 0; i < savedPets.size(); i++) {
            CompoundTag petData = savedPets.m_128728_(i);
            // Tags with no Owner are skipped and stay stored, as do pets owned by other players.
            if (!petData.m_128403_("Owner")) continue;

            UUID ownerUUID = petData.m_128342_("Owner");
            if (!ownerUUID.equals(playerUUID)) continue;

            // Spawn the pet near the player
            BlockPos spawnPos = findSafeSpotNearPlayer(cavesLevel, player.m_20183_());
            
            // Pre-register UUID so MobControlService doesn't kill it
            if (petData.m_128403_("UUID")) {
                MobControlService.WHITELISTED_PETS.add(petData.m_128342_("UUID"));
            }

            Entity entity = EntityType.m_20645_(petData, cavesLevel, e -> {
                e.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0.0F, 0.0F);
                return e;
            });

            if (entity != null) {
                cavesLevel.m_47205_(entity);
                // Rescued tags are only collected here, because removing them inside the loop
                // would shift the indices that i walks and skip the next pet.
                toRemove.add(savedPets.get(i));
                No_one_here.LOGGER.info("Rescued pet {} for player {} at [{} {} {}]",
                    entity.m_6095_().m_147048_(),
                    player.m_36316_().getName(),
                    spawnPos.m_123341_(), spawnPos.m_123342_(), spawnPos.m_123343_());
            } else {
                // Remove from whitelist if spawn failed
                if (petData.m_128403_("UUID")) {
                    MobControlService.WHITELISTED_PETS.remove(petData.m_128342_("UUID"));
                }
            }
        }

        // Remove rescued pets from storage
        for (Tag tag : toRemove) {
            state.removePet(tag);
        }
    }

    /**
     * Find a safe spot near the player (3-15 blocks away).
     * If none found, carve a small pocket.
     */
    private BlockPos findSafeSpotNearPlayer(ServerLevel level, BlockPos origin) {
        RandomSource random = level.m_213780_();
        // This is the vertical scan window. With a top of 128, 128 - 8 = 120 is capped to 118;
        // with a bottom of 0 the lower bound is max(6, 6) = 6.
        int searchTop = Math.min(level.m_151558_() - 8, 118);
        int searchBottom = Math.max(level.m_141937_() + 6, 6);

        for (int attempt = 0; attempt < 64; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            // Radius is MIN_RADIUS plus a draw with bound 13, giving 3 to 15 blocks. The cosine
            // and sine of the random angle, times that radius and rounded, give the column offset.
            int radius = MIN_RADIUS + random.m_188503_(MAX_RADIUS - MIN_RADIUS + 1);
            int x = origin.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
            int z = origin.m_123343_() + (int) Math.round(Math.sin(angle) * radius);

            // Columns whose chunk, found by x >> 4 and z >> 4, fails the chunk source check are
            // skipped without reading blocks.
            if (!level.m_7726_().m_5563_(x >> 4, z >> 4)) continue;

            // The scan runs downward, so the first match is the highest spot in the column with
            // two air blocks over a solid floor.
            for (int y = searchTop; y >= searchBottom; y--) {
                BlockPos feet = new BlockPos(x, y, z);
                BlockPos head = feet.m_7494_();
                BlockPos floor = feet.m_7495_();

                if (level.m_8055_(feet).m_60795_() &&
                    level.m_8055_(head).m_60795_() &&
                    !level.m_8055_(floor).m_60812_(level, floor).m_83281_()) {
                    return feet;
                }
            }
        }

        // Fallback: carve a small pocket
        BlockPos fallback = origin.m_7918_(2, 0, 2);
        level.m_7731_(fallback, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(fallback.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        if (level.m_8055_(fallback.m_7495_()).m_60795_()) {
            level.m_7731_(fallback.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        }

        No_one_here.LOGGER.info("Pet rescue: carved fallback pocket at [{} {} {}]",
            fallback.m_123341_(), fallback.m_123342_(), fallback.m_123343_());
        return fallback;
    }
}
