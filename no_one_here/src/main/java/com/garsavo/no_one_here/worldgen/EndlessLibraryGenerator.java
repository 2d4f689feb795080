/*
 * Derives the library's block layout purely from the seed and world coordinates, then stamps it
 * into one chunk at a time. generateChunk asks stateFor for every block between BASE_Y and BASE_Y
 * + HEIGHT. stateFor resolves each position in a fixed priority: ceiling music source, floors,
 * anomaly cells, corridors with their torches, then planks, shelves and walls. Because no answer
 * reads placed blocks, isWalkableLibraryAir can re-derive open air anywhere. The only mutable
 * state is the flag that limits the activation log to one call.
 */
package com.garsavo.no_one_here.worldgen;

import com.garsavo.no_one_here.No_one_here;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Writes the endless library layout (floors, corridors, shelves and anomaly rooms) into chunks.
 */
public final class EndlessLibraryGenerator {
    /**
     * The layout spans world Y 8 to 38 inclusive. With FLOOR_STEP 6, floors fall at local Y 0, 6,
     * 12, 18, 24 and 30, so HEIGHT is also the top floor.
     */
    public static final int BASE_Y = 8;
    public static final int HEIGHT = 30;
    public static final int FLOOR_STEP = 6;

    /**
     * Major halls are centred on multiples of 48 and minor ones on multiples of 24. With
     * HALL_HALF_WIDTH 2, every hall is 5 blocks wide, at offsets -2 to 2 from its line.
     */
    private static final int MAJOR_GRID = 48;
    private static final int MINOR_GRID = 24;
    private static final int MUSIC_GRID = 50;
    private static final int ANOMALY_GRID = 32;
    private static final int HALL_HALF_WIDTH = 2;

    /**
     * compareAndSet lets exactly one caller, across threads, print the activation message.
     */
    private static final AtomicBoolean LOGGED = new AtomicBoolean(false);

    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private static final BlockState FLOOR = Blocks.f_50222_.m_49966_();
    private static final BlockState ACCENT_FLOOR = Blocks.f_50224_.m_49966_();
    private static final BlockState WALL = Blocks.f_50223_.m_49966_();
    private static final BlockState BOOKSHELF = Blocks.f_50078_.m_49966_();
    /**
     * Read through get() once at class initialisation rather than per call.
     */
    private static final BlockState UPSIDE_DOWN_TORCH = No_one_here.UPSIDE_DOWN_TORCH.get().m_49966_();
    private static final BlockState OAK_PLANKS = Blocks.f_50705_.m_49966_();
    private static final BlockState OAK_STAIRS = Blocks.f_50086_.m_49966_();

    private EndlessLibraryGenerator() {
    }

    public static void generateChunk(LevelAccessor level, ChunkPos chunk, long seed) {
        if (LOGGED.compareAndSet(false, true)) {
            No_one_here.LOGGER.info("Endless library dimension generation active: baseY={}, height={}, floorStep={}, chunk=[{} {}]",
                    BASE_Y, HEIGHT, FLOOR_STEP, chunk.f_45578_, chunk.f_45579_);
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = BASE_Y;
        int maxY = BASE_Y + HEIGHT;

        for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++) {
            for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) {
                // Inclusive bounds give 31 layers per column, local Y 0 to 30.
                for (int y = minY; y <= maxY; y++) {
                    pos.m_122178_(x, y, z);
                    level.m_7731_(pos, stateFor(seed, x, y - BASE_Y, z), 2);
                }
            }
        }
    }

    public static boolean isWalkableLibraryAir(long seed, int x, int y, int z) {
        int localY = y - BASE_Y;
        // The bottom floor and the ceiling are never walkable. For example, y 9 gives localY 1,
        // which counts only if the derived state passes m_60795_.
        return localY > 0 && localY < HEIGHT && stateFor(seed, x, localY, z).m_60795_();
    }

    private static BlockState stateFor(long seed, int x, int localY, int z) {
        // This runs before the floor rule, so at x and z multiples of 50 the ceiling layer holds
        // the music block instead of floor.
        if (localY == HEIGHT && isCeilingMusicSource(seed, x, z)) {
            return No_one_here.STILL_LIFE_PLAYER.get().m_49966_();
        }

        boolean floor = localY == 0 || localY == HEIGHT || localY % FLOOR_STEP == 0;
        if (floor) {
            // About one floor block in 16 is an accent. At x 0, z 0, localY 0 the sum is 0, so the
            // block is accented. At x 1 the sum is 31, whose low four bits are 15, so it is not.
            return ((x * 31 + z * 17 + localY) & 15) == 0 ? ACCENT_FLOOR : FLOOR;
        }

        int floorPhase = localY % FLOOR_STEP;
        // Anomalies are tested before corridors, and their 32-block cells do not line up with the
        // 48/24 hall grid. An anomaly interior can therefore replace a stretch of hall.
        int anomaly = anomalyType(seed, x, z);
        if (anomaly == 1) {
            return emptyRoomState(localY);
        }
        if (anomaly == 2) {
            return chairRoomState(x, localY, z);
        }
        if (anomaly == 3) {
            return bareCorridorState(seed, x, localY, z);
        }

        boolean corridor = isCorridor(seed, x, z);
        if (corridor) {
            // Torches hang only in phase 5, just below the next floor, at hall crossings where x +
            // z is a multiple of 16.
            if (floorPhase == FLOOR_STEP - 1 && isIntersection(seed, x, z) && Math.floorMod(x + z, 16) == 0) {
                return UPSIDE_DOWN_TORCH;
            }
            return AIR;
        }

        // x >> 4 and z >> 4 select 16-block squares. About one square in 23 gets planks on phase 1
        // of every storey wherever it is not hall.
        if (floorPhase == 1 && Math.floorMod(hash(seed, x >> 4, z >> 4), 23) == 0) {
            return OAK_PLANKS;
        }

        // Shelves take phases 1 to 4 in a checkerboard by the parity of x + z + localY, and only
        // on walls beside a hall; phase 5 stays wall.
        if (floorPhase >= 1 && floorPhase <= 4 && nearCorridor(seed, x, z) && ((x + z + localY) & 1) == 0) {
            return BOOKSHELF;
        }

        return WALL;
    }

    private static BlockState emptyRoomState(int localY) {
        boolean floor = localY == 0 || localY == HEIGHT || localY % FLOOR_STEP == 0;
        return floor ? FLOOR : AIR;
    }

    private static BlockState chairRoomState(int x, int localY, int z) {
        boolean floor = localY == 0 || localY == HEIGHT || localY % FLOOR_STEP == 0;
        if (floor) {
            return FLOOR;
        }

        int floorPhase = localY % FLOOR_STEP;
        // A cell's interior is local 4 to 27, and 32 is a multiple of 16. Each storey therefore
        // gets four stairs, at local 8 and 24 on both axes.
        return floorPhase == 1 && Math.floorMod(x, 16) == 8 && Math.floorMod(z, 16) == 8 ? OAK_STAIRS : AIR;
    }

    private static BlockState bareCorridorState(long seed, int x, int localY, int z) {
        boolean floor = localY == 0 || localY == HEIGHT || localY % FLOOR_STEP == 0;
        if (floor) {
            return FLOOR;
        }

        return isCorridor(seed, x, z) ? AIR : WALL;
    }

    private static int anomalyType(long seed, int x, int z) {
        int cellX = Math.floorDiv(x, ANOMALY_GRID);
        int cellZ = Math.floorDiv(z, ANOMALY_GRID);
        int localX = Math.floorMod(x, ANOMALY_GRID);
        int localZ = Math.floorMod(z, ANOMALY_GRID);
        // A 4-block border of each cell is never an anomaly, which leaves local 4 to 27 on each
        // axis.
        if (localX < 4 || localX > ANOMALY_GRID - 5 || localZ < 4 || localZ > ANOMALY_GRID - 5) {
            return 0;
        }

        // The constant salts the seed so this roll differs from the corridor rolls. Of 18
        // outcomes, 2 give type 1, 2 give type 2, 1 gives type 3 and 13 give none.
        int value = Math.floorMod(hash(seed ^ 0x414e4f4dL, cellX, cellZ), 18);
        if (value == 0 || value == 1) {
            return 1;
        }
        if (value == 2 || value == 3) {
            return 2;
        }
        if (value == 4) {
            return 3;
        }
        return 0;
    }

    public static boolean isCeilingMusicSource(long seed, int x, int z) {
        // The seed is ignored, and floorMod keeps negatives on the same lattice, so x -50 also
        // counts.
        return Math.floorMod(x, MUSIC_GRID) == 0 && Math.floorMod(z, MUSIC_GRID) == 0;
    }

    private static boolean isCorridor(long seed, int x, int z) {
        boolean majorX = distanceToGrid(x, MAJOR_GRID) <= HALL_HALF_WIDTH;
        boolean majorZ = distanceToGrid(z, MAJOR_GRID) <= HALL_HALF_WIDTH;
        if (majorX || majorZ) {
            return true;
        }

        int cellX = Math.floorDiv(x, MAJOR_GRID);
        int cellZ = Math.floorDiv(z, MAJOR_GRID);
        // Each 48-block cell rolls separately for its x-line and, keyed by cellZ + 41, for its
        // z-line. A nonzero remainder mod 3 keeps the minor hall, about two times in three.
        boolean minorX = distanceToGrid(x, MINOR_GRID) <= HALL_HALF_WIDTH && Math.floorMod(hash(seed, cellX, cellZ), 3) != 0;
        boolean minorZ = distanceToGrid(z, MINOR_GRID) <= HALL_HALF_WIDTH && Math.floorMod(hash(seed, cellX, cellZ + 41), 3) != 0;
        return minorX || minorZ;
    }

    private static boolean nearCorridor(long seed, int x, int z) {
        // Probing 3 blocks out selects the 3-block band beside a hall. For a hall spanning x 46 to
        // 50, x 43 to 45 reach it, but x 42 only reaches 45.
        return isCorridor(seed, x + HALL_HALF_WIDTH + 1, z)
                || isCorridor(seed, x - HALL_HALF_WIDTH - 1, z)
                || isCorridor(seed, x, z + HALL_HALF_WIDTH + 1)
                || isCorridor(seed, x, z - HALL_HALF_WIDTH - 1);
    }

    private static boolean isIntersection(long seed, int x, int z) {
        // This needs halls 6 blocks away on both an x side and a z side, so a straight hall on its
        // own does not qualify.
        return isCorridor(seed, x, z)
                && (isCorridor(seed, x + FLOOR_STEP, z) || isCorridor(seed, x - FLOOR_STEP, z))
                && (isCorridor(seed, x, z + FLOOR_STEP) || isCorridor(seed, x, z - FLOOR_STEP));
    }

    private static int distanceToGrid(int value, int grid) {
        // Gives the distance to the nearest multiple: 47 on grid 48 gives min(47, 1) = 1, and -2
        // gives floorMod 46, so 2.
        int mod = Math.floorMod(value, grid);
        return Math.min(mod, grid - mod);
    }

    private static int hash(long seed, int x, int z) {
        // Coordinates are widened to long before multiplying. The cast keeps the low 32 bits and
        // can be negative, which is why callers use floorMod.
        long value = seed
                ^ x * 341873128712L
                ^ z * 132897987541L
                ^ 0x5DEECE66DL;
        value ^= value >>> 33;
        value *= 0xFF51AFD7ED558CCDL;
        value ^= value >>> 33;
        return (int)value;
    }
}
