package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.util.DebugLogger;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Places the jukebox_room structure in Endless Caves, 40-60 blocks from player,
 * 30 seconds after the player enters. Plays Disc 13 once the player comes within 20 blocks of the jukebox.
 */
public class JukeboxStructureService {
    private static final ResourceLocation STRUCTURE_ID = new ResourceLocation("no_one_here", "jukebox_room");
    private static final int SPAWN_DELAY_TICKS = 600; // 30 seconds
    private static final int PROXIMITY_CHECK_INTERVAL = 40; // Check every 2 seconds
    private static final int MIN_DISTANCE = 40;
    private static final int MAX_DISTANCE = 60;
    private static final int ACTIVATION_RADIUS = 20;
    private static final int MIN_Y = 10;
    private static final int MAX_Y = 55;

    /**
     * These fields hold one structure and jukebox for the whole service instance, for the one player
     * Endless Caves holds at a time. They are cleared once no player is in Endless Caves.
     */
    private BlockPos jukeboxPos = null;
    private boolean jukeboxActivated = false;
    private long playerEnteredTick = -1;
    private boolean structurePlaced = false;

    /**
     * Called every tick for a player.
     * Places structure after delay and activates jukebox when player approaches.
     */
    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) {
            // Reset state once no player is in the dimension
            if (!player.f_8924_.m_129880_(ModDimensions.ENDLESS_CAVES_LEVEL).m_6907_().isEmpty()) return;
            playerEnteredTick = -1;
            structurePlaced = false;
            jukeboxPos = null;
            jukeboxActivated = false;
            return;
        }

        long gameTime = player.f_19853_.m_46467_();

        // Record when player entered the dimension
        if (playerEnteredTick < 0) {
            playerEnteredTick = gameTime;
        }

        // Place structure after delay
        if (!structurePlaced && gameTime - playerEnteredTick >= SPAWN_DELAY_TICKS) {
            // The flag is set before the attempt, so a failed search is not retried until the
            // player leaves and returns.
            structurePlaced = true;
            tryPlaceStructure(player);
        }

        // Check for jukebox activation
        if (jukeboxPos != null && !jukeboxActivated) {
            // The check keys off absolute game time, firing when it is a multiple of 40, not on
            // time since entry.
            if (gameTime % PROXIMITY_CHECK_INTERVAL == 0) {
                checkJukeboxProximity(player);
            }
        }
    }

    /**
     * Attempts to place the jukebox_room structure 40-60 blocks from player.
     */
    private void tryPlaceStructure(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.f_19853_;
        RandomSource random = player.m_217043_();

        // Try to get the structure template
        Optional<StructureTemplate> opt = level.m_215082_().m_230407_(STRUCTURE_ID);
        if (opt.isEmpty()) {
            DebugLogger.error("Structure '{}' not found!", STRUCTURE_ID);
            return;
        }

        StructureTemplate template = opt.get();
        Vec3i size = template.m_163801_();

        // Try to find a valid spot 40-60 blocks from player
        for (int attempt = 0; attempt < 64; attempt++) {
            double angle = random.m_188500_() * 2 * Math.PI;
            // This gives 40..60 blocks inclusive.
            int distance = MIN_DISTANCE + random.m_188503_(MAX_DISTANCE - MIN_DISTANCE + 1);

            int baseX = (int)(player.m_20185_() + Math.cos(angle) * distance);
            int baseZ = (int)(player.m_20189_() + Math.sin(angle) * distance);

            // Check nearby positions around the base point
            for (int offsetX = -4; offsetX <= 4; offsetX += 2) {
                for (int offsetZ = -4; offsetZ <= 4; offsetZ += 2) {
                    int targetX = baseX + offsetX;
                    int targetZ = baseZ + offsetZ;

                    // >>4 turns a block coordinate into a chunk coordinate by floor division, so
                    // x=-17 falls in chunk -2. Columns that fail the chunk check are skipped.
                    if (!level.m_7726_().m_5563_(targetX >> 4, targetZ >> 4)) {
                        continue;
                    }

                    // Find a Y position inside a mineshaft corridor
                    int foundY = findPlacementY(level, targetX, targetZ, size.m_123342_());
                    if (foundY < 0) {
                        continue;
                    }

                    BlockPos origin = new BlockPos(targetX, foundY, targetZ);

                    // Check Y range
                    if (origin.m_123342_() < MIN_Y || origin.m_123342_() + size.m_123342_() > MAX_Y) {
                        continue;
                    }

                    Rotation rotation = Rotation.m_221990_(random);
                    StructurePlaceSettings settings = new StructurePlaceSettings()
                            .m_74379_(rotation)
                            .m_74377_(Mirror.NONE)
                            .m_74392_(true);

                    // The method returns after the first placement even when no jukebox is found
                    // in it.
                    template.m_230328_(level, origin, origin, settings, random, 2);

                    jukeboxPos = findJukeboxInArea(level, origin, size);
                    DebugLogger.debug("Placed jukebox_room structure at [{} {} {}]",
                            origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
                        if (jukeboxPos != null) {
                            RadioSignalService.registerEndlessCavesJukebox(jukeboxPos);
                            DebugLogger.debug("Found jukebox at [{} {} {}]",
                                    jukeboxPos.m_123341_(), jukeboxPos.m_123342_(), jukeboxPos.m_123343_());
                        }
                        return;
                }
            }
        }

        DebugLogger.warn("Could not find a valid spot for jukebox_room near player");
    }

    /**
     * Finds a Y level with air and headroom above and solid ground below (inside a mineshaft corridor).
     * Returns the floor Y, or -1 if no suitable position is found.
     */
    private int findPlacementY(ServerLevel level, int x, int z, int structureHeight) {
        // Search for a position with air at Y and above, solid ground at Y-1
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // If the template is taller than 45 the loop never runs and -1 is returned.
        for (int y = MIN_Y; y <= MAX_Y - structureHeight; y++) {
            mutable.m_122178_(x, y, z);

            // Check if this Y level has air
            if (!level.m_8055_(mutable).m_60795_()) {
                continue;
            }

            // Check if it looks like a mineshaft corridor
            if (!isMineshaftCorridor(level, x, y, z)) {
                continue;
            }

            // Check there is headroom above
            boolean hasHeight = true;
            // Headroom is checked for at most 3 blocks above, whatever the template's height.
            for (int h = 1; h < Math.min(structureHeight, 4); h++) {
                mutable.m_122178_(x, y + h, z);
                if (!level.m_8055_(mutable).m_60795_()) {
                    hasHeight = false;
                    break;
                }
            }
            if (!hasHeight) {
                continue;
            }

            // Check there's solid ground at Y-1
            mutable.m_122178_(x, y - 1, z);
            if (!level.m_8055_(mutable).m_60812_(level, mutable).m_83281_()) {
                DebugLogger.debug("Found mineshaft corridor for jukebox at [{} {} {}]", x, y, z);
                // The origin is the floor block itself, so the template's bottom layer replaces
                // the corridor floor.
                return y - 1; // Return floor position
            }
        }

        return -1;
    }

    /**
     * Checks if the area around this position looks like a mineshaft corridor.
     */
    private boolean isMineshaftCorridor(ServerLevel level, int x, int y, int z) {
        // Check a 3x3 area for air at this level, air above the center and solid floor
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int airCount = 0;
        int solidCount = 0;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                mutable.m_122178_(x + dx, y, z + dz);
                if (level.m_8055_(mutable).m_60795_()) {
                    airCount++;
                }

                // Check ceiling
                mutable.m_122178_(x + dx, y + 1, z + dz);
                if (!level.m_8055_(mutable).m_60795_()) {
                    if (dx == 0 && dz == 0) {
                        return false; // Center must be air at Y+1
                    }
                }

                // Check floor
                mutable.m_122178_(x + dx, y - 1, z + dz);
                if (!level.m_8055_(mutable).m_60812_(level, mutable).m_83281_()) {
                    solidCount++;
                }
            }
        }

        // At least 5 of 9 positions should be air
        // At least 5 of 9 floor positions should be solid
        return airCount >= 5 && solidCount >= 5;
    }

    /**
     * This uses the same search box as the home chest scan, and the first jukebox in x, y, z order
     * wins.
     */
    private BlockPos findJukeboxInArea(ServerLevel level, BlockPos origin, Vec3i size) {
        int scanXZ = Math.max(size.m_123341_(), size.m_123343_()) + 2;
        int scanY = size.m_123342_() + 2;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dx = -scanXZ; dx <= scanXZ; dx++) {
            for (int dy = -1; dy <= scanY; dy++) {
                for (int dz = -scanXZ; dz <= scanXZ; dz++) {
                    mutable.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
                    if (level.m_8055_(mutable).m_60713_(Blocks.f_50131_)) {
                        return mutable.m_7949_();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks if player is near the jukebox and activates it if so.
     */
    private void checkJukeboxProximity(ServerPlayer player) {
        if (jukeboxPos == null || jukeboxActivated) {
            return;
        }

        if (!player.m_20183_().m_123314_(jukeboxPos, ACTIVATION_RADIUS)) {
            return;
        }

        ServerLevel level = (ServerLevel) player.f_19853_;
        // If the jukebox has gone since placement, nothing plays. It stays unactivated and is
        // checked again 40 ticks later.
        if (!level.m_8055_(jukeboxPos).m_60713_(Blocks.f_50131_)) {
            return;
        }

        // Place Disc 13 item in the jukebox
        if (level.m_7702_(jukeboxPos) instanceof JukeboxBlockEntity jukebox) {
            jukebox.m_59517_(new ItemStack(Items.f_42752_));
            jukebox.m_6596_();
        }

        // Trigger music - this plays the record music
        // Event 1010 = RECORD_PLAYING, data = item ID
        level.m_46796_(1010, jukeboxPos, Item.m_41393_(Items.f_42752_));

        // The flag is set once, and the disc will not play again until leaving the dimension
        // clears the state.
        jukeboxActivated = true;

        DebugLogger.debug("Disc 13 started playing at [{} {} {}]",
                jukeboxPos.m_123341_(), jukeboxPos.m_123342_(), jukeboxPos.m_123343_());
    }

}
