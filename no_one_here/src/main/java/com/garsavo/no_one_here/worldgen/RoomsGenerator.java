/*
 * Computes, from a seed and a block position alone, which block belongs at each spot of a stacked
 * city, and fills whole chunks with it. The world is a grid of 48-block cells split by streets,
 * and each cell holds eleven 8-layer storeys between bedrock at y 0 and y 89. stateFor decides a
 * block by testing, in order, the bedrock bounds, placed structures such as the station house and
 * cell fragments, streets with their bridges and balconies, and then rooms with walls, doors,
 * windows, halls, ladder shafts, lamps and torches. Every random choice comes from hash with its
 * own seed salt and never reads the level, so any position can be evaluated on its own.
 * generateChunk writes the blocks first, and populateAnomalyChests then gives loot to the chests
 * just placed; the public spawn and floor helpers reuse stateFor so they agree with the generated
 * layout.
 */
package com.garsavo.no_one_here.worldgen;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.block.WallRadioBlock;
import com.garsavo.no_one_here.service.RoomsDugaStationService;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class RoomsGenerator {
    /**
     * Lowest generated layer; floor indexes and layer offsets are measured from this y, and y 0
     * beneath it is bedrock.
     */
    public static final int BASE_Y = 1;
    /**
     * Generated layers above BASE_Y: 88 layers divide into floors 0 through 10 of FLOOR_STEP
     * layers each.
     */
    public static final int HEIGHT = 88;
    /**
     * y 89, the bedrock ceiling; generateChunk writes every y from 0 up to and including it.
     */
    public static final int CEILING_Y = BASE_Y + HEIGHT;
    /**
     * Layers per storey. In rooms, layer 0 is the floor, layers 1 to 5 are open with hanging
     * torches on 5, and layers 6 and 7 form the ceiling.
     */
    public static final int FLOOR_STEP = 8;

    /**
     * Street lines sit on every multiple of 48 along x and along z; each square between them is
     * one city cell, the unit for most per-cell hashes.
     */
    private static final int CITY_GRID = 48;
    /**
     * Blocks within 5 of a grid line are street, so streets are 11 wide (local 43 to 47 and 0 to
     * 5) and a cell's building spans local 6 to 42, with its outer walls on columns 6 and 42.
     */
    private static final int STREET_HALF_WIDTH = 5;
    /**
     * Street blocks within 2 of a grid line get gravel on the ground floor; the rest of the
     * ground-floor street is paved with stone.
     */
    private static final int ROAD_HALF_WIDTH = 2;
    /**
     * Room pitch: offset by local 6, interior wall lines fall at local 18 and 30; door slots use
     * the same 12-block span.
     */
    private static final int ROOM_UNIT = 12;
    /**
     * The cross-shaped hall covers local 23 to 25 on either axis, around the cell middle 24.
     */
    private static final int HALL_HALF_WIDTH = 1;
    /**
     * Bridges and the wall openings they lead into cover local 22 to 26 around the cell middle.
     */
    private static final int BRIDGE_HALF_WIDTH = 2;

    /**
     * Lets exactly one generateChunk call log the startup lines, even when chunks generate on
     * several threads at once.
     */
    private static final AtomicBoolean LOGGED = new AtomicBoolean(false);

    /**
     * Default states built once at class initialization and reused for every block write.
     */
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private static final BlockState BEDROCK = Blocks.f_50752_.m_49966_();
    private static final BlockState STONE = Blocks.f_50069_.m_49966_();
    private static final BlockState SMOOTH_STONE = Blocks.f_50470_.m_49966_();
    private static final BlockState GRAVEL = Blocks.f_49994_.m_49966_();
    private static final BlockState GLASS = Blocks.f_50058_.m_49966_();
    private static final BlockState OAK_STAIRS = Blocks.f_50086_.m_49966_();
    private static final BlockState OAK_PLANKS = Blocks.f_50705_.m_49966_();
    private static final BlockState OAK_LOG = Blocks.f_49999_.m_49966_();
    private static final BlockState COBBLESTONE = Blocks.f_50652_.m_49966_();
    private static final BlockState MOSSY_COBBLESTONE = Blocks.f_50079_.m_49966_();
    private static final BlockState GRASS_BLOCK = Blocks.f_50440_.m_49966_();
    private static final BlockState BOOKSHELF = Blocks.f_50078_.m_49966_();
    private static final BlockState IRON_BARS = Blocks.f_50183_.m_49966_();
    private static final BlockState ROOMS_BROADCASTER = No_one_here.ROOMS_BROADCASTER.get().m_49966_();
    private static final BlockState CHEST = Blocks.f_50087_.m_49966_();
    private static final BlockState UPSIDE_DOWN_TORCH = No_one_here.UPSIDE_DOWN_TORCH.get().m_49966_();
    /**
     * Default state with the boolean property f_61443_ set to false; roomState places it in
     * ceiling layer 6 at dark lamp spots.
     */
    private static final BlockState UNLIT_LAMP = Blocks.f_50261_.m_49966_()
            .m_61124_(BlockStateProperties.f_61443_, false);
    /**
     * Loot tables for chests placed by structure fragments; populateAnomalyChests picks one by
     * hashing seed and position, so a chest always gets the same table.
     */
    private static final ResourceLocation[] OVERWORLD_LOOT_TABLES = {
            new ResourceLocation("minecraft", "chests/village/village_plains_house"),
            new ResourceLocation("minecraft", "chests/village/village_taiga_house"),
            new ResourceLocation("minecraft", "chests/village/village_snowy_house"),
            new ResourceLocation("minecraft", "chests/simple_dungeon")
    };

    private RoomsGenerator() {
    }

    /**
     * Fills every column of the chunk from y 0 to CEILING_Y with stateFor's answer, then gives
     * loot to chests among the new blocks. Each block is decided without reading the level, so the
     * order in which chunks generate does not change the result.
     */
    public static void generateChunk(LevelAccessor level, ChunkPos chunk, long seed) {
        // compareAndSet flips LOGGED only once, so only the first caller logs the layout and the
        // station position.
        if (LOGGED.compareAndSet(false, true)) {
            No_one_here.LOGGER.info("Rooms dimension generation active: baseY={}, height={}, chunk=[{} {}]", BASE_Y, HEIGHT, chunk.f_45578_, chunk.f_45579_);
            BlockPos duga = RoomsDugaStationService.stationPos(seed);
            No_one_here.LOGGER.info("Rooms Duga station debug position: [{} {} {}]", duga.m_123341_(), duga.m_123342_(), duga.m_123343_());
        }

        // One mutable position is reused for every write; each block goes to the level's m_7731_
        // with flag 2.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++) {
            for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) {
                for (int y = 0; y <= CEILING_Y; y++) {
                    pos.m_122178_(x, y, z);
                    level.m_7731_(pos, stateFor(seed, x, y, z), 2);
                }
            }
        }

        // Must follow the fill: it looks for chest blocks and their block entities, which exist
        // only after the states above are written.
        populateAnomalyChests(level, chunk, seed);
    }

    /**
     * Scans the chunk's generated layers for chest blocks backed by a ChestBlockEntity and gives
     * each a loot table and a loot seed. Any such chest in range is handled, whichever fragment
     * placed it.
     */
    private static void populateAnomalyChests(LevelAccessor level, ChunkPos chunk, long seed) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++) {
            for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) {
                // Runs from y 1 to 88, skipping the two bedrock layers where no chest can stand.
                for (int y = BASE_Y; y < BASE_Y + HEIGHT; y++) {
                    pos.m_122178_(x, y, z);
                    if (level.m_8055_(pos).m_60713_(Blocks.f_50087_)
                            && level.m_7702_(pos) instanceof ChestBlockEntity chest) {
                        // Its own seed salt keeps this pick apart from other hashes over the same
                        // coordinates; floorMod keeps the index in 0 to 3 even when hash is
                        // negative.
                        int index = Math.floorMod(hash(seed ^ 0x4c4f4f54L, x, z, y), OVERWORLD_LOOT_TABLES.length);
                        // The loot seed mixes the world seed with a per-position value, so two
                        // chests roll differently.
                        chest.m_59626_(OVERWORLD_LOOT_TABLES[index], seed ^ pos.m_121878_());
                        chest.m_6596_();
                    }
                }
            }
        }
    }

    /**
     * True when the block at y is air and the block below is neither air nor bedrock, both judged
     * by stateFor, so the answer matches generation without the level. For example, a ladder-shaft
     * column at y 1 is air over bedrock, so it is rejected.
     */
    public static boolean isWalkableRoomsAir(long seed, int x, int y, int z) {
        if (!stateFor(seed, x, y, z).m_60795_()) {
            return false;
        }
        BlockState floor = stateFor(seed, x, y - 1, z);
        return !floor.m_60795_() && !floor.m_60713_(BEDROCK.m_60734_());
    }

    /**
     * Accepts feet positions on a room floor: walkable, on layer 1 of a storey, and outside
     * streets, halls, bridge approaches and ladder shafts.
     */
    public static boolean isRoomInteriorSpawn(long seed, int x, int y, int z) {
        if (!isWalkableRoomsAir(seed, x, y, z)) {
            return false;
        }
        // y - 1 is the supporting block; because BASE_Y is 1, floorMod and floorDiv of it give the
        // same layer and floor that stateFor computes for y. Example: y 10 gives 9, so layer 1 of
        // floor 1.
        int localY = y - 1;
        // Accepts supports on generated layers only, which with BASE_Y 1 means y 2 to 89.
        if (localY < BASE_Y || localY >= BASE_Y + HEIGHT) {
            return false;
        }
        int floorY = Math.floorMod(localY, FLOOR_STEP);
        int floor = Math.floorDiv(localY, FLOOR_STEP);
        // Layer 1 is the first open layer above a storey's floor, so feet on floor 1 stand at y
        // 10.
        return floorY == 1
                && !isStreet(x, z)
                && !isInteriorHall(x, z)
                && !isBridgeApproach(seed, x, z, floor)
                && !isLadderShaft(seed, x, z);
    }

    /**
     * Same feet-layer test as isRoomInteriorSpawn, but accepts only bridge decks, which isBridge
     * limits to odd floors.
     */
    public static boolean isBridgeSpawn(long seed, int x, int y, int z) {
        if (!isWalkableRoomsAir(seed, x, y, z)) {
            return false;
        }
        int localY = y - 1;
        if (localY < BASE_Y || localY >= BASE_Y + HEIGHT) {
            return false;
        }
        int floorY = Math.floorMod(localY, FLOOR_STEP);
        int floor = Math.floorDiv(localY, FLOOR_STEP);
        return floorY == 1 && isBridge(seed, x, z, floor);
    }

    /**
     * Maps y to its storey: y 10 gives floorDiv(9, 8) = 1, y 9 also 1, y 8 gives 0.
     */
    public static int floorIndexForY(int y) {
        return Math.floorDiv(y - BASE_Y, FLOOR_STEP);
    }

    /**
     * Feet y on layer 1 of a storey, one above its floor block: floor 2 gives 1 + 16 + 1 = 18.
     */
    public static int feetYForFloor(int floor) {
        return BASE_Y + floor * FLOOR_STEP + 1;
    }

    /**
     * Only feet at y 2, standing on the ground-floor street surface, qualify.
     */
    public static boolean isGroundStreetSpawn(long seed, int x, int y, int z) {
        if (!isWalkableRoomsAir(seed, x, y, z)) {
            return false;
        }
        int localY = y - 1;
        return localY == BASE_Y && isStreet(x, z);
    }

    /**
     * Pure function from seed and position to a block state, used both for generation and by the
     * spawn and torch checks. Many helpers call it again for neighbouring positions, so its result
     * has to depend on its arguments alone.
     */
    private static BlockState stateFor(long seed, int x, int y, int z) {
        // Bedrock at y 0 and y 89; anything outside that span is air.
        if (y == 0 || y == CEILING_Y) {
            return BEDROCK;
        }
        if (y < 1 || y > CEILING_Y) {
            return AIR;
        }

        // Splits y into storey index and layer within it: y 20 gives localY 19, floor 2, layer 3.
        int localY = y - BASE_Y;
        int floorY = Math.floorMod(localY, FLOOR_STEP);
        int floor = Math.floorDiv(localY, FLOOR_STEP);
        // The station house and cell structures override streets and rooms; null means the
        // position falls through to normal generation.
        BlockState structureAnomaly = structureAnomalyState(seed, x, y, z, floorY, floor);
        if (structureAnomaly != null) {
            return structureAnomaly;
        }
        // Computed per cell and floor and passed down, so each branch can let type 3 suppress
        // torches and type 2 open wall gaps.
        int anomaly = anomalyType(seed, x, z, floor);
        boolean street = isStreet(x, z);

        // Floor 0 streets get a ground surface; higher street layers are open air apart from
        // bridges and balconies.
        if (street && floor == 0) {
            return streetState(seed, x, floorY, z, floor, anomaly);
        }

        if (street) {
            return elevatedStreetState(seed, x, floorY, z, floor, anomaly);
        }

        return roomState(seed, x, floorY, z, floor, anomaly);
    }

    /**
     * Ground-floor street column: paved on layer 0, possibly a wall torch on layer 2 unless the
     * anomaly type is 3, and open air above.
     */
    private static BlockState streetState(long seed, int x, int floorY, int z, int floor, int anomaly) {
        if (floorY == 0) {
            return isRoad(x, z) ? GRAVEL : stoneVariant(seed, x, z);
        }
        if (floorY == 2 && anomaly != 3) {
            BlockState torch = decorativeWallTorch(seed, x, z, floor);
            if (torch != null) {
                return torch;
            }
        }
        return AIR;
    }

    /**
     * Street column on an upper floor. Outside bridges it is air unless a balcony claims it;
     * inside a bridge it forms a closed tube with a deck on layer 0, a roof on layer 5 and side
     * walls.
     */
    private static BlockState elevatedStreetState(long seed, int x, int floorY, int z, int floor, int anomaly) {
        if (!isBridge(seed, x, z, floor)) {
            BlockState balcony = balconyState(seed, x, floorY, z, floor);
            return balcony != null ? balcony : AIR;
        }
        // A different seed salt gives the deck its own stone pattern, apart from the paving below.
        if (floorY == 0) {
            return stoneVariant(seed ^ 0x42524944L, x, z);
        }
        if (floorY == 5) {
            return SMOOTH_STONE;
        }
        // Side-edge columns get stone on layers 1 and 4 and glass on 2 and 3, with stone where
        // isMissingGlass removes a pane.
        if (floorY >= 1 && floorY <= 4 && isBridgeSideEdge(seed, x, z, floor)) {
            return floorY == 2 || floorY == 3
                    ? (isMissingGlass(seed, x, z) ? STONE : GLASS)
                    : STONE;
        }
        if (floorY == 2 && anomaly != 3) {
            BlockState torch = decorativeWallTorch(seed ^ 0x42524944L, x, z, floor);
            if (torch != null) {
                return torch;
            }
        }
        return AIR;
    }

    /**
     * Room column on any floor. Checks run by priority: ladder shaft, floor, ceiling lamps and
     * torches, ceiling, bridge-approach opening, lamp controls, hall, walls with doors and
     * windows, wall torches, then chairs; moving a check changes which feature wins where two
     * overlap.
     */
    private static BlockState roomState(long seed, int x, int floorY, int z, int floor, int anomaly) {
        // Shafts override the floor and ceiling too, so a shaft stays open through every storey.
        if (isLadderShaft(seed, x, z)) {
            return ladderState(floorY, x, z);
        }

        if (floorY == 0) {
            return stoneVariant(seed, x, z);
        }

        // Layer 6 belongs to the ceiling; dark lamps replace ceiling blocks there, so this must be
        // tested before the plain ceiling below.
        if (floorY == FLOOR_STEP - 2 && isDarkLampSpot(seed, x, z, floor, anomaly)) {
            return UNLIT_LAMP;
        }

        // Layer 5 is the top open layer, just under the ceiling, where hanging torches go.
        if (floorY == FLOOR_STEP - 3 && anomaly != 3 && isCeilingTorchSpot(seed, x, z, floor)) {
            return UPSIDE_DOWN_TORCH;
        }

        if (floorY == FLOOR_STEP - 2) {
            return SMOOTH_STONE;
        }

        if (floorY == FLOOR_STEP - 1) {
            return SMOOTH_STONE;
        }

        // Columns that lead from a room onto a bridge are cleared so the outer wall opens onto the
        // deck.
        if (isBridgeApproach(seed, x, z, floor)) {
            return AIR;
        }

        // Non-null only where this column holds a lamp room's control; the direction points from
        // the control to the wall it sits against.
        Direction lampControlSupport = lampControlSupportDirection(seed, x, z, floor);
        if (floorY == 2 && lampControlSupport != null) {
            // WALL attachment with its facing set opposite the support direction, pointing into
            // the room.
            return Blocks.f_50164_.m_49966_()
                    .m_61124_(BlockStateProperties.f_61448_, false)
                    .m_61124_(BlockStateProperties.f_61376_, AttachFace.WALL)
                    .m_61124_(BlockStateProperties.f_61374_, lampControlSupport.m_122424_());
        }

        if (floorY == 3 && lampControlSupport != null) {
            // The radio one layer up faces the support direction, toward the wall, and starts
            // unpowered.
            return No_one_here.WALL_RADIO.get().m_49966_()
                    .m_61124_(WallRadioBlock.FACING, lampControlSupport)
                    .m_61124_(WallRadioBlock.POWERED, false);
        }

        // Hall columns stay open; only wall torches may appear, drawn with their own seed salt.
        if (isInteriorHall(x, z)) {
            if (floorY == 2 && anomaly != 3) {
                BlockState torch = decorativeWallTorch(seed ^ 0x48414c4cL, x, z, floor);
                if (torch != null) {
                    return torch;
                }
            }
            return AIR;
        }

        // On a wall line the column is a door, a window opening or stone; doors are checked first,
        // so a door column never gets a window.
        Wall wall = wallAt(seed, x, z, floor, anomaly);
        if (wall != Wall.NONE) {
            Direction doorFacing = doorFacing(seed, x, z, floor, wall);
            if (doorFacing != null) {
                return doorState(floorY, doorFacing);
            }
            // Windows only on layers 3 and 4; a missing pane leaves the opening empty here,
            // whereas bridge sides turn it into stone.
            if (isWindowSlot(seed, x, z, wall, floorY)) {
                return isMissingGlass(seed, x, z) ? AIR : GLASS;
            }
            return STONE;
        }

        if (floorY == 2 && anomaly != 3) {
            BlockState torch = decorativeWallTorch(seed, x, z, floor);
            if (torch != null) {
                return torch;
            }
        }

        // Only on layer 1, so the stairs stand on the floor.
        if (floorY == 1 && isChairSpot(seed, x, z)) {
            return OAK_STAIRS;
        }

        return AIR;
    }

    /**
     * Column inside a ladder shaft. The 4 by 4 shaft at local 21 to 24 is air on every layer
     * except a stone column at local (21, 22) and the ladder at (22, 22), directly east of that
     * stone and facing EAST.
     */
    private static BlockState ladderState(int floorY, int x, int z) {
        int localX = Math.floorMod(x, CITY_GRID);
        int localZ = Math.floorMod(z, CITY_GRID);
        if (localX == STREET_HALF_WIDTH + 16 && localZ == STREET_HALF_WIDTH + 17) {
            return STONE;
        }
        if (floorY < 0 || floorY > FLOOR_STEP - 1) {
            return AIR;
        }
        if (localX == STREET_HALF_WIDTH + 17 && localZ == STREET_HALF_WIDTH + 17) {
            return Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.EAST);
        }
        return AIR;
    }

    /**
     * Places the station house on the station's floor and, in one of five cells per floor, one of
     * three structures around a jittered centre. Only layers 0 to 6 are considered, so ceiling
     * layer 7 always comes from normal generation; null means the structure leaves that block to
     * the city.
     */
    private static BlockState structureAnomalyState(long seed, int x, int y, int z, int floorY, int floor) {
        if (floorY < 0 || floorY > FLOOR_STEP - 2 || floor < 0) {
            return null;
        }

        // The station house is tested before the per-cell roll, so it appears on its floor whether
        // or not its cell is picked.
        BlockPos station = RoomsDugaStationService.stationPos(seed);
        int stationFloor = floorIndexForY(station.m_123342_());
        if (floor == stationFloor) {
            BlockState stationState = stationHouseState(x - station.m_123341_(), z - station.m_123343_(), floorY);
            if (stationState != null) {
                return stationState;
            }
        }

        int cellX = Math.floorDiv(x, CITY_GRID);
        int cellZ = Math.floorDiv(z, CITY_GRID);
        if (Math.floorMod(hash(seed ^ 0x53545241L, cellX, cellZ, floor), 5) != 0) {
            return null;
        }

        // The centre is the cell middle 24 shifted by -4 to +4 on each axis; a hash of 7 mod 9
        // shifts it by 3.
        int centerX = cellX * CITY_GRID + CITY_GRID / 2 + Math.floorMod(hash(seed, cellX, cellZ, floor), 9) - 4;
        int centerZ = cellZ * CITY_GRID + CITY_GRID / 2 + Math.floorMod(hash(seed ^ 0x414e4f4dL, cellX, cellZ, floor), 9) - 4;
        // Drops the structure when its centre lands on a street, the hall or a ladder shaft.
        if (isStreet(centerX, centerZ) || isInteriorHall(centerX, centerZ) || isLadderShaft(seed, centerX, centerZ)) {
            return null;
        }

        // Variant 0 is the house, 1 the broken fragment, 2 the dungeon fragment; each gets offsets
        // from the centre.
        int variant = Math.floorMod(hash(seed ^ 0x56415249L, cellX, cellZ, floor), 3);
        if (variant == 0) {
            return villageHouseAnomalyState(x - centerX, z - centerZ, floorY, seed, floor);
        }
        if (variant == 1) {
            return brokenVillageFragmentState(x - centerX, z - centerZ, floorY, seed, floor);
        }
        return dungeonFragmentState(x - centerX, z - centerZ, floorY, seed, floor);
    }

    /**
     * Station house around the station position: grass floor within 4 of the centre,
     * ROOMS_BROADCASTER at the centre on layer 1, an 11 by 11 plank roof on layer 5, and a ring
     * wall at distance 4 with a door and side windows. The inside and layer 6 return null and
     * follow normal generation.
     */
    private static BlockState stationHouseState(int dx, int dz, int floorY) {
        if (Math.abs(dx) > 5 || Math.abs(dz) > 5) {
            return null;
        }
        if (floorY == 0) {
            return Math.abs(dx) <= 4 && Math.abs(dz) <= 4 ? GRASS_BLOCK : null;
        }
        if (dx == 0 && dz == 0 && floorY == 1) {
            return ROOMS_BROADCASTER;
        }
        if (floorY == 5 && Math.abs(dx) <= 5 && Math.abs(dz) <= 5) {
            return OAK_PLANKS;
        }
        // The wall ring is every block whose larger offset is exactly 4; layers above 4 return
        // null.
        boolean wall = (Math.abs(dx) == 4 || Math.abs(dz) == 4) && Math.abs(dx) <= 4 && Math.abs(dz) <= 4;
        if (!wall || floorY > 4) {
            return null;
        }
        // Door in the north wall at dx 1, facing SOUTH; doorState gives its halves on layers 1 and
        // 2 and stone on 3 and 4.
        if (dz == -4 && dx == 1) {
            return doorState(floorY, Direction.SOUTH);
        }
        if (floorY == 3 && (dx == -4 || dx == 4) && Math.abs(dz) <= 1) {
            return GLASS;
        }
        // Corners and the bottom wall course are cobblestone, other wall blocks planks.
        return Math.abs(dx) == 4 && Math.abs(dz) == 4 || floorY == 1 ? COBBLESTONE : OAK_PLANKS;
    }

    /**
     * House cut open: floor and roof cover 11 by 7, but walls stand only on the north side, the
     * west side and a slice at dx 1, so the east and south sides stay open. Its chest at (-2, 2)
     * gets loot later from populateAnomalyChests.
     */
    private static BlockState brokenVillageFragmentState(int dx, int dz, int floorY, long seed, int floor) {
        if (Math.abs(dx) > 6 || Math.abs(dz) > 4) {
            return null;
        }
        if (floorY == 0 && Math.abs(dx) <= 5 && Math.abs(dz) <= 3) {
            return Math.floorMod(hash(seed, dx, dz, floor), 5) == 0 ? COBBLESTONE : GRASS_BLOCK;
        }
        if (floorY == 5 && Math.abs(dx) <= 5 && Math.abs(dz) <= 3) {
            return OAK_PLANKS;
        }
        if (floorY < 1 || floorY > 4) {
            return null;
        }
        boolean northWall = dz == -3 && dx >= -5 && dx <= 5;
        boolean westWall = dx == -5 && dz >= -3 && dz <= 3;
        boolean copiedSlice = dx == 1 && dz >= -3 && dz <= 3;
        if (northWall || westWall || copiedSlice) {
            // Glass on layer 3 wherever dx + dz is a multiple of 4, such as (-5, 1) or (1, -1).
            if (floorY == 3 && Math.floorMod(dx + dz, 4) == 0) {
                return GLASS;
            }
            return floorY == 1 ? COBBLESTONE : OAK_PLANKS;
        }
        if (floorY == 1 && dx == 3 && dz == 2) {
            return Blocks.f_50232_.m_49966_();
        }
        if (floorY == 1 && dx == -2 && dz == 2) {
            return CHEST.m_61124_(ChestBlock.f_51478_, Direction.EAST);
        }
        return null;
    }

    /**
     * Complete house: grass floor, checkered roof on layer 5, a cover of block f_50269_ on layer
     * 6, log corners and bottom course, a two-high doorway in the north wall, and windows on layer
     * 3. The chest at (-3, 2) is tested before the wall logic.
     */
    private static BlockState villageHouseAnomalyState(int dx, int dz, int floorY, long seed, int floor) {
        if (Math.abs(dx) > 6 || Math.abs(dz) > 5) {
            return null;
        }
        if (floorY == 0 && Math.abs(dx) <= 5 && Math.abs(dz) <= 4) {
            return Math.floorMod(hash(seed ^ 0x484f5553L, dx, dz, floor), 6) == 0 ? COBBLESTONE : GRASS_BLOCK;
        }
        if (floorY == 5 && Math.abs(dx) <= 6 && Math.abs(dz) <= 5) {
            // The roof alternates blocks by the parity of |dx| + |dz|, giving a checkerboard.
            return Math.floorMod(Math.abs(dx) + Math.abs(dz), 2) == 0 ? OAK_PLANKS : Blocks.f_50741_.m_49966_();
        }
        if (floorY == 6 && Math.abs(dx) <= 5 && Math.abs(dz) <= 4) {
            return Blocks.f_50269_.m_49966_();
        }
        if (floorY == 1 && dx == -3 && dz == 2) {
            return CHEST.m_61124_(ChestBlock.f_51478_, Direction.SOUTH);
        }
        if (floorY < 1 || floorY > 4) {
            return null;
        }
        boolean wall = (Math.abs(dx) == 5 || Math.abs(dz) == 4) && Math.abs(dx) <= 5 && Math.abs(dz) <= 4;
        if (!wall) {
            return null;
        }
        // Doorway at dx 0 and 1: layers 1 and 2 are forced to AIR, overriding any room wall there,
        // with planks above.
        if (dz == -4 && (dx == 0 || dx == 1)) {
            return floorY <= 2 ? AIR : OAK_PLANKS;
        }
        if (floorY == 3 && (dx == -5 || dx == 5) && Math.abs(dz) <= 1) {
            return GLASS;
        }
        if (floorY == 3 && (dz == -4 || dz == 4) && Math.abs(dx) == 3) {
            return GLASS;
        }
        if (Math.abs(dx) == 5 && Math.abs(dz) == 4 || floorY == 1) {
            return OAK_LOG;
        }
        // Wall speckle hashes on the layer instead of the floor, so the pattern is identical on
        // every floor where this house appears.
        return Math.floorMod(hash(seed ^ 0x504c414eL, dx, dz, floorY), 5) == 0 ? Blocks.f_50010_.m_49966_() : OAK_PLANKS;
    }

    /**
     * Front wall at dz -2 with doors on every third column, dx -5, -2, 1 and 4, plus side walls at
     * dx ±5; floor and roof span dz -2 to 3.
     */
    private static BlockState duplicatedDoorFragmentState(int dx, int dz, int floorY) {
        if (Math.abs(dx) > 5 || dz < -3 || dz > 4) {
            return null;
        }
        if (floorY == 0 && Math.abs(dx) <= 5 && dz >= -2 && dz <= 3) {
            return COBBLESTONE;
        }
        if (floorY == 5 && Math.abs(dx) <= 5 && dz >= -2 && dz <= 3) {
            return OAK_PLANKS;
        }
        if (floorY >= 1 && floorY <= 4 && dz == -2 && Math.abs(dx) <= 5) {
            if (Math.floorMod(dx + 5, 3) == 0) {
                return doorState(floorY, Direction.SOUTH);
            }
            return OAK_PLANKS;
        }
        if (floorY >= 1 && floorY <= 4 && Math.abs(dx) == 5 && dz >= -2 && dz <= 3) {
            return floorY == 1 ? COBBLESTONE : OAK_PLANKS;
        }
        return null;
    }

    /**
     * Nine by nine mossy room with walls at distance 4, IRON_BARS in the middle of each wall on
     * layer 2, a centre block on layer 1, a bookshelf and a chest; layer 6 is left to the normal
     * ceiling.
     */
    private static BlockState dungeonFragmentState(int dx, int dz, int floorY, long seed, int floor) {
        if (Math.abs(dx) > 4 || Math.abs(dz) > 4) {
            return null;
        }
        if (floorY == 0) {
            return Math.floorMod(hash(seed ^ 0x44554e47L, dx, dz, floor), 3) == 0 ? MOSSY_COBBLESTONE : COBBLESTONE;
        }
        if (floorY == 5) {
            return MOSSY_COBBLESTONE;
        }
        if (floorY >= 1 && floorY <= 4 && (Math.abs(dx) == 4 || Math.abs(dz) == 4)) {
            if (floorY == 2 && (dx == 0 || dz == 0)) {
                return IRON_BARS;
            }
            return Math.floorMod(hash(seed ^ 0x434f4242L, dx, dz, floor), 4) == 0 ? MOSSY_COBBLESTONE : COBBLESTONE;
        }
        if (floorY == 1 && dx == 0 && dz == 0) {
            return Blocks.f_50085_.m_49966_();
        }
        if (floorY == 1 && dx == -2 && dz == 2) {
            return CHEST.m_61124_(ChestBlock.f_51478_, Direction.EAST);
        }
        if (floorY == 2 && dx == 2 && dz == -2) {
            return BOOKSHELF;
        }
        return null;
    }

    /**
     * Reports whether a column lies on a wall line and its orientation. Outer walls are checked
     * first and are removed only at bridge approaches; interior lines may then be dropped by
     * anomaly gaps and by random omission.
     */
    private static Wall wallAt(long seed, int x, int z, int floor, int anomaly) {
        int localX = Math.floorMod(x, CITY_GRID);
        int localZ = Math.floorMod(z, CITY_GRID);

        // Local 6 and 42 are the outer walls facing the streets.
        if (localX == STREET_HALF_WIDTH + 1 || localX == STREET_HALF_WIDTH + 37) {
            return isBridgeApproach(seed, x, z, floor) ? Wall.NONE : Wall.X;
        }
        if (localZ == STREET_HALF_WIDTH + 1 || localZ == STREET_HALF_WIDTH + 37) {
            return isBridgeApproach(seed, x, z, floor) ? Wall.NONE : Wall.Z;
        }

        // Anomaly type 2 drops walls in one of four 8 by 8 blocks, affecting interior lines only,
        // since outer walls returned above.
        if (anomaly == 2 && Math.floorMod(hash(seed ^ 0x57414c4cL, x >> 3, z >> 3, floor), 4) == 0) {
            return Wall.NONE;
        }

        // Shifting by local 6 puts room walls at local 6, 18, 30 and 42; only 18 and 30 reach
        // here. Local 18 gives (18 - 6) mod 12 = 0.
        int roomX = Math.floorMod(localX - STREET_HALF_WIDTH - 1, ROOM_UNIT);
        int roomZ = Math.floorMod(localZ - STREET_HALF_WIDTH - 1, ROOM_UNIT);

        // Stops one block short of the hall on each side, keeping the crossing open, and drops one
        // segment in five, keyed by the 12-block strip, the cell row and the floor.
        if (roomX == 0 && !touchesInteriorHall(x, z, Wall.X)
                && Math.floorMod(hash(seed, Math.floorDiv(x, ROOM_UNIT), Math.floorDiv(z, CITY_GRID), floor), 5) != 0) {
            return Wall.X;
        }
        if (roomZ == 0 && !touchesInteriorHall(x, z, Wall.Z)
                && Math.floorMod(hash(seed, Math.floorDiv(x, CITY_GRID), Math.floorDiv(z, ROOM_UNIT), floor), 5) != 0) {
            return Wall.Z;
        }
        return Wall.NONE;
    }

    /**
     * Facing for a door in this wall column, or null for none. Interior doors always face EAST or
     * SOUTH; exterior doors face outward and exist only when isValidExteriorDoor allows.
     */
    private static Direction doorFacing(long seed, int x, int z, int floor, Wall wall) {
        if (!isDoorSlot(seed, x, z, wall)) {
            return null;
        }
        Direction outside = exteriorDirection(x, z, wall);
        if (outside == null) {
            return wall == Wall.X ? Direction.EAST : Direction.SOUTH;
        }
        if (!isValidExteriorDoor(seed, x, z, floor, wall, outside)) {
            return null;
        }
        return outside;
    }

    /**
     * An exterior door needs open room space behind it and, on floor 0, street in front; above
     * floor 0 it needs a balcony instead.
     */
    private static boolean isValidExteriorDoor(long seed, int x, int z, int floor, Wall wall, Direction outside) {
        if (isBridgeApproach(seed, x, z, floor)) {
            return false;
        }

        Direction inside = outside.m_122424_();
        int insideX = x + inside.m_122429_();
        int insideZ = z + inside.m_122431_();
        if (!isDoorInteriorSpace(seed, insideX, insideZ, floor)) {
            return false;
        }

        int outsideX = x + outside.m_122429_();
        int outsideZ = z + outside.m_122431_();
        if (floor == 0) {
            return isStreet(outsideX, outsideZ);
        }

        return hasBalconyForDoor(seed, x, z, wall, floor, outside);
    }

    /**
     * Open room space for a door to lead into: not street, shaft, bridge approach or wall.
     */
    private static boolean isDoorInteriorSpace(long seed, int x, int z, int floor) {
        int anomaly = anomalyType(seed, x, z, floor);
        return !isStreet(x, z)
                && !isLadderShaft(seed, x, z)
                && !isBridgeApproach(seed, x, z, floor)
                && wallAt(seed, x, z, floor, anomaly) == Wall.NONE;
    }

    /**
     * Two-block door with the lower half on layer 1 and the upper on layer 2; other layers of the
     * slot are stone, keeping the wall closed above the door.
     */
    private static BlockState doorState(int floorY, Direction facing) {
        if (floorY == 1) {
            return Blocks.f_50154_.m_49966_()
                    .m_61124_(DoorBlock.f_52726_, facing)
                    .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
        }
        if (floorY == 2) {
            return Blocks.f_50154_.m_49966_()
                    .m_61124_(DoorBlock.f_52726_, facing)
                    .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER);
        }
        return STONE;
    }

    /**
     * Upper-floor street column belonging to a door's balcony: stone deck on layer 0 and a stone
     * railing on layer 1 along the outer row (depth 3) and both sides (offset ±1). Depth 1, offset
     * 0 stays open as the step out of the door.
     */
    private static BlockState balconyState(long seed, int x, int floorY, int z, int floor) {
        BalconyPlacement balcony = balconyAt(seed, x, z, floor);
        if (balcony == null) {
            return null;
        }

        if (floorY == 0) {
            return stoneVariant(seed ^ 0x42414c43L, x, z);
        }
        if (floorY == 1 && (balcony.depth == 3 || Math.abs(balcony.offset) == 1)) {
            return STONE;
        }
        return AIR;
    }

    /**
     * A column is street if either coordinate is within 5 of a multiple of 48: x 50 is 2 away and
     * counts, x 42 is 6 away and does not.
     */
    private static boolean isStreet(int x, int z) {
        return distanceToGrid(x, CITY_GRID) <= STREET_HALF_WIDTH || distanceToGrid(z, CITY_GRID) <= STREET_HALF_WIDTH;
    }

    private static boolean isRoad(int x, int z) {
        return distanceToGrid(x, CITY_GRID) <= ROAD_HALF_WIDTH || distanceToGrid(z, CITY_GRID) <= ROAD_HALF_WIDTH;
    }

    /**
     * Two 3-wide halls crossing at the cell middle, never on street columns.
     */
    private static boolean isInteriorHall(int x, int z) {
        if (isStreet(x, z)) {
            return false;
        }
        int localX = Math.floorMod(x, CITY_GRID);
        int localZ = Math.floorMod(z, CITY_GRID);
        return Math.abs(localX - CITY_GRID / 2) <= HALL_HALF_WIDTH
                || Math.abs(localZ - CITY_GRID / 2) <= HALL_HALF_WIDTH;
    }

    /**
     * Checks the column and its two neighbours along the wall line, so walls stop one block before
     * the hall.
     */
    private static boolean touchesInteriorHall(int x, int z, Wall wall) {
        if (wall == Wall.X) {
            return isInteriorHall(x, z - 1) || isInteriorHall(x, z) || isInteriorHall(x, z + 1);
        }
        return isInteriorHall(x - 1, z) || isInteriorHall(x, z) || isInteriorHall(x + 1, z);
    }

    /**
     * True within 2 of the cell middle along the wall line, or at a room's middle slot (6 mod 12)
     * in three of four 16 by 16 blocks.
     */
    private static boolean opensToStreet(long seed, int x, int z, int floor, Wall wall) {
        int along = wall == Wall.X ? z : x;
        boolean nearHall = wall == Wall.X
                ? Math.abs(Math.floorMod(z, CITY_GRID) - CITY_GRID / 2) <= HALL_HALF_WIDTH + 1
                : Math.abs(Math.floorMod(x, CITY_GRID) - CITY_GRID / 2) <= HALL_HALF_WIDTH + 1;
        return nearHall || Math.floorMod(along, ROOM_UNIT) == 6
                && Math.floorMod(hash(seed ^ 0x53545245L, x >> 4, z >> 4, floor), 4) != 0;
    }

    /**
     * Bridges exist only on odd floors: 1, 3, 5, 7 and 9.
     */
    private static boolean isBridge(long seed, int x, int z, int floor) {
        if (floor <= 0 || floor % 2 == 0) {
            return false;
        }
        return isBridgeAcrossXStreet(seed, x, z, floor) || isBridgeAcrossZStreet(seed, x, z, floor);
    }

    /**
     * Outer-wall column (local 6 or 42) within 2 of the cell middle whose neighbouring street has
     * a bridge on this floor. The bridge test is made at the nearest street line, since the wall
     * column itself is not street.
     */
    private static boolean isBridgeApproach(long seed, int x, int z, int floor) {
        if (floor <= 0 || floor % 2 == 0 || isStreet(x, z)) {
            return false;
        }

        int localX = Math.floorMod(x, CITY_GRID);
        int localZ = Math.floorMod(z, CITY_GRID);
        boolean nearXStreetWall = (localX == STREET_HALF_WIDTH + 1 || localX == STREET_HALF_WIDTH + 37)
                && Math.abs(localZ - CITY_GRID / 2) <= BRIDGE_HALF_WIDTH;
        boolean nearZStreetWall = (localZ == STREET_HALF_WIDTH + 1 || localZ == STREET_HALF_WIDTH + 37)
                && Math.abs(localX - CITY_GRID / 2) <= BRIDGE_HALF_WIDTH;
        return nearXStreetWall && isBridgeAcrossXStreet(seed, nearestStreetX(x), z, floor)
                || nearZStreetWall && isBridgeAcrossZStreet(seed, x, nearestStreetZ(z), floor);
    }

    /**
     * Bridge crossing a street band that runs along z: the column lies in that band, within 2 of
     * the cell middle in z, and one in five (street line, cell, floor) picks it. Hashing on the
     * nearest street line gives all columns of one bridge the same answer.
     */
    private static boolean isBridgeAcrossXStreet(long seed, int x, int z, int floor) {
        boolean streetX = distanceToGrid(x, CITY_GRID) <= STREET_HALF_WIDTH;
        int localZ = Math.floorMod(z, CITY_GRID);
        int cellX = Math.floorDiv(nearestStreetX(x), CITY_GRID);
        int cellZ = Math.floorDiv(z, CITY_GRID);
        return streetX
                && Math.abs(localZ - CITY_GRID / 2) <= BRIDGE_HALF_WIDTH
                && Math.floorMod(hash(seed ^ 0x4252314cL, cellX, cellZ, floor), 5) == 0;
    }

    /**
     * Same rule for bridges across the bands that run along x, with its own seed salt.
     */
    private static boolean isBridgeAcrossZStreet(long seed, int x, int z, int floor) {
        boolean streetZ = distanceToGrid(z, CITY_GRID) <= STREET_HALF_WIDTH;
        int localX = Math.floorMod(x, CITY_GRID);
        int cellX = Math.floorDiv(x, CITY_GRID);
        int cellZ = Math.floorDiv(nearestStreetZ(z), CITY_GRID);
        return streetZ
                && Math.abs(localX - CITY_GRID / 2) <= BRIDGE_HALF_WIDTH
                && Math.floorMod(hash(seed ^ 0x4252324cL, cellX, cellZ, floor), 5) == 0;
    }

    /**
     * A deck column is an edge when a neighbour across the bridge width is not bridge; for a
     * bridge spanning an x band that means local z 22 or 26.
     */
    private static boolean isBridgeSideEdge(long seed, int x, int z, int floor) {
        if (!isBridge(seed, x, z, floor)) {
            return false;
        }
        boolean acrossX = isBridgeAcrossXStreet(seed, x, z, floor);
        boolean acrossZ = isBridgeAcrossZStreet(seed, x, z, floor);
        return acrossX && (!isBridge(seed, x, z + 1, floor) || !isBridge(seed, x, z - 1, floor))
                || acrossZ && (!isBridge(seed, x + 1, z, floor) || !isBridge(seed, x - 1, z, floor));
    }

    /**
     * Rounds to the closest multiple of 48, ties going up: 24 gives 48, 23 gives 0, -30 gives -48.
     */
    private static int nearestStreetX(int x) {
        return Math.floorDiv(x + CITY_GRID / 2, CITY_GRID) * CITY_GRID;
    }

    private static int nearestStreetZ(int z) {
        return Math.floorDiv(z + CITY_GRID / 2, CITY_GRID) * CITY_GRID;
    }

    /**
     * Wall torch for a layer-2 column: tries supports north, south, west and east in that order
     * and returns the first that qualifies, so a corner column favours a north or south wall.
     */
    private static BlockState decorativeWallTorch(long seed, int x, int z, int floor) {
        if (isBridge(seed, x, z, floor) || isBridgeApproach(seed, x, z, floor) || isLadderShaft(seed, x, z)) {
            return null;
        }

        Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        for (Direction support : directions) {
            if (!canPlaceWallTorchAt(seed, x, z, floor, support)) {
                continue;
            }
            int supportX = x + support.m_122429_();
            int supportZ = z + support.m_122431_();
            if (isWindowLightSpot(seed, supportX, supportZ, floor)
                    || isDecorativeTorchSpot(seed, x, z, floor, support)) {
                // Facing is set opposite the support direction, away from the wall block.
                return Blocks.f_50082_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61374_, support.m_122424_());
            }
        }
        return null;
    }

    /**
     * The torch column must be open room space with a solid floor below and air on layer 3 above,
     * and its support must be a solid wall block on layer 2 that is neither a door nor a window.
     */
    private static boolean canPlaceWallTorchAt(long seed, int x, int z, int floor, Direction support) {
        if (!isOpenTorchSpace(seed, x, z, floor) || !hasTorchFloor(seed, x, z, floor)
                || !hasTorchHeadroom(seed, x, z, floor)) {
            return false;
        }

        int supportX = x + support.m_122429_();
        int supportZ = z + support.m_122431_();
        int supportAnomaly = anomalyType(seed, supportX, supportZ, floor);
        Wall wall = wallAt(seed, supportX, supportZ, floor, supportAnomaly);
        if (wall == Wall.NONE || isBridgeApproach(seed, supportX, supportZ, floor)) {
            return false;
        }
        if (!isSolidWallTorchSupport(seed, supportX, supportZ, floor, wall)) {
            return false;
        }
        return doorFacing(seed, supportX, supportZ, floor, wall) == null
                && !isWindowSlot(seed, supportX, supportZ, wall, 2)
                && !isWindowSlot(seed, supportX, supportZ, wall, 3)
                && !isWindowSlot(seed, supportX, supportZ, wall, 4);
    }

    /**
     * Asks stateFor for layer 0 of this storey, for example y 9 on floor 1.
     */
    private static boolean hasTorchFloor(long seed, int x, int z, int floor) {
        int y = BASE_Y + floor * FLOOR_STEP + 1;
        return !stateFor(seed, x, y - 1, z).m_60795_();
    }

    /**
     * Asks stateFor for layer 3, the block above the torch.
     */
    private static boolean hasTorchHeadroom(long seed, int x, int z, int floor) {
        int y = BASE_Y + floor * FLOOR_STEP + 2;
        return stateFor(seed, x, y + 1, z).m_60795_();
    }

    /**
     * Rejects air, glass and the block doorState uses, and requires wallAt under the support's own
     * anomaly type to give the same wall.
     */
    private static boolean isSolidWallTorchSupport(long seed, int x, int z, int floor, Wall wall) {
        int y = BASE_Y + floor * FLOOR_STEP + 2;
        BlockState state = stateFor(seed, x, y, z);
        return !state.m_60795_()
                && !state.m_60713_(Blocks.f_50058_)
                && !state.m_60713_(Blocks.f_50154_)
                && wallAt(seed, x, z, floor, anomalyType(seed, x, z, floor)) == wall;
    }

    private static boolean isOpenTorchSpace(long seed, int x, int z, int floor) {
        int anomaly = anomalyType(seed, x, z, floor);
        return !isLadderShaft(seed, x, z)
                && !isBridgeApproach(seed, x, z, floor)
                && wallAt(seed, x, z, floor, anomaly) == Wall.NONE;
    }

    /**
     * When the support wall has a window on layer 3 or 4, two of three 2 by 2 groups put a torch
     * beside it.
     */
    private static boolean isWindowLightSpot(long seed, int supportX, int supportZ, int floor) {
        int anomaly = anomalyType(seed, supportX, supportZ, floor);
        Wall wall = wallAt(seed, supportX, supportZ, floor, anomaly);
        if (wall == Wall.NONE) {
            return false;
        }
        if (!isWindowSlot(seed, supportX, supportZ, wall, 3) && !isWindowSlot(seed, supportX, supportZ, wall, 4)) {
            return false;
        }

        return Math.floorMod(hash(seed ^ 0x574c4954L, supportX >> 1, supportZ >> 1, floor), 3) != 0;
    }

    /**
     * Regular spacing: the coordinate along the wall must be 4 mod 8 on streets or 5 mod 10 in
     * rooms, then one in four passes per 8 by 8 block, floor and support direction.
     */
    private static boolean isDecorativeTorchSpot(long seed, int x, int z, int floor, Direction support) {
        int cadence = isStreet(x, z) ? 8 : 10;
        int axisValue = support.m_122434_() == Direction.Axis.X ? z : x;
        if (Math.floorMod(axisValue, cadence) != cadence / 2) {
            return false;
        }

        return Math.floorMod(hash(seed ^ 0x544f5243L, x >> 3, z >> 3, floor + support.m_122416_()), 4) == 0;
    }

    /**
     * Hanging torches go only in room space outside dark-lamp rooms: near windows in one of three
     * 4 by 4 blocks, elsewhere only at room centres (6 mod 12 on both axes) in one of five 16 by
     * 16 blocks.
     */
    private static boolean isCeilingTorchSpot(long seed, int x, int z, int floor) {
        if (!isLampRoomInterior(seed, x, z, floor)) {
            return false;
        }
        if (isInsideLampRoom(seed, x, z, floor)) {
            return false;
        }
        if (hasNearbyWindow(seed, x, z, floor)) {
            return Math.floorMod(hash(seed ^ 0x43544f52L, x >> 2, z >> 2, floor), 3) == 0;
        }
        return Math.floorMod(x, ROOM_UNIT) == ROOM_UNIT / 2
                && Math.floorMod(z, ROOM_UNIT) == ROOM_UNIT / 2
                && Math.floorMod(hash(seed ^ 0x43544f52L, x >> 4, z >> 4, floor), 5) == 0;
    }

    /**
     * Checks the nine lamp cells around this column's cell centre and tests the column against the
     * rectangle each active lamp's room spans.
     */
    private static boolean isInsideLampRoom(long seed, int x, int z, int floor) {
        int centerX = lampCellCenter(x);
        int centerZ = lampCellCenter(z);
        for (int lampX = centerX - 16; lampX <= centerX + 16; lampX += 16) {
            for (int lampZ = centerZ - 16; lampZ <= centerZ + 16; lampZ += 16) {
                if (!hasLampCell(seed, lampX, lampZ, floor) || !canHostLampControl(seed, lampX, lampZ, floor)) {
                    continue;
                }
                int minX = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.WEST).m_123341_();
                int maxX = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.EAST).m_123341_();
                int minZ = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.NORTH).m_123343_();
                int maxZ = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.SOUTH).m_123343_();
                if (x >= minX && x <= maxX && z >= minZ && z <= maxZ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up to 3 blocks in each horizontal direction for a wall with a window on layer 3 or 4.
     */
    private static boolean hasNearbyWindow(long seed, int x, int z, int floor) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int distance = 1; distance <= 3; distance++) {
                int wallX = x + direction.m_122429_() * distance;
                int wallZ = z + direction.m_122431_() * distance;
                int anomaly = anomalyType(seed, wallX, wallZ, floor);
                Wall wall = wallAt(seed, wallX, wallZ, floor, anomaly);
                if (wall != Wall.NONE
                        && (isWindowSlot(seed, wallX, wallZ, wall, 3)
                        || isWindowSlot(seed, wallX, wallZ, wall, 4))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Outward direction of an outer wall, or null for interior walls: X walls face WEST at local 6
     * and EAST at 42, Z walls NORTH and SOUTH likewise.
     */
    private static Direction exteriorDirection(int x, int z, Wall wall) {
        int localX = Math.floorMod(x, CITY_GRID);
        int localZ = Math.floorMod(z, CITY_GRID);
        if (wall == Wall.X) {
            if (localX == STREET_HALF_WIDTH + 1) {
                return Direction.WEST;
            }
            if (localX == STREET_HALF_WIDTH + 37) {
                return Direction.EAST;
            }
        }
        if (wall == Wall.Z) {
            if (localZ == STREET_HALF_WIDTH + 1) {
                return Direction.NORTH;
            }
            if (localZ == STREET_HALF_WIDTH + 37) {
                return Direction.SOUTH;
            }
        }
        return null;
    }

    /**
     * Needs an odd floor, one in four 16 by 16 blocks, and no bridge in the three street columns
     * right outside the door, so balconies never overlap bridges.
     */
    private static boolean hasBalconyForDoor(long seed, int x, int z, Wall wall, int floor, Direction outside) {
        if (floor <= 0 || floor % 2 == 0) {
            return false;
        }
        if (Math.floorMod(hash(seed ^ 0x42414c43L, x >> 4, z >> 4, floor), 4) != 0) {
            return false;
        }

        if (wall == Wall.X) {
            for (int offset = -1; offset <= 1; offset++) {
                if (isBridge(seed, x + outside.m_122429_(), z + offset, floor)) {
                    return false;
                }
            }
            return true;
        }

        for (int offset = -1; offset <= 1; offset++) {
            if (isBridge(seed, x + offset, z + outside.m_122431_(), floor)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reverse lookup for a street column: steps back up to 3 blocks toward each possible door and
     * up to 1 sideways, returning the first door that would own a balcony here. It reuses the door
     * rules, so balconies match the doors doorFacing places.
     */
    private static BalconyPlacement balconyAt(long seed, int x, int z, int floor) {
        if (floor <= 0 || floor % 2 == 0 || isBridge(seed, x, z, floor)) {
            return null;
        }

        for (Direction outside : Direction.Plane.HORIZONTAL) {
            Direction side = outside.m_122427_();
            for (int depth = 1; depth <= 3; depth++) {
                for (int offset = -1; offset <= 1; offset++) {
                    // For outside WEST, depth 2 and offset 0, the door sits at x + 2 with the same
                    // z.
                    int doorX = x - outside.m_122429_() * depth - side.m_122429_() * offset;
                    int doorZ = z - outside.m_122431_() * depth - side.m_122431_() * offset;
                    Wall wall = outside.m_122434_() == Direction.Axis.X ? Wall.X : Wall.Z;
                    if (exteriorDirection(doorX, doorZ, wall) != outside
                            || !isDoorSlot(seed, doorX, doorZ, wall)
                            || !isValidExteriorDoor(seed, doorX, doorZ, floor, wall, outside)) {
                        continue;
                    }
                    return new BalconyPlacement(depth, offset);
                }
            }
        }
        return null;
    }

    /**
     * Door slots sit at offset 6 of each 12-block span along the wall, in two of three spans per
     * wall line; salt 0 lines them up on every floor.
     */
    private static boolean isDoorSlot(long seed, int x, int z, Wall wall) {
        int along = wall == Wall.X ? z : x;
        int cell = Math.floorDiv(along, ROOM_UNIT);
        return Math.floorMod(along, ROOM_UNIT) == 6
                && Math.floorMod(hash(seed ^ 0x444f4f52L, cell, wall == Wall.X ? x : z, 0), 3) != 0;
    }

    /**
     * Windows on layers 3 and 4 at every position 2 mod 6 along the wall, in three of four 16 by
     * 16 blocks; door slots are 0 mod 6, so the two never share a column.
     */
    private static boolean isWindowSlot(long seed, int x, int z, Wall wall, int floorY) {
        if (floorY != 3 && floorY != 4) {
            return false;
        }
        int along = wall == Wall.X ? z : x;
        return Math.floorMod(along, 6) == 2
                && Math.floorMod(hash(seed ^ 0x57494e44L, x >> 4, z >> 4, 0), 4) != 0;
    }

    /**
     * One in five 2 by 2 column groups lose their glass, identically on every floor.
     */
    private static boolean isMissingGlass(long seed, int x, int z) {
        return Math.floorMod(hash(seed ^ 0x474c4153L, x >> 1, z >> 1, 0), 5) == 0;
    }

    /**
     * Dark lamps sit on the rim of a lamp room's rectangle in a checkerboard, (x + z) even, over
     * open room space only.
     */
    private static boolean isDarkLampSpot(long seed, int x, int z, int floor, int anomaly) {
        if (isStreet(x, z)
                || isInteriorHall(x, z)
                || isLadderShaft(seed, x, z)
                || isBridgeApproach(seed, x, z, floor)
                || wallAt(seed, x, z, floor, anomaly) != Wall.NONE) {
            return false;
        }

        int centerX = lampCellCenter(x);
        int centerZ = lampCellCenter(z);
        for (int lampX = centerX - 16; lampX <= centerX + 16; lampX += 16) {
            for (int lampZ = centerZ - 16; lampZ <= centerZ + 16; lampZ += 16) {
                if (isDarkLampPerimeterSpot(seed, x, z, floor, lampX, lampZ)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same conditions as isLampRoomInterior; a lamp centre must pass them before its room is
     * measured, which also gives roomInteriorEdge an interior start.
     */
    private static boolean canHostLampControl(long seed, int lampX, int lampZ, int floor) {
        int anomaly = anomalyType(seed, lampX, lampZ, floor);
        return !isStreet(lampX, lampZ)
                && !isInteriorHall(lampX, lampZ)
                && !isLadderShaft(seed, lampX, lampZ)
                && !isBridgeApproach(seed, lampX, lampZ, floor)
                && wallAt(seed, lampX, lampZ, floor, anomaly) == Wall.NONE;
    }

    private static boolean isDarkLampPerimeterSpot(long seed, int x, int z, int floor, int lampX, int lampZ) {
        if (!hasLampCell(seed, lampX, lampZ, floor) || !canHostLampControl(seed, lampX, lampZ, floor)) {
            return false;
        }

        int minX = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.WEST).m_123341_();
        int maxX = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.EAST).m_123341_();
        int minZ = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.NORTH).m_123343_();
        int maxZ = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.SOUTH).m_123343_();

        if (x < minX || x > maxX || z < minZ || z > maxZ) {
            return false;
        }

        // With minX 7, column (7, 11) is on the rim and 18 is even, so it gets a lamp; (7, 10)
        // does not.
        boolean perimeter = x == minX || x == maxX || z == minZ || z == maxZ;
        return perimeter && Math.floorMod(x + z, 2) == 0;
    }

    // Walks from the start position until the next step would leave the room interior.
    private static BlockPos roomInteriorEdge(long seed, int startX, int startZ, int floor, Direction direction) {
        int x = startX;
        int z = startZ;
        // Ends within 48 steps, since any straight walk reaches a street band, which
        // isLampRoomInterior rejects. The returned Y is 0; callers read only x or z.
        while (true) {
            int nextX = x + direction.m_122429_();
            int nextZ = z + direction.m_122431_();
            if (!isLampRoomInterior(seed, nextX, nextZ, floor)) {
                return new BlockPos(x, 0, z);
            }
            x = nextX;
            z = nextZ;
        }
    }

    /**
     * Open room space on a floor: not street, hall, shaft, bridge approach or wall.
     */
    public static boolean isLampRoomInterior(long seed, int x, int z, int floor) {
        int anomaly = anomalyType(seed, x, z, floor);
        return !isStreet(x, z)
                && !isInteriorHall(x, z)
                && !isLadderShaft(seed, x, z)
                && !isBridgeApproach(seed, x, z, floor)
                && wallAt(seed, x, z, floor, anomaly) == Wall.NONE;
    }

    /**
     * Searches the nine neighbouring lamp cells; the first lamp whose control lands on this column
     * gives the support direction.
     */
    private static Direction lampControlSupportDirection(long seed, int x, int z, int floor) {
        int centerX = lampCellCenter(x);
        int centerZ = lampCellCenter(z);
        for (int lampX = centerX - 16; lampX <= centerX + 16; lampX += 16) {
            for (int lampZ = centerZ - 16; lampZ <= centerZ + 16; lampZ += 16) {
                if (!hasLampCell(seed, lampX, lampZ, floor) || !canHostLampControl(seed, lampX, lampZ, floor)) {
                    continue;
                }
                Direction direction = lampControlSupportDirectionForLamp(seed, lampX, lampZ, floor, x, z);
                if (direction != null) {
                    return direction;
                }
            }
        }
        return null;
    }

    /**
     * Direction.m_122407_ turns the value stored in the control's Y back into a direction.
     */
    private static Direction lampControlSupportDirectionForLamp(long seed, int lampX, int lampZ, int floor, int x, int z) {
        BlockPos control = lampControlPosForLamp(seed, lampX, lampZ, floor);
        if (control != null && control.m_123341_() == x && control.m_123343_() == z) {
            return Direction.m_122407_(control.m_123342_());
        }
        return null;
    }

    /**
     * Measures the lamp room's rectangle, then tries the west, east, north and south sides in that
     * order.
     */
    private static BlockPos lampControlPosForLamp(long seed, int lampX, int lampZ, int floor) {
        int minX = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.WEST).m_123341_();
        int maxX = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.EAST).m_123341_();
        int minZ = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.NORTH).m_123343_();
        int maxZ = roomInteriorEdge(seed, lampX, lampZ, floor, Direction.SOUTH).m_123343_();

        Direction[] directions = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH};
        for (Direction direction : directions) {
            BlockPos control = findLampControlOnSide(seed, floor, lampX, lampZ, minX, maxX, minZ, maxZ, direction);
            if (control != null) {
                return control;
            }
        }
        return null;
    }

    private static BlockPos findLampControlOnSide(long seed, int floor, int lampX, int lampZ, int minX, int maxX,
                                                  int minZ, int maxZ, Direction direction) {
        // Tries offsets 0, +1, -1 up to ±5 from the lamp's row or column, clamped into the
        // rectangle, so the control sits as near the centre as a valid wall allows. With lampZ 8
        // and maxZ 10, offset 5 clamps to 10.
        for (int offset = 0; offset <= 5; offset++) {
            int[] offsets = offset == 0 ? new int[]{0} : new int[]{offset, -offset};
            for (int signedOffset : offsets) {
                int controlX;
                int controlZ;
                if (direction == Direction.WEST || direction == Direction.EAST) {
                    controlX = direction == Direction.WEST ? minX : maxX;
                    controlZ = Math.max(minZ, Math.min(maxZ, lampZ + signedOffset));
                } else {
                    controlX = Math.max(minX, Math.min(maxX, lampX + signedOffset));
                    controlZ = direction == Direction.NORTH ? minZ : maxZ;
                }
                // The support is the block just beyond the rectangle edge in the side's direction.
                int supportX = controlX + direction.m_122429_();
                int supportZ = controlZ + direction.m_122431_();
                if (isValidLampControlSpot(seed, controlX, controlZ, supportX, supportZ, floor)) {
                    // The Y coordinate carries the support direction's data value.
                    return new BlockPos(controlX, direction.m_122416_(), controlZ);
                }
            }
        }
        return null;
    }

    /**
     * The control column must be open room space, and its support a wall with no door slot and no
     * window slot on layers 2 or 3.
     */
    private static boolean isValidLampControlSpot(long seed, int controlX, int controlZ, int supportX, int supportZ, int floor) {
        int controlAnomaly = anomalyType(seed, controlX, controlZ, floor);
        if (isStreet(controlX, controlZ)
                || isInteriorHall(controlX, controlZ)
                || isLadderShaft(seed, controlX, controlZ)
                || isBridgeApproach(seed, controlX, controlZ, floor)
                || wallAt(seed, controlX, controlZ, floor, controlAnomaly) != Wall.NONE) {
            return false;
        }

        int supportAnomaly = anomalyType(seed, supportX, supportZ, floor);
        Wall wall = wallAt(seed, supportX, supportZ, floor, supportAnomaly);
        return wall != Wall.NONE
                && !isDoorSlot(seed, supportX, supportZ, wall)
                && !isWindowSlot(seed, supportX, supportZ, wall, 2)
                && !isWindowSlot(seed, supportX, supportZ, wall, 3);
    }

    /**
     * One in three 16 by 16 cells per floor hosts a lamp, keyed by the cell of the centre passed
     * in.
     */
    private static boolean hasLampCell(long seed, int lampX, int lampZ, int floor) {
        return Math.floorMod(hash(seed ^ 0x4c414d50L, lampX >> 4, lampZ >> 4, floor), 3) == 0;
    }

    /**
     * Centre of the enclosing 16-block cell: 37 gives 40, -1 gives -8.
     */
    private static int lampCellCenter(int value) {
        return Math.floorDiv(value, 16) * 16 + 8;
    }

    /**
     * A single stair at offset 5 on both 12-block axes, in one of nine 16 by 16 blocks, identical
     * on every floor.
     */
    private static boolean isChairSpot(long seed, int x, int z) {
        return Math.floorMod(x, ROOM_UNIT) == 5
                && Math.floorMod(z, ROOM_UNIT) == 5
                && Math.floorMod(hash(seed ^ 0x43484149L, x >> 4, z >> 4, 0), 9) == 0;
    }

    /**
     * Shaft area local 21 to 24 on both axes, present in cells whose hash is even and, with salt
     * 0, on every floor of that cell.
     */
    private static boolean isLadderShaft(long seed, int x, int z) {
        int localX = Math.floorMod(x, CITY_GRID);
        int localZ = Math.floorMod(z, CITY_GRID);
        if (localX < STREET_HALF_WIDTH + 16 || localX > STREET_HALF_WIDTH + 19
                || localZ < STREET_HALF_WIDTH + 16 || localZ > STREET_HALF_WIDTH + 19) {
            return false;
        }

        int cellX = Math.floorDiv(x, CITY_GRID);
        int cellZ = Math.floorDiv(z, CITY_GRID);
        return Math.floorMod(hash(seed ^ 0x4c414444L, cellX, cellZ, 0), 2) == 0;
    }

    /**
     * Per cell and floor: value 0 gives type 1, values 1 and 2 give type 2, value 3 gives type 3,
     * and the other eight give type 0, so chances of 1, 2, 1 and 8 in 12.
     */
    private static int anomalyType(long seed, int x, int z, int floor) {
        int cellX = Math.floorDiv(x, CITY_GRID);
        int cellZ = Math.floorDiv(z, CITY_GRID);
        int value = Math.floorMod(hash(seed ^ 0x414e4f4dL, cellX, cellZ, floor), 12);
        if (value == 0) {
            return 1;
        }
        if (value == 1 || value == 2) {
            return 2;
        }
        if (value == 3) {
            return 3;
        }
        return 0;
    }

    /**
     * Paving: one in five 4 by 4 patches is STONE, the rest SMOOTH_STONE.
     */
    private static BlockState stoneVariant(long seed, int x, int z) {
        return Math.floorMod(hash(seed, x >> 2, z >> 2, 0), 5) == 0 ? STONE : SMOOTH_STONE;
    }

    /**
     * Distance to the nearest multiple of grid: 50 gives min(2, 46) = 2, 45 gives min(45, 3) = 3.
     */
    private static int distanceToGrid(int value, int grid) {
        int mod = Math.floorMod(value, grid);
        return Math.min(mod, grid - mod);
    }

    // Mixes the coordinates into the seed and finishes with a 64-bit avalanche step.
    public static int hash(long seed, int x, int z, int salt) {
        // Callers pass seed XOR a constant to separate features; salt usually carries the floor,
        // and passing 0 makes a choice identical on every floor.
        long value = seed
                ^ ((long) x * 341873128712L)
                ^ ((long) z * 132897987541L)
                ^ ((long) salt * 42317861L)
                ^ 0x5deece66dL;
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        // Keeps the low 32 bits, which can be negative, so callers reduce it with floorMod.
        return (int) value;
    }

    /**
     * X is a wall at a fixed x running along z, Z the reverse, and NONE means no wall.
     */
    private enum Wall {
        NONE,
        X,
        Z
    }

    /**
     * depth counts street blocks out from the door, 1 to 3; offset is the sideways shift, -1 to 1.
     */
    private record BalconyPlacement(int depth, int offset) {
    }
}
