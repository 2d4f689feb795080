/*
 * Runs the anomaly events of the structure dimension for each player, driven once per server tick
 * through tickPlayer and shared in-memory state. That tick keeps the player inside a square
 * boundary, then runs the night goggles, village sounds, still-life countdown, mine radio signal,
 * doll stalking and tree-felling events. On a player's first tick it makes sure a starter village
 * and a starter chest exist, and later it places structures and mine shafts around the player at
 * fixed game-time intervals. Claimed chunks, known villages, mine entrances and per-player timers
 * live in this instance and are lost on restart, while one-time progress flags sit in the player's
 * persistent data and survive. Chests filled here also carry the story items that trigger the
 * still-life event once taken.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.entity.StillLifeEntity;
import com.garsavo.no_one_here.item.NightGogglesItem;
import com.garsavo.no_one_here.network.ClientPerspectivePacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.network.NightGogglesBatteryPacket;
import com.garsavo.no_one_here.network.NightGogglesInfoPacket;
import com.garsavo.no_one_here.network.NightGogglesTrackPacket;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.registry.ModSounds;
import com.garsavo.no_one_here.worldgen.StructureTerrainFeature;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * One instance holds every collection below for all players together, so the village list, mine
 * entrances and claimed chunks are shared world state, while the UUID-keyed maps hold one entry
 * per player.
 */
public final class StructureDimensionService {
    private static final ResourceLocation STRUCTURE_0 = new ResourceLocation("no_one_here", "structure0");
    private static final ResourceLocation STRUCTURE_1 = new ResourceLocation("no_one_here", "structure1");
    private static final ResourceLocation STRUCTURE_2 = new ResourceLocation("no_one_here", "structure2");
    private static final ResourceLocation STRUCTURE_3 = new ResourceLocation("no_one_here", "structure3");
    private static final ResourceLocation STRUCTURE_4 = new ResourceLocation("no_one_here", "structure4");
    private static final ResourceLocation STRUCTURE_5 = new ResourceLocation("no_one_here", "structure5");
    /**
     * One of these vanilla village pieces is picked at random each time the PLAINS_MINI_HOUSE kind
     * is placed; the lamp array below has a single entry, so that kind always places the same
     * piece.
     */
    private static final ResourceLocation[] PLAINS_MINI_HOUSES = new ResourceLocation[] {
        vanilla("village/plains/houses/plains_accessory_1"),
        vanilla("village/plains/houses/plains_small_house_1"),
        vanilla("village/plains/houses/plains_small_house_2"),
        vanilla("village/plains/houses/plains_small_house_3"),
        vanilla("village/plains/houses/plains_small_house_4"),
        vanilla("village/plains/houses/plains_small_house_5"),
        vanilla("village/plains/houses/plains_small_house_6"),
        vanilla("village/plains/houses/plains_small_house_7"),
        vanilla("village/plains/houses/plains_small_house_8")
    };
    private static final ResourceLocation[] PLAINS_DECOR = new ResourceLocation[] {
        vanilla("village/plains/plains_lamp_1")
    };

    /**
     * Both intervals are compared against level game time with a modulo, so every player in the
     * dimension gets an attempt on the same ticks: every 160 ticks (8 s) for structures and every
     * 220 ticks (11 s) for mines.
     */
    private static final long STRUCTURE_ATTEMPT_INTERVAL = 160L;
    private static final long MINE_ATTEMPT_INTERVAL = 220L;
    /**
     * Structures are placed between 50 and 160 blocks from the player, measured from the player to
     * the template's corner, not its centre.
     */
    private static final int MIN_DISTANCE = 50;
    private static final int MAX_DISTANCE = 160;
    /**
     * Village footprints must lie entirely within x and z of −400..400, checked by
     * isVillageWithinLimit.
     */
    private static final int VILLAGE_MAX_COORD = 400;
    private static final int MINE_SEARCH_RADIUS = 12;
    /**
     * smoothArea clears any non-empty block from just above the levelled surface up to this
     * height.
     */
    private static final int CLEAR_TOP_Y = 96;
    /**
     * Squared radius, 64 blocks, within which a known village counts as the player's current
     * village for the screamer and the first-village chest.
     */
    private static final double VILLAGE_TRIGGER_RADIUS_SQR = 64.0D * 64.0D;
    /**
     * Outside ±1024 on x or z the player is teleported back; when no safe position is on record,
     * the clamp uses ±1020, four blocks inside the limit, so the next tick does not trigger again.
     */
    private static final double SOFT_BOUNDARY = 1024.0D;
    private static final double SOFT_BOUNDARY_RETURN = 1020.0D;
    /**
     * Persistent-data keys under this prefix record one-time progress per player and survive
     * restarts, unlike the in-memory maps below.
     */
    private static final String STARTER_CHEST_TAG = "no_one_here.structure_starter_chest";
    private static final String FIRST_VILLAGE_PAPER_TAG = "no_one_here.structure_first_village_paper";
    private static final String FIRST_VILLAGE_REACTOR_BOOK_TAG = "no_one_here.structure_first_village_reactor_book";
    private static final String FIRST_VILLAGE_TAG = "no_one_here.structure_first_village";
    /**
     * Compared against a book's stored title in isVillageReactorBook, so a reactor book without
     * the marker tag is still recognised.
     */
    private static final String REACTOR_BOOK_TITLE = "\u043e\u0448\u0438\u0431\u043a\u0430 \u043f\u0435\u0440\u0435\u043d\u043e\u0441\u0430";
    private static final String STILL_LIFE_BOOK_TITLE = "\u043f\u0440\u0435\u043b\u0435\u0441\u0442\u043d\u044b\u0439 \u043d\u0430\u0442\u044e\u0440\u043c\u043e\u0440\u0442";
    private static final String STILL_LIFE_WORSHIP_BOOK_TITLE = "\u043c\u043e\u043b\u0438\u0442\u0432\u044b \u043d\u0430\u0442\u044e\u0440\u043c\u043e\u0440\u0442\u0443";
    private static final String VILLAGE_REACTOR_BOOK_TAG = "no_one_here.village_reactor_book";
    private static final String STILL_LIFE_BOOK_IMAGE = "\uE103";
    /**
     * Holds the game time at which the still-life entity should appear; 0 or absent means no
     * countdown is running, because the reads use a long getter that defaults to 0.
     */
    private static final String STILL_LIFE_COUNTDOWN_TAG = "no_one_here.structure_still_life_countdown";
    private static final String STILL_LIFE_SPAWNED_TAG = "no_one_here.structure_still_life_spawned";
    private static final String STILL_LIFE_TRACKING_END_TAG = "no_one_here.structure_still_life_tracking_end";
    /**
     * 20 ticks per second times 60, so the still-life entity appears one minute after both village
     * items have left the chest.
     */
    private static final int STILL_LIFE_DELAY_TICKS = 20 * 60;
    private static final int STILL_LIFE_TRACKING_TICKS = 100;
    /**
     * Still-life spawn distance in blocks without charged goggles; with them it is 48, and each
     * attempt adds up to 8 more.
     */
    private static final double STILL_LIFE_NO_GOGGLES_DISTANCE = 32.0D;
    private static final double STILL_LIFE_GOGGLES_DISTANCE = 48.0D;
    private static final String FIRST_MINE_ENTRANCE_TAG = "no_one_here.structure_first_mine_entrance";
    private static final String FIRST_MINE_ANCHOR_TAG = "no_one_here.structure_first_mine_anchor";
    private static final String FIRST_MINE_SIGNAL_TAG = "no_one_here.structure_first_mine_signal";
    private static final String MINE_HELP_SIGNAL_PLAYED_TAG = "no_one_here.structure_mine_help_signal_played";
    private static final String MINE_SIGNAL_HISTORY_TAG = "no_one_here.structure_mine_signal_history";
    /**
     * The radio help signal fires within 14 blocks of a mine entrance; mines closer than 10 blocks
     * to the player are not opened at all.
     */
    private static final double FIRST_MINE_SIGNAL_RADIUS_SQR = 14.0D * 14.0D;
    private static final double MINE_ENTRANCE_MIN_PLAYER_DISTANCE_SQR = 10.0D * 10.0D;
    /**
     * A new doll is due every 900 to 1800 ticks (45 to 90 s) and each one is removed after 6000
     * ticks (5 min) if untouched.
     */
    private static final long DOLL_MIN_INTERVAL = 20L * 45L;
    private static final long DOLL_MAX_INTERVAL = 20L * 90L;
    private static final long DOLL_LIFETIME_TICKS = 20L * 60L * 5L;
    private static final int DOLL_MIN_DISTANCE = 45;
    private static final int DOLL_MAX_DISTANCE = 62;
    /**
     * A new doll must be at least 50 blocks, squared here, from the base block of every doll the
     * player already has.
     */
    private static final double DOLL_MIN_SPACING_SQR = 50.0D * 50.0D;
    /**
     * A pursuit doll disappears once the player is more than 34 blocks from its base block,
     * squared here.
     */
    private static final double DOLL_PURSUIT_VISIBLE_DISTANCE_SQR = 34.0D * 34.0D;
    private static final long DOLL_PURSUIT_REAPPEAR_MIN = 100L;
    private static final long DOLL_PURSUIT_REAPPEAR_MAX = 200L;
    private static final long DOLL_SHAME_DURATION = 200L;
    private static final long DOLL_AGGRESSIVE_WOOD_SOUND_MIN = 80L;
    private static final long DOLL_AGGRESSIVE_WOOD_SOUND_MAX = 180L;
    private static final double DOLL_SPEAKER_RANGE_SQR = 20.0D * 20.0D;
    private static final long DOLL_SPEAKER_MIN_INTERVAL = 100L;
    private static final long DOLL_SPEAKER_MAX_INTERVAL = 200L;
    /**
     * tickDollSpeaker picks one of these eight sounds uniformly each time a speaker plays.
     */
    private static final SoundEvent[] DOLL_SPEAKER_SOUNDS = new SoundEvent[] {
        SoundEvents.f_11830_,
        SoundEvents.f_12341_,
        SoundEvents.f_11750_,
        SoundEvents.f_12233_,
        SoundEvents.f_12503_,
        SoundEvents.f_11749_,
        SoundEvents.f_12627_,
        SoundEvents.f_12210_
    };
    /**
     * placeDollSpeaker starts at a random index into this array and walks it cyclically, so each
     * of the four sides is tried at most once.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = new Direction[] {
        Direction.NORTH,
        Direction.SOUTH,
        Direction.WEST,
        Direction.EAST
    };

    /**
     * Players already set up in this session; entry is removed whenever tickPlayer sees the player
     * outside the dimension, so re-entering reruns the first-tick setup.
     */
    private final Set<UUID> initializedPlayers = new HashSet<>();
    /**
     * Every placement claims the chunk of its origin here, distant structures and mine entrances
     * alike; a second placement whose origin falls in a claimed chunk is skipped.
     */
    private final Set<ChunkPos> placedStructureChunks = new HashSet<>();
    /**
     * Entrances of opened mine shafts, deduplicated within 4 blocks, checked by the radio signal
     * for every player.
     */
    private final List<BlockPos> mineEntrances = new ArrayList<>();
    /**
     * Centres returned by placeTemplate for each placed village; used to find the starter village,
     * the screamer village and the first-village chest.
     */
    private final List<BlockPos> villageCenters = new ArrayList<>();
    /**
     * Maps a village centre to the chest chosen in that village; tryPlacePaperInFirstVillageChest
     * replaces the entry when the block is no longer a chest.
     */
    private final Map<BlockPos, BlockPos> villageChests = new HashMap<>();
    private final Map<UUID, VillageScreamerState> villageScreamerStates = new HashMap<>();
    private final Map<UUID, Vec3> lastSafeBoundaryPositions = new HashMap<>();
    private final Map<UUID, Long> boundaryMessageTicks = new HashMap<>();
    private final Map<UUID, Long> nextDollTicks = new HashMap<>();
    private final Map<UUID, List<DollState>> spawnedDolls = new HashMap<>();
    private final Map<UUID, DollPursuitState> dollPursuits = new HashMap<>();
    /**
     * Players whose tree event has already started; nothing in this class removes entries, so the
     * event runs at most once per player per session.
     */
    private final Set<UUID> treeScreamerUsed = new HashSet<>();
    private final Map<UUID, TreeBreakState> treeBreakStates = new HashMap<>();
    /**
     * Advances by one per story item created, shared across all players, so story loot rotates
     * through three items world-wide.
     */
    private int nextStructureLootIndex;

    private static ResourceLocation vanilla(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /**
     * Entry point, called once per tick per player in any dimension. Outside the structure
     * dimension it drops the player's setup flag, screamer, boundary, doll timer and tree-break
     * state and returns; doll lists, pursuits and the used-tree set are not cleared here.
     */
    public void tickPlayer(ServerPlayer player) {
        // The pattern variable level is only bound when the dimension key matches, so everything
        // below may use it as a ServerLevel.
        if (player.f_19853_.m_46472_() != ModDimensions.STRUCTURE_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            this.initializedPlayers.remove(player.m_20148_());
            this.villageScreamerStates.remove(player.m_20148_());
            this.lastSafeBoundaryPositions.remove(player.m_20148_());
            this.boundaryMessageTicks.remove(player.m_20148_());
            this.nextDollTicks.remove(player.m_20148_());
            this.treeBreakStates.remove(player.m_20148_());
            return;
        }

        // Runs first so that every later event works with the position after any boundary
        // teleport.
        this.tickSoftBoundary(level, player);
        // Uses the player's own tick count, so each player gets one particle burst every third
        // tick around their body.
        if (player.f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_175827_, player.m_20185_(), player.m_20186_() + 1.2D, player.m_20189_(), 1, 5.5D, 2.4D, 5.5D, 0.006D);
        }
        this.tickNightGoggles(player);
        this.tickVillageScreamer(level, player);
        this.tickStillLifeEvent(level, player);
        this.tickFirstMineRadioSignal(level, player);
        this.tickDolls(level, player);
        this.tickTreeScreamer(level, player);

        // Set.add returns true only the first time in this session; that tick does the setup and
        // returns early, skipping the interval checks.
        if (this.initializedPlayers.add(player.m_20148_())) {
            BlockPos villageCenter = this.ensureStarterVillage(level, player);
            this.placeStarterChest(level, player, villageCenter);
            this.tryPlaceDistantStructure(level, player);
            return;
        }

        // If the first-tick starter chest could not be placed, for example because no village
        // exists yet, it is retried once per second until the persistent flag is set.
        if (!player.getPersistentData().m_128471_(STARTER_CHEST_TAG) && level.m_46467_() % 20L == 0L) {
            BlockPos villageCenter = this.ensureStarterVillage(level, player);
            this.placeStarterChest(level, player, villageCenter);
        }
        // Both attempts use level game time, so with several players in the dimension each player
        // gets an attempt on the same tick.
        if (level.m_46467_() % STRUCTURE_ATTEMPT_INTERVAL == 0L) {
            this.tryPlaceDistantStructure(level, player);
        }
        if (level.m_46467_() % MINE_ATTEMPT_INTERVAL == 0L) {
            this.tryPlaceMine(level, player);
        }
    }

    /**
     * Only acts when the head slot holds night goggles. Empty goggles are recharged from a battery
     * held in the off hand and the client is told; charged goggles lose one unit every 20 player
     * ticks.
     */
    private void tickNightGoggles(ServerPlayer player) {
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        if (!(helmet.m_41720_() instanceof NightGogglesItem)) {
            return;
        }
        // Setup runs every tick before any charge query, so goggles that have never been worn are
        // prepared before hasCharge reads them.
        NightGogglesItem.setup(helmet);
        // With no charge the method always returns here, so draining and recharging never happen
        // on the same tick.
        if (!NightGogglesItem.hasCharge(helmet)) {
            ItemStack offhand = player.m_21120_(InteractionHand.OFF_HAND);
            if (offhand.m_150930_(ModItems.BATTERY.get())) {
                NightGogglesItem.recharge(helmet);
                // The battery is consumed unless that player ability flag is set; a stack of one
                // is replaced by the empty stack rather than shrunk.
                if (!player.m_150110_().f_35937_) {
                    if (offhand.m_41613_() <= 1) {
                        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
                    } else {
                        offhand.m_41774_(1);
                    }
                }
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NightGogglesBatteryPacket(false));
            }
            return;
        }
        // drainOne returning true makes the client get the packet with true; a false result sends
        // nothing.
        if (player.f_19797_ % 20 == 0 && NightGogglesItem.drainOne(helmet)) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NightGogglesBatteryPacket(true));
        }
    }

    /**
     * Picks a weighted random kind and tries to place it; the returned position is discarded.
     */
    private void tryPlaceDistantStructure(ServerLevel level, ServerPlayer player) {
        this.tryPlaceDistantStructure(level, player, this.chooseStructure(level));
    }

    /**
     * Makes up to 24 random tries around the player and returns the centre of what was placed, or
     * null. The first try that claims a new chunk ends the loop whether or not placement then
     * succeeds, and that chunk stays claimed. Template kinds return null at once when the template
     * id is not found.
     */
    @Nullable
    private BlockPos tryPlaceDistantStructure(ServerLevel level, ServerPlayer player, StructureKind kind) {
        StructureTemplate template = null;
        // Rotation is chosen before the size is read, because a rotated template's x and z extents
        // swap.
        Rotation rotation = kind.randomRotation ? Rotation.m_221990_(level.f_46441_) : Rotation.NONE;
        Vec3i size;
        // Procedural rooms have no template: a 9×6×9 box only reserves space and sizes the chunk
        // load, and placeDamagedMonsterRoom builds its own 9×5×9 shell.
        if (kind.proceduralMonsterRoom) {
            size = new Vec3i(9, 6, 9);
        } else {
            StructureTemplateManager manager = level.m_215082_();
            Optional<StructureTemplate> optional = manager.m_230407_(kind.pickId(level));
            if (optional.isEmpty()) {
                return null;
            }
            template = optional.get();
            size = template.m_163808_(rotation);
        }

        // Each try picks a uniform angle and a distance from 50 to 160 inclusive; for example
        // angle 0 and distance 100 put the origin 100 blocks east at the player's z.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            int distance = MIN_DISTANCE + level.f_46441_.m_188503_(MAX_DISTANCE - MIN_DISTANCE + 1);
            int x = player.m_20183_().m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.m_20183_().m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            // Only x and z come from the random point; y is taken from the terrain height at the
            // footprint's centre, not at this corner.
            BlockPos placePos = this.findPlacement(level, x, z, size);
            // Villages sit two blocks lower, and the footprint is then checked against ±400, so a
            // try far from the origin keeps retrying until a point lands inside.
            if (kind == StructureKind.VILLAGE) {
                placePos = placePos.m_6625_(2);
                if (!this.isVillageWithinLimit(placePos, size)) {
                    continue;
                }
            }
            ChunkPos chunkPos = new ChunkPos(placePos);
            // A failed add means another structure or mine already used this chunk, so the try is
            // skipped without touching the world.
            if (!this.placedStructureChunks.add(chunkPos)) {
                continue;
            }
            // Chunks are loaded with an 8-block margin before any block is written, so placement
            // near chunk edges writes into loaded chunks.
            this.loadTemplateArea(level, placePos, size);
            if (kind.smoothArea) {
                this.smoothArea(level, placePos, size);
            }

            BlockPos placed = kind.proceduralMonsterRoom
                ? this.placeDamagedMonsterRoom(level, placePos)
                : this.placeTemplate(level, template, kind, placePos, rotation);
            if (placed != null) {
                No_one_here.LOGGER.info("Placed Structure anomaly {} for {} at [{} {} {}], distance={}",
                    kind.name(),
                    player.m_36316_().getName(),
                    placed.m_123341_(),
                    placed.m_123342_(),
                    placed.m_123343_(),
                    (int) Math.sqrt(placed.m_123331_(player.m_20183_())));
            }
            // Returns on the first claimed chunk even when placed is null, so a failed template
            // placement is not retried.
            return placed;
        }
        No_one_here.LOGGER.info("Failed to place Structure anomaly {} near {} in distance range {}-{}",
            kind.name(),
            player.m_36316_().getName(),
            MIN_DISTANCE,
            MAX_DISTANCE);
        return null;
    }

    /**
     * Rolls 0..99 against cumulative bounds: 28% mini house, 14% lamp, 14% monster room, 8% house,
     * 10% village, 8% house with field, 8% odd stone, 6% structure five and 4% camp, adding to
     * 100. A roll of 60, for example, falls between 56 and 63 and gives HOUSE.
     */
    private StructureKind chooseStructure(ServerLevel level) {
        int roll = level.f_46441_.m_188503_(100);
        if (roll < 28) {
            return StructureKind.PLAINS_MINI_HOUSE;
        }
        if (roll < 42) {
            return StructureKind.PLAINS_LAMP;
        }
        if (roll < 56) {
            return StructureKind.MONSTER_ROOM;
        }
        if (roll < 64) {
            return StructureKind.HOUSE;
        }
        if (roll < 74) {
            return StructureKind.VILLAGE;
        }
        if (roll < 82) {
            return StructureKind.HOUSE_WITH_FIELD;
        }
        if (roll < 90) {
            return StructureKind.ODD_STONE;
        }
        if (roll < 96) {
            return StructureKind.STRUCTURE_FIVE;
        }
        return StructureKind.CAMP;
    }

    /**
     * Keeps the given corner and only sets y, one above the terrain height at the footprint's
     * centre. For x=100, z=200 and a 9×9 template the height is read at (104, 204).
     */
    private BlockPos findPlacement(ServerLevel level, int x, int z, Vec3i size) {
        int centerX = x + size.m_123341_() / 2;
        int centerZ = z + size.m_123343_() / 2;
        int y = StructureTerrainFeature.terrainHeight(centerX, centerZ) + 1;
        return new BlockPos(x, y, z);
    }

    /**
     * Compares the footprint's first and last blocks with ±400 on both axes; origin x −400 with
     * width 30 ends at −371 and passes, origin 380 with width 30 ends at 409 and fails.
     */
    private boolean isVillageWithinLimit(BlockPos origin, Vec3i size) {
        int minX = origin.m_123341_();
        int maxX = origin.m_123341_() + size.m_123341_() - 1;
        int minZ = origin.m_123343_();
        int maxZ = origin.m_123343_() + size.m_123343_() - 1;
        return minX >= -VILLAGE_MAX_COORD && maxX <= VILLAGE_MAX_COORD && minZ >= -VILLAGE_MAX_COORD && maxZ <= VILLAGE_MAX_COORD;
    }

    /**
     * Covers the footprint plus 8 blocks on every side, converted to chunk coordinates with
     * floorDiv so negative values round down. Origin x 100 with width 20 spans 92..128, which
     * gives chunks 5 through 8.
     */
    private void loadTemplateArea(ServerLevel level, BlockPos origin, Vec3i size) {
        int minChunkX = Math.floorDiv(origin.m_123341_() - 8, 16);
        int maxChunkX = Math.floorDiv(origin.m_123341_() + size.m_123341_() + 8, 16);
        int minChunkZ = Math.floorDiv(origin.m_123343_() - 8, 16);
        int maxChunkZ = Math.floorDiv(origin.m_123343_() + size.m_123343_() + 8, 16);
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                level.m_6325_(chunkX, chunkZ);
            }
        }
    }

    /**
     * Opens one mine shaft per call near the player: finds the nearest mineshaft by structure tag,
     * picks an anchor block inside it, and digs a ladder shaft from the terrain surface above the
     * anchor. It gives up when nothing is found, the entrance would be within 10 blocks of the
     * player or its chunk is already claimed.
     */
    private void tryPlaceMine(ServerLevel level, ServerPlayer player) {
        BlockPos located = this.locateNearestMineshaft(level, player.m_20183_());
        if (located == null) {
            return;
        }
        this.loadMineshaftArea(level, located);
        // The anchor search needs the surrounding chunks loaded first, or the block reads around
        // the located point would not see the mineshaft's blocks.
        BlockPos anchor = this.findMineshaftAnchor(level, located);
        // The entrance is one above the generated terrain height at the anchor's column, using the
        // same height function as structure placement.
        BlockPos entrance = new BlockPos(
            anchor.m_123341_(),
            StructureTerrainFeature.terrainHeight(anchor.m_123341_(), anchor.m_123343_()) + 1,
            anchor.m_123343_());
        // Squared distance below 100 means within 10 blocks, so the shaft is not dug right under
        // the player; the chunk is not claimed in that case and a later attempt may try again.
        if (entrance.m_123331_(player.m_20183_()) < MINE_ENTRANCE_MIN_PLAYER_DISTANCE_SQR) {
            return;
        }
        // Claiming the entrance chunk here also means a chunk with a surface structure never gets
        // a mine entrance, and the reverse.
        if (!this.placedStructureChunks.add(new ChunkPos(entrance))) {
            return;
        }
        this.placeMineshaftAccess(level, entrance, anchor);
        this.rememberMineEntrance(entrance);
        this.rememberFirstMine(player, entrance, anchor);
    }

    /**
     * Skips an entrance whose squared distance to a known one is below 16, meaning closer than 4
     * blocks, so the radio check does not see near-duplicates.
     */
    private void rememberMineEntrance(BlockPos entrance) {
        for (BlockPos known : this.mineEntrances) {
            if (known.m_123331_(entrance) < 16.0D) {
                return;
            }
        }
        this.mineEntrances.add(entrance);
    }

    /**
     * Stores the first entrance and anchor a player ever gets, in persistent data; later mines
     * never overwrite them.
     */
    private void rememberFirstMine(ServerPlayer player, BlockPos entrance, BlockPos anchor) {
        CompoundTag data = player.getPersistentData();
        // Type 10 is the NBT compound type, so the check only passes over a key that already holds
        // a written position.
        if (!data.m_128425_(FIRST_MINE_ENTRANCE_TAG, 10)) {
            data.m_128365_(FIRST_MINE_ENTRANCE_TAG, this.writePos(entrance));
        }
        if (!data.m_128425_(FIRST_MINE_ANCHOR_TAG, 10)) {
            data.m_128365_(FIRST_MINE_ANCHOR_TAG, this.writePos(anchor));
        }
    }

    /**
     * Stores the position as three int fields X, Y and Z; tickFirstMineRadioSignal reads them back
     * with the same names.
     */
    private CompoundTag writePos(BlockPos pos) {
        CompoundTag posTag = new CompoundTag();
        posTag.m_128405_("X", pos.m_123341_());
        posTag.m_128405_("Y", pos.m_123342_());
        posTag.m_128405_("Z", pos.m_123343_());
        return posTag;
    }

    /**
     * Plays the help signal once per player, and only while a radio is carried. It fires at the
     * first remembered mine entrance, session-wide, that the player comes within 14 blocks of, or
     * otherwise at the player's own first mine entrance from persistent data.
     */
    private void tickFirstMineRadioSignal(ServerLevel level, ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // playMineHelpSignal sets this flag, so after the first signal the method always returns
        // here and the history and first-mine checks below never run again.
        if (!this.hasRadio(player) || data.m_128471_(MINE_HELP_SIGNAL_PLAYED_TAG)) {
            return;
        }

        // The compound getter returns a new empty tag when the key is absent, which is why the
        // updated history is written back with a put below.
        CompoundTag history = data.m_128469_(MINE_SIGNAL_HISTORY_TAG);
        BlockPos playerPos = player.m_20183_();
        // Walks entrances in the order they were remembered and acts on the first one in range
        // that has no history entry for its position key.
        for (BlockPos entrance : this.mineEntrances) {
            if (entrance.m_123331_(playerPos) <= FIRST_MINE_SIGNAL_RADIUS_SQR && !history.m_128471_(this.posKey(entrance))) {
                this.playMineHelpSignal(level, player, data);
                history.m_128379_(this.posKey(entrance), true);
                data.m_128365_(MINE_SIGNAL_HISTORY_TAG, history);
                return;
            }
        }

        // The persisted first-mine entrance still works after a restart, when the in-memory
        // entrance list starts empty again.
        if (!data.m_128471_(FIRST_MINE_SIGNAL_TAG) && data.m_128425_(FIRST_MINE_ENTRANCE_TAG, 10)) {
            CompoundTag posTag = data.m_128469_(FIRST_MINE_ENTRANCE_TAG);
            BlockPos entrance = new BlockPos(posTag.m_128451_("X"), posTag.m_128451_("Y"), posTag.m_128451_("Z"));
            if (entrance.m_123331_(playerPos) <= FIRST_MINE_SIGNAL_RADIUS_SQR) {
                this.playMineHelpSignal(level, player, data);
                data.m_128379_(FIRST_MINE_SIGNAL_TAG, true);
            }
        }
    }

    /**
     * Sets both flags before playing, so either trigger path blocks the other from firing later;
     * the sound plays at the player's position half a block up and is heard by nearby players too.
     */
    private void playMineHelpSignal(ServerLevel level, ServerPlayer player, CompoundTag data) {
        data.m_128379_(MINE_HELP_SIGNAL_PLAYED_TAG, true);
        data.m_128379_(FIRST_MINE_SIGNAL_TAG, true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_(), ModSounds.RADIO_SIGNAL_HELP.get(), SoundSource.VOICE, 1.0F, 1.0F);
    }

    /**
     * Builds a key such as "12,-5,300"; as an NBT key it marks an entrance as already signalled.
     */
    private String posKey(BlockPos pos) {
        return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    /**
     * Checks the main hand, then the off hand, then each stack in the main inventory list; the
     * first radio found returns true.
     */
    private boolean hasRadio(ServerPlayer player) {
        if (player.m_21205_().m_150930_(ModItems.RADIO.get()) || player.m_21206_().m_150930_(ModItems.RADIO.get())) {
            return true;
        }
        // Only this inventory list is scanned beyond the two hands, so a radio elsewhere does not
        // count.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.RADIO.get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs a player's dolls. An active pursuit takes over the whole tick and no new dolls spawn.
     * Otherwise each doll is checked: a damaged one is removed and starts a pursuit, an expired
     * one is removed, and the rest play their speakers; then a new doll is spawned when its time
     * comes.
     */
    private void tickDolls(ServerLevel level, ServerPlayer player) {
        UUID playerId = player.m_20148_();
        long gameTime = level.m_46467_();
        DollPursuitState pursuit = this.dollPursuits.get(playerId);
        // Pursuit continues until something outside this excerpt removes the entry; nothing in
        // this class does.
        if (pursuit != null) {
            this.tickDollPursuit(level, player, pursuit);
            return;
        }

        List<DollState> dolls = this.spawnedDolls.get(playerId);
        if (dolls != null) {
            Iterator<DollState> iterator = dolls.iterator();
            while (iterator.hasNext()) {
                DollState state = iterator.next();
                // Breaking or replacing any doll block or its speaker ends normal doll spawning
                // for this player: the list and timer are dropped and the pursuit begins.
                if (this.isDollDamaged(level, state)) {
                    this.removeDollBlocks(level, state);
                    this.removeDollSpeaker(level, state);
                    iterator.remove();
                    // Only the damaged doll's blocks were removed above; the whole list is dropped
                    // from the map here, together with any other dolls it held.
                    this.spawnedDolls.remove(playerId);
                    this.nextDollTicks.remove(playerId);
                    this.startDollPursuit(level, player);
                    return;
                }
                // removeTick is the spawn tick plus 6000, so a doll stands for 5 minutes unless
                // damaged.
                if (gameTime >= state.removeTick) {
                    this.removeDollBlocks(level, state);
                    this.removeDollSpeaker(level, state);
                    iterator.remove();
                } else {
                    this.tickDollSpeaker(level, player, state);
                }
            }
            if (dolls.isEmpty()) {
                this.spawnedDolls.remove(playerId);
            }
        }

        // The first time a player is seen, the first doll is scheduled 900 to 1800 ticks ahead
        // rather than spawned at once.
        long nextTick = this.nextDollTicks.computeIfAbsent(playerId, id -> gameTime + this.nextDollDelay(level));
        if (gameTime < nextTick) {
            return;
        }
        // A spawn schedules the next one at a fresh random delay; when all 24 tries fail the next
        // try comes 200 ticks (10 s) later.
        if (this.trySpawnDoll(level, player)) {
            this.nextDollTicks.put(playerId, gameTime + this.nextDollDelay(level));
        } else {
            this.nextDollTicks.put(playerId, gameTime + 200L);
        }
    }

    /**
     * Tries up to 24 points behind the player, 45 to 62 blocks away, and spawns a doll with a
     * speaker at the first spot that fits, stays at least 45 blocks away and keeps 50 blocks from
     * the player's other dolls.
     */
    private boolean trySpawnDoll(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal component, so a vector built
        // from the rotation stands in to keep the angle defined.
        if (horizontalLook.m_82556_() < 0.001D) {
            horizontalLook = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        horizontalLook = horizontalLook.m_82541_();
        // atan2(z, x) matches the cos for x and sin for z used below, so baseAngle points the way
        // the player faces on the ground plane.
        double baseAngle = Math.atan2(horizontalLook.f_82481_, horizontalLook.f_82479_);

        for (int attempt = 0; attempt < 24; attempt++) {
            // Adding π turns the angle behind the player, and the random term spreads it by up to
            // ±0.95 rad, about ±54°.
            double angle = baseAngle + Math.PI + (level.f_46441_.m_188500_() - 0.5D) * 1.9D;
            int distance = DOLL_MIN_DISTANCE + level.f_46441_.m_188503_(DOLL_MAX_DISTANCE - DOLL_MIN_DISTANCE + 1);
            int x = player.m_20183_().m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.m_20183_().m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            BlockPos pos = this.findDollSpawnPos(level, x, z);
            // The vertical search in findDollSpawnPos can change y, so the squared distance is
            // checked again in 3D against 45² = 2025.
            if (pos == null || pos.m_123331_(player.m_20183_()) < DOLL_MIN_DISTANCE * DOLL_MIN_DISTANCE) {
                continue;
            }
            // Spacing is measured only from each doll's base block, the first entry of its block
            // list.
            if (this.isTooCloseToOtherDoll(pos, this.spawnedDolls.get(player.m_20148_()))) {
                continue;
            }
            this.spawnDoll(level, player, pos);
            return true;
        }
        return false;
    }

    /**
     * Returns false for a player with no doll list; a doll with an empty block list is never too
     * close.
     */
    private boolean isTooCloseToOtherDoll(BlockPos pos, @Nullable List<DollState> dolls) {
        if (dolls == null) {
            return false;
        }
        for (DollState doll : dolls) {
            if (!doll.dollBlocks.isEmpty() && doll.dollBlocks.get(0).m_123331_(pos) < DOLL_MIN_SPACING_SQR) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first pursuit doll is due one second (20 ticks) after the trigger; the state starts
     * non-aggressive and not shaming.
     */
    private void startDollPursuit(ServerLevel level, ServerPlayer player) {
        DollPursuitState state = new DollPursuitState(level.m_46467_() + 20L);
        this.dollPursuits.put(player.m_20148_(), state);
        No_one_here.LOGGER.info("Structure doll pursuit started for {}", player.m_36316_().getName());
    }

    /**
     * With an active doll it hands a damaged doll to the damage handler, plays the aggressive
     * sound, and removes the doll once the player is more than 34 blocks from it, scheduling the
     * next appearance. Without one it spawns a doll when the time comes.
     */
    private void tickDollPursuit(ServerLevel level, ServerPlayer player, DollPursuitState state) {
        long gameTime = level.m_46467_();
        if (state.activeDoll != null) {
            if (this.isDollDamaged(level, state.activeDoll)) {
                this.tickDamagedPursuitDoll(level, player, state);
                return;
            }
            if (state.aggressive) {
                this.tickAggressiveDollSound(level, state);
            }
            // Removing the doll here is what lets the next appearance happen; while the player
            // stays within 34 blocks the same doll stays in place.
            if (player.m_20183_().m_123331_(state.activeDoll.anchor()) > DOLL_PURSUIT_VISIBLE_DISTANCE_SQR) {
                this.removeDollBlocks(level, state.activeDoll);
                state.activeDoll = null;
                state.nextAppearTick = gameTime + this.nextPursuitDelay(level, state.aggressive);
            }
            return;
        }

        // nextAppearTick is reset even after a spawn, but it is not read again while the doll
        // stays active; the removal branch above resets it before use.
        if (gameTime >= state.nextAppearTick) {
            state.activeDoll = this.spawnPursuitDoll(level, player, state.aggressive);
            if (state.activeDoll != null && state.aggressive) {
                state.aggressiveAppearances++;
                state.nextWoodSoundTick = gameTime + this.nextAggressiveWoodDelay(level);
            }
            state.nextAppearTick = gameTime + this.nextPursuitDelay(level, state.aggressive);
        }
    }

    /**
     * An aggressive doll that is hit is removed and reappears 40 to 100 ticks later. A
     * non-aggressive one starts a 200-tick shaming phase of alternating action-bar messages, after
     * which the pursuit turns aggressive. The damaged doll stays active throughout, so this runs
     * every tick of the phase.
     */
    private void tickDamagedPursuitDoll(ServerLevel level, ServerPlayer player, DollPursuitState state) {
        long gameTime = level.m_46467_();
        // Aggressive dolls are never shamed; the removed doll is simply replaced later by
        // tickDollPursuit.
        if (state.aggressive) {
            if (state.activeDoll != null) {
                this.removeDollBlocks(level, state.activeDoll);
                state.activeDoll = null;
            }
            state.nextAppearTick = gameTime + this.nextPursuitDelay(level, true);
            return;
        }

        // Entering the phase records its start and sends the first message on this same tick with
        // a 40-tick gap to the next.
        if (!state.shaming) {
            state.shaming = true;
            state.shameStartTick = gameTime;
            state.nextShameMessageTick = gameTime;
            state.nextShameDelay = 40L;
        }

        // The two message keys alternate, starting with shame_0; the action-bar flag shows them
        // above the hotbar rather than in chat.
        if (gameTime >= state.nextShameMessageTick) {
            String key = state.shameVariant
                ? "message.no_one_here.doll.shame_1"
                : "message.no_one_here.doll.shame_0";
            player.m_5661_(Component.m_237115_(key), true);
            state.shameVariant = !state.shameVariant;
            state.nextShameMessageTick = gameTime + state.nextShameDelay;
            // Each gap is 72% of the last, floored to a whole tick with a minimum of 6: 40, 28,
            // 20, 14, 10, 7, then 6 from there on. Messages thus land at 0, 40, 68, 88, 102, 112,
            // 119, 125 and so on until tick 200.
            state.nextShameDelay = Math.max(6L, (long) (state.nextShameDelay * 0.72D));
        }

        // After 200 ticks the shamed doll is removed and the pursuit turns aggressive with its
        // appearance count reset, the next doll due in 20 ticks.
        if (gameTime - state.shameStartTick >= DOLL_SHAME_DURATION) {
            this.callRandomWallpaperOnce(state);
            if (state.activeDoll != null) {
                this.removeDollBlocks(level, state.activeDoll);
                state.activeDoll = null;
            }
            state.aggressive = true;
            state.shaming = false;
            state.aggressiveAppearances = 0;
            state.nextAppearTick = gameTime + 20L;
        }
    }

    /**
     * Plays only while an aggressive doll is standing, at the doll's base block, then schedules
     * the next play 80 to 180 ticks later.
     */
    private void tickAggressiveDollSound(ServerLevel level, DollPursuitState state) {
        if (state.activeDoll == null || level.m_46467_() < state.nextWoodSoundTick) {
            return;
        }
        // Pitch is 0.55 plus a random value in [0, 0.25), so it ranges from 0.55 up to just under
        // 0.8.
        level.m_5594_(null, state.activeDoll.anchor(), SoundEvents.f_12630_, SoundSource.BLOCKS, 1.6F, 0.55F + level.f_46441_.m_188501_() * 0.25F);
        state.nextWoodSoundTick = level.m_46467_() + this.nextAggressiveWoodDelay(level);
    }

    /**
     * Places a pursuit doll on the ground near the player and returns its state, or null after 24
     * failed tries. Non-aggressive dolls stand 14 to 28 blocks away, aggressive ones closer with
     * each appearance. Pursuit dolls have no speaker, never expire, and skip the distance checks
     * of normal dolls.
     */
    @Nullable
    private DollState spawnPursuitDoll(ServerLevel level, ServerPlayer player, boolean aggressive) {
        Vec3 look = player.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontalLook.m_82556_() < 0.001D) {
            horizontalLook = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        horizontalLook = horizontalLook.m_82541_();
        double baseAngle = Math.atan2(horizontalLook.f_82481_, horizontalLook.f_82479_);
        // In third person the angle is first shifted by π ± 1.35 rad; with the π added in the loop
        // the total is a full turn plus the shift, so the doll stands about 77° to one side of the
        // view direction instead of behind.
        if (ClientPerspectivePacket.isThirdPerson(player)) {
            baseAngle += Math.PI + (level.f_46441_.m_188499_() ? 1.35D : -1.35D);
        }
        DollPursuitState pursuit = this.dollPursuits.get(player.m_20148_());
        // step reads the appearance count before tickDollPursuit increments it, capped at 6. Step
        // 0 gives 10..18 blocks, step 3 gives 7..15, and step 6 gives 4..12.
        int step = pursuit == null ? 0 : Math.min(6, pursuit.aggressiveAppearances);
        int min = aggressive ? Math.max(3, 10 - step) : 14;
        int max = aggressive ? Math.max(min + 2, 18 - step) : 28;

        for (int attempt = 0; attempt < 24; attempt++) {
            // Without the third-person shift this points behind the player, spread by ±0.4 rad
            // when aggressive and ±0.65 rad otherwise.
            double angle = baseAngle + Math.PI + (level.f_46441_.m_188500_() - 0.5D) * (aggressive ? 0.8D : 1.3D);
            int distance = min + level.f_46441_.m_188503_(max - min + 1);
            int x = player.m_20183_().m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.m_20183_().m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            BlockPos pos = this.findDollSpawnPos(level, x, z);
            if (pos == null) {
                continue;
            }
            List<BlockPos> blocks = this.placeBlockDoll(level, pos, this.directionToPlayer(pos, player.m_20183_()));
            No_one_here.LOGGER.info("Structure pursuit doll appeared for {} at [{} {} {}], aggressive={}",
                player.m_36316_().getName(),
                pos.m_123341_(),
                pos.m_123342_(),
                pos.m_123343_(),
                aggressive);
            // Long.MAX_VALUE keeps the removeTick test from ever firing, and a null speaker makes
            // isDollDamaged check only the blocks.
            return new DollState(blocks, null, Long.MAX_VALUE, 0L);
        }
        return null;
    }

    /**
     * Aggressive delays are 40 to 100 ticks inclusive; otherwise 100 to 200, since nextInt's bound
     * is exclusive and the +1 makes both limits reachable.
     */
    private long nextPursuitDelay(ServerLevel level, boolean aggressive) {
        if (aggressive) {
            return 40L + level.f_46441_.m_188503_(61);
        }
        return DOLL_PURSUIT_REAPPEAR_MIN + level.f_46441_.m_188503_((int) (DOLL_PURSUIT_REAPPEAR_MAX - DOLL_PURSUIT_REAPPEAR_MIN + 1L));
    }

    /**
     * Gives 80 to 180 ticks inclusive between aggressive sounds.
     */
    private long nextAggressiveWoodDelay(ServerLevel level) {
        return DOLL_AGGRESSIVE_WOOD_SOUND_MIN + level.f_46441_.m_188503_((int) (DOLL_AGGRESSIVE_WOOD_SOUND_MAX - DOLL_AGGRESSIVE_WOOD_SOUND_MIN + 1L));
    }

    /**
     * Runs RandomWallpaper.main at most once per pursuit state on a separate daemon thread, so the
     * server tick does not wait for it and the thread does not hold the process open at shutdown.
     */
    private void callRandomWallpaperOnce(DollPursuitState state) {
        if (state.wallpaperCalled) {
            return;
        }
        state.wallpaperCalled = true;
        Thread thread = new Thread(() -> RandomWallpaper.main(new String[0]), "NoOneHere-RandomWallpaper");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Loads the column's chunk, reads the heightmap surface and scans from 2 above it down to 10
     * below, returning the highest spot where a doll fits, or null.
     */
    @Nullable
    private BlockPos findDollSpawnPos(ServerLevel level, int x, int z) {
        level.m_6325_(x >> 4, z >> 4);
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = 2; dy >= -10; dy--) {
            pos.m_122178_(x, surfaceY + dy, z);
            if (this.isBlockDollSpawnSpace(level, pos)) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * Builds the doll facing the player, tries to add a speaker two blocks to one side, and
     * records both with a 5-minute lifetime and a first speaker sound 100 to 200 ticks away.
     */
    private void spawnDoll(ServerLevel level, ServerPlayer player, BlockPos pos) {
        List<BlockPos> dollBlocks = this.placeBlockDoll(level, pos, this.directionToPlayer(pos, player.m_20183_()));
        BlockPos speakerPos = this.placeDollSpeaker(level, pos);
        // The list is created on first use; tickDolls drops it again once it is empty.
        this.spawnedDolls.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(new DollState(dollBlocks, speakerPos, level.m_46467_() + DOLL_LIFETIME_TICKS, level.m_46467_() + this.nextDollSpeakerDelay(level)));
        No_one_here.LOGGER.info("Spawned Structure doll for {} at [{} {} {}], speaker={}",
            player.m_36316_().getName(),
            pos.m_123341_(),
            pos.m_123342_(),
            pos.m_123343_(),
            speakerPos == null ? "none" : "[" + speakerPos.m_123341_() + " " + speakerPos.m_123342_() + " " + speakerPos.m_123343_() + "]");
    }

    /**
     * The floor below must be non-empty and have a collision shape, and the five cells
     * placeBlockDoll fills must all pass the emptiness test, so a doll never overwrites terrain.
     */
    private boolean isBlockDollSpawnSpace(ServerLevel level, BlockPos pos) {
        BlockState floor = level.m_8055_(pos.m_7495_());
        return !floor.m_60795_()
            && !floor.m_60812_(level, pos.m_7495_()).m_83281_()
            && level.m_8055_(pos).m_60795_()
            && level.m_8055_(pos.m_7494_()).m_60795_()
            && level.m_8055_(pos.m_6630_(2)).m_60795_()
            && level.m_8055_(pos.m_7494_().m_122029_()).m_60795_()
            && level.m_8055_(pos.m_7494_().m_122024_()).m_60795_();
    }

    /**
     * Fills five cells: a base, a middle block above it, a head two up turned toward the player,
     * and two side blocks beside the middle. The base is added first, so it is entry 0, which
     * anchor() and the spacing check rely on.
     */
    private List<BlockPos> placeBlockDoll(ServerLevel level, BlockPos pos, Direction facing) {
        List<BlockPos> blocks = new ArrayList<>();
        this.placeDollBlock(level, blocks, pos, Blocks.f_50132_.m_49966_());
        this.placeDollBlock(level, blocks, pos.m_7494_(), Blocks.f_50010_.m_49966_());
        this.placeDollBlock(level, blocks, pos.m_6630_(2), Blocks.f_50143_.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, facing));
        this.placeDollBlock(level, blocks, pos.m_7494_().m_122029_(), Blocks.f_50132_.m_49966_());
        this.placeDollBlock(level, blocks, pos.m_7494_().m_122024_(), Blocks.f_50132_.m_49966_());
        return blocks;
    }

    /**
     * Picks the axis with the larger difference; ties and a zero difference go to the z axis. dx
     * 5, dz −3 gives EAST, and dx 3, dz 3 gives SOUTH.
     */
    private Direction directionToPlayer(BlockPos from, BlockPos playerPos) {
        int dx = playerPos.m_123341_() - from.m_123341_();
        int dz = playerPos.m_123343_() - from.m_123343_();
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? Direction.EAST : Direction.WEST;
        }
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Flag 2 sends the change to clients without the neighbour update of flag 3.
     */
    private void placeDollBlock(ServerLevel level, List<BlockPos> blocks, BlockPos pos, BlockState state) {
        level.m_7731_(pos, state, 2);
        blocks.add(pos.m_7949_());
    }

    /**
     * Puts the speaker block two blocks from the doll's base on the first side, from a random
     * start, that passes canPlaceDollSpeaker, and returns its position; null if no side fits.
     */
    @Nullable
    private BlockPos placeDollSpeaker(ServerLevel level, BlockPos dollPos) {
        int offset = level.f_46441_.m_188503_(HORIZONTAL_DIRECTIONS.length);
        for (int attempt = 0; attempt < HORIZONTAL_DIRECTIONS.length; attempt++) {
            Direction direction = HORIZONTAL_DIRECTIONS[(attempt + offset) % HORIZONTAL_DIRECTIONS.length];
            BlockPos pos = dollPos.m_5484_(direction, 2);
            if (this.canPlaceDollSpeaker(level, pos)) {
                level.m_7731_(pos, No_one_here.DOLL_SPEAKER.get().m_49966_(), 2);
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * The speaker spot must pass the emptiness test and rest on a block that is non-empty and has
     * a collision shape.
     */
    private boolean canPlaceDollSpeaker(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60795_()
            && !level.m_8055_(pos.m_7495_()).m_60795_()
            && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_();
    }

    /**
     * Does nothing if the speaker was never placed or is gone. Otherwise, once the player is
     * within 20 blocks and the delay has passed, it plays a random sound from the list and
     * schedules the next one 100 to 200 ticks later.
     */
    private void tickDollSpeaker(ServerLevel level, ServerPlayer player, DollState state) {
        if (state.speakerPos == null || !level.m_8055_(state.speakerPos).m_60713_(No_one_here.DOLL_SPEAKER.get())) {
            return;
        }
        if (player.m_20183_().m_123331_(state.speakerPos) > DOLL_SPEAKER_RANGE_SQR || level.m_46467_() < state.nextSpeakerSoundTick) {
            return;
        }
        SoundEvent sound = DOLL_SPEAKER_SOUNDS[level.f_46441_.m_188503_(DOLL_SPEAKER_SOUNDS.length)];
        // Volume 3.0 makes the sound carry further than volume 1; pitch ranges from 0.75 to just
        // under 1.2.
        level.m_5594_(null, state.speakerPos, sound, SoundSource.BLOCKS, 3.0F, 0.75F + level.f_46441_.m_188501_() * 0.45F);
        state.nextSpeakerSoundTick = level.m_46467_() + this.nextDollSpeakerDelay(level);
    }

    /**
     * Only removes the block if it is still the speaker, so a block the player put there instead
     * is left alone.
     */
    private void removeDollSpeaker(ServerLevel level, DollState state) {
        if (state.speakerPos != null && level.m_8055_(state.speakerPos).m_60713_(No_one_here.DOLL_SPEAKER.get())) {
            level.m_7471_(state.speakerPos, false);
        }
    }

    /**
     * True while at least one recorded cell still holds any of the three doll block types.
     */
    private boolean isDollStillPresent(ServerLevel level, DollState state) {
        for (BlockPos pos : state.dollBlocks) {
            if (this.isDollBlock(level.m_8055_(pos))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any recorded cell without a doll block type counts as damage, as does a missing speaker. The
     * test is by type, so swapping two doll blocks' places would not count.
     */
    private boolean isDollDamaged(ServerLevel level, DollState state) {
        for (BlockPos pos : state.dollBlocks) {
            if (!this.isDollBlock(level.m_8055_(pos))) {
                return true;
            }
        }
        return state.speakerPos != null && !level.m_8055_(state.speakerPos).m_60713_(No_one_here.DOLL_SPEAKER.get());
    }

    /**
     * Removes only cells that still hold a doll block type, so blocks the player put in their
     * place stay.
     */
    private void removeDollBlocks(ServerLevel level, DollState state) {
        for (BlockPos pos : state.dollBlocks) {
            if (this.isDollBlock(level.m_8055_(pos))) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * The same three block types placeBlockDoll uses.
     */
    private boolean isDollBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50132_) || state.m_60713_(Blocks.f_50010_) || state.m_60713_(Blocks.f_50143_);
    }

    /**
     * 900 to 1800 ticks inclusive.
     */
    private long nextDollDelay(ServerLevel level) {
        return DOLL_MIN_INTERVAL + level.f_46441_.m_188503_((int) (DOLL_MAX_INTERVAL - DOLL_MIN_INTERVAL + 1L));
    }

    private long nextDollSpeakerDelay(ServerLevel level) {
        return DOLL_SPEAKER_MIN_INTERVAL + level.f_46441_.m_188503_((int) (DOLL_SPEAKER_MAX_INTERVAL - DOLL_SPEAKER_MIN_INTERVAL + 1L));
    }

    /**
     * Once per player per session, fells a tree near them one log per second. While felling is
     * under way nothing else runs; otherwise, once per 20 player ticks, a 1-in-8 roll starts a
     * search for a log within 6 blocks that has leaves nearby.
     */
    private void tickTreeScreamer(ServerLevel level, ServerPlayer player) {
        UUID playerId = player.m_20148_();
        TreeBreakState active = this.treeBreakStates.get(playerId);
        if (active != null) {
            // The first log falls on the tick after the state is created, because nextBreakTick
            // starts at that tick's game time.
            if (level.m_46467_() >= active.nextBreakTick) {
                this.breakNextTreeLog(level, playerId, active);
            }
            return;
        }

        // The used check comes first, so after one tree the method does no more searching for this
        // player; each start roll has a 1/8 chance.
        if (this.treeScreamerUsed.contains(playerId) || player.f_19797_ % 20 != 0 || level.f_46441_.m_188503_(8) != 0) {
            return;
        }
        BlockPos treeLog = this.findTreeLogNear(level, player.m_20183_(), 6);
        if (treeLog == null) {
            return;
        }
        List<BlockPos> logs = this.collectTreeLogs(level, treeLog);
        if (logs.isEmpty()) {
            return;
        }
        // The player is marked as used only once a non-empty log list exists, so failed searches
        // can retry later.
        this.treeScreamerUsed.add(playerId);
        this.treeBreakStates.put(playerId, new TreeBreakState(logs, level.m_46467_()));
        No_one_here.LOGGER.info("Started Structure tree screamer for {} at [{} {} {}], logs={}",
            player.m_36316_().getName(),
            treeLog.m_123341_(),
            treeLog.m_123342_(),
            treeLog.m_123343_(),
            logs.size());
    }

    /**
     * Takes positions from the front of the highest-first list, skips ones that are no longer
     * logs, breaks the first real log with drops and waits 20 ticks; when the list runs out the
     * player's state is removed.
     */
    private void breakNextTreeLog(ServerLevel level, UUID playerId, TreeBreakState state) {
        while (!state.logs.isEmpty()) {
            BlockPos pos = state.logs.remove(0);
            if (!level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                continue;
            }
            level.m_46961_(pos, true);
            state.nextBreakTick = level.m_46467_() + 20L;
            return;
        }
        this.treeBreakStates.remove(playerId);
    }

    /**
     * Scans layers from 2 below to 5 above the player, and within each layer the disk of radius 6
     * (dx² + dz² ≤ 36), returning the first log-tagged block that has leaves near it. Lower layers
     * are searched first.
     */
    @Nullable
    private BlockPos findTreeLogNear(ServerLevel level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = center.m_123342_() - 2; y <= center.m_123342_() + 5; y++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz > radius * radius) {
                        continue;
                    }
                    pos.m_122178_(center.m_123341_() + dx, y, center.m_123343_() + dz);
                    if (!level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                        continue;
                    }
                    // The leaf check keeps bare log blocks, such as placed building logs, from
                    // being taken as trees.
                    if (this.hasLeavesNear(level, pos, 4)) {
                        return pos.m_7949_();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches a box 9 wide on x and z and from the log's level to 6 above it for any block in the
     * leaves tag; the first hit returns true.
     */
    private boolean hasLeavesNear(ServerLevel level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = 0; dy <= radius + 2; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (level.m_8055_(pos).m_204336_(BlockTags.f_13035_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Breadth-first flood fill over the six face neighbours, collecting at most 64 log-tagged
     * blocks within 12 blocks of the start. Non-log neighbours are queued but skipped when
     * dequeued, so the fill does not jump gaps.
     */
    private List<BlockPos> collectTreeLogs(ServerLevel level, BlockPos start) {
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> visited = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        visited.add(start);
        // The cap is checked each round, so the result never exceeds 64 entries.
        while (!queue.isEmpty() && result.size() < 64) {
            BlockPos current = queue.remove();
            if (!level.m_8055_(current).m_204336_(BlockTags.f_13106_)) {
                continue;
            }
            result.add(current);
            for (Direction direction : Direction.values()) {
                BlockPos next = current.m_121945_(direction);
                // visited.add runs first, so a position outside the 12-block radius is still
                // marked and never queued again.
                if (visited.add(next) && next.m_123331_(start) <= 12 * 12) {
                    queue.add(next);
                }
            }
        }
        // Highest logs first, so the tree is taken down from the top
        result.sort((first, second) -> Integer.compare(second.m_123342_(), first.m_123342_()));
        return result;
    }

    /**
     * Asks the level for the nearest structure in the mineshaft tag within the search radius
     * constant; a null result means none.
     */
    @Nullable
    private BlockPos locateNearestMineshaft(ServerLevel level, BlockPos origin) {
        return level.m_215011_(StructureTags.f_215890_, origin, MINE_SEARCH_RADIUS, false);
    }

    /**
     * Loads the 7×7 chunks around the located point, covering the ±48-block anchor scan below.
     */
    private void loadMineshaftArea(ServerLevel level, BlockPos center) {
        int chunkX = center.m_123341_() >> 4;
        int chunkZ = center.m_123343_() >> 4;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                level.m_6325_(chunkX + dx, chunkZ + dz);
            }
        }
    }

    /**
     * Scans every layer from y 8 up to 6 below the terrain height, across a 97×97 area around the
     * located point, for the nearest block in isMineshaftBlock's set by horizontal distance.
     * Height is ignored, and on a tie the lower block wins because only a strictly smaller
     * distance replaces it. With no match it falls back to y 32 at the located x and z.
     */
    private BlockPos findMineshaftAnchor(ServerLevel level, BlockPos located) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int bestDistance = Integer.MAX_VALUE;
        BlockPos best = null;
        // With terrain height 70 this covers layers 8 to 64, which is 57 × 9409 block reads per
        // call.
        for (int y = 8; y <= StructureTerrainFeature.terrainHeight(located.m_123341_(), located.m_123343_()) - 6; y++) {
            for (int dx = -48; dx <= 48; dx++) {
                for (int dz = -48; dz <= 48; dz++) {
                    pos.m_122178_(located.m_123341_() + dx, y, located.m_123343_() + dz);
                    if (!this.isMineshaftBlock(level.m_8055_(pos))) {
                        continue;
                    }
                    int distance = dx * dx + dz * dz;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = pos.m_7949_();
                    }
                }
            }
        }
        return best != null ? best : new BlockPos(located.m_123341_(), 32, located.m_123343_());
    }

    /**
     * The set of block types that counts as part of a mineshaft for the anchor search.
     */
    private boolean isMineshaftBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50156_)
            || state.m_60713_(Blocks.f_50033_)
            || state.m_60713_(Blocks.f_50705_)
            || state.m_60713_(Blocks.f_50132_)
            || state.m_60713_(Blocks.f_50087_);
    }

    /**
     * Digs a 3 × 3 shaft from one above the entrance down to bottomY: cobble walls with a
     * north-facing ladder in the centre column. Over the bottom three layers only the south wall
     * behind the ladder stays, so the shaft opens sideways. bottomY stays at least 3 above the world bottom
     * and 1 above the anchor.
     */
    private void placeMineshaftAccess(ServerLevel level, BlockPos entrance, BlockPos anchor) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState cobble = Blocks.f_50652_.m_49966_();
        BlockState ladder = Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.NORTH);
        // With the world bottom at −64 and an anchor at y 20, bottomY is max(−61, 21) = 21, so the
        // shaft runs from one above the entrance down to y 21 and leaves the anchor's own level
        // untouched.
        int bottomY = Math.max(level.m_141937_() + 3, anchor.m_123342_() + 1);
        for (int y = entrance.m_123342_() + 1; y >= bottomY; y--) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    pos.m_122178_(entrance.m_123341_() + dx, y, entrance.m_123343_() + dz);
                    // Border cells get the wall block; in the bottom three layers only the dz=1
                    // border row stays, so y from bottomY to bottomY+2 opens toward the other
                    // three sides.
                    if ((Math.abs(dx) == 1 || Math.abs(dz) == 1) && (y > bottomY + 2 || dz == 1)) {
                        level.m_7731_(pos, cobble, 2);
                    } else {
                        level.m_7731_(pos, air, 2);
                    }
                }
            }
            // The centre cell was just set to air by the loop and is now overwritten with the
            // ladder, so the ladder runs the full height of the shaft.
            pos.m_122178_(entrance.m_123341_(), y, entrance.m_123343_());
            level.m_7731_(pos, ladder, 2);
        }
        // The tunnel starts at the shaft's bottom level, not the anchor's, and runs at that y to
        // the anchor's x and z.
        this.carveAccessLine(level, new BlockPos(entrance.m_123341_(), bottomY, entrance.m_123343_()), anchor);
    }

    /**
     * Walks one block at a time along x first, then along z, at the starting y, carving a cell
     * after each step. From (0, 0) to (3, −2) the cells are (1,0), (2,0), (3,0), (3,−1), (3,−2);
     * the starting cell is not carved, which the shaft bottom already covers.
     */
    private void carveAccessLine(ServerLevel level, BlockPos from, BlockPos to) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x = from.m_123341_();
        int z = from.m_123343_();
        while (x != to.m_123341_()) {
            x += Integer.compare(to.m_123341_(), x);
            this.carveTunnelCell(level, pos, x, from.m_123342_(), z);
        }
        while (z != to.m_123343_()) {
            z += Integer.compare(to.m_123343_(), z);
            this.carveTunnelCell(level, pos, x, from.m_123342_(), z);
        }
    }

    /**
     * Clears three blocks of headroom from y upward, then puts a floor block under the cell when
     * the block below is empty or has no collision shape, so the tunnel has a walkable floor.
     */
    private void carveTunnelCell(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        for (int dy = 0; dy <= 2; dy++) {
            pos.m_122178_(x, y + dy, z);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        pos.m_122178_(x, y - 1, z);
        if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
            level.m_7731_(pos, Blocks.f_50652_.m_49966_(), 2);
        }
    }

    /**
     * Levels the footprint plus 10 blocks on every side: each column is filled from y 1 up to two
     * below the origin with one block, given another block one below the origin, and cleared of
     * any non-empty block from the origin's level up to y 96. With origin y 65 the fill covers
     * 1..63 and the surface is 64.
     */
    private void smoothArea(ServerLevel level, BlockPos origin, Vec3i size) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int targetY = origin.m_123342_() - 1;
        for (int x = origin.m_123341_() - 10; x <= origin.m_123341_() + size.m_123341_() + 10; x++) {
            for (int z = origin.m_123343_() - 10; z <= origin.m_123343_() + size.m_123343_() + 10; z++) {
                // The fill starts at y 1, so blocks at y 0 and below keep what was there.
                for (int y = 1; y < targetY; y++) {
                    pos.m_122178_(x, y, z);
                    level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 2);
                }
                pos.m_122178_(x, targetY, z);
                level.m_7731_(pos, Blocks.f_50440_.m_49966_(), 2);
                // Only non-empty blocks are rewritten, so empty cells do not cost a block update.
                for (int y = targetY + 1; y <= CLEAR_TOP_Y; y++) {
                    pos.m_122178_(x, y, z);
                    if (!level.m_8055_(pos).m_60795_()) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    /**
     * Places the template with its rotation, no mirror and the kind's entity setting, through the
     * ignore processor plus, for damaged kinds, a position-seeded damage processor. Chests are
     * then filled. Villages also get stone replacement, a foundation, and an entry in the village
     * and chest maps. Returns the centre of the footprint, or null when the template refuses
     * placement.
     */
    @Nullable
    private BlockPos placeTemplate(ServerLevel level, StructureTemplate template, StructureKind kind, BlockPos placePos, Rotation rotation) {
        StructurePlaceSettings settings = new StructurePlaceSettings()
            .m_74377_(Mirror.NONE)
            .m_74379_(rotation)
            .m_74392_(kind.ignoreEntities)
            .m_74383_(BlockIgnoreProcessor.f_74048_);
        // The processor seed combines the world seed with the packed origin, so a damaged
        // structure's look repeats for the same seed and place.
        if (kind.damaged) {
            settings.m_74383_(new DamagedSurfaceStructureProcessor(level.m_7328_() ^ placePos.m_121878_()));
        }
        // Placement uses flag 2 and the level's shared random source, and passes placePos as both
        // position and pivot.
        if (!template.m_230328_(level, placePos, placePos, settings, level.f_46441_, 2)) {
            return null;
        }

        // The size is read again with the same rotation, matching the footprint used for chunk
        // loading.
        Vec3i size = template.m_163808_(rotation);
        this.populateStructureChests(level, placePos, size);

        // Villages are recorded only after a successful placement, so failed ones never become
        // starter or screamer villages.
        if (kind == StructureKind.VILLAGE) {
            this.replaceVillageStone(level, placePos, size);
            this.extendVillageFoundationDown(level, placePos, size);
            // The +2 undoes the two-block lowering in tryPlaceDistantStructure, so the recorded
            // centre sits one above the terrain height at that point.
            BlockPos center = placePos.m_7918_(size.m_123341_() / 2, 2, size.m_123343_() / 2);
            this.villageCenters.add(center);
            BlockPos chest = this.chooseStructureChest(level, placePos, size);
            if (chest != null) {
                this.villageChests.put(center, chest);
            }
            return center;
        }

        // Other kinds report the centre at the origin's y, which only logging uses.
        return placePos.m_7918_(size.m_123341_() / 2, 0, size.m_123343_() / 2);
    }

    /**
     * Builds a 9×9×5 shell at the origin from random blocks: a full floor, walls and ceiling each
     * skipping about 22% of their cells, leaving the inside as it was. A spawner goes in the
     * centre, one chest always and a second on a coin flip. Returns the spawner's position.
     */
    private BlockPos placeDamagedMonsterRoom(ServerLevel level, BlockPos origin) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                for (int y = 0; y < 5; y++) {
                    boolean floor = y == 0;
                    boolean ceiling = y == 4;
                    boolean wall = x == 0 || x == 8 || z == 0 || z == 8;
                    // Inside cells are skipped, and non-floor cells are skipped with probability
                    // 0.22, so the floor has no gaps.
                    if ((!floor && !ceiling && !wall) || (!floor && level.f_46441_.m_188501_() < 0.22F)) {
                        continue;
                    }
                    pos.m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z);
                    // Each block is one type with probability 0.48, the wall block otherwise, and
                    // then 8% of all blocks become a third type.
                    BlockState state = level.f_46441_.m_188501_() < 0.48F
                        ? Blocks.f_50079_.m_49966_()
                        : Blocks.f_50652_.m_49966_();
                    if (level.f_46441_.m_188501_() < 0.08F) {
                        state = Blocks.f_49994_.m_49966_();
                    }
                    level.m_7731_(pos, state, 2);
                }
            }
        }

        // The spawner uses flag 3, so neighbours are updated, and its entity is read back at once
        // to set the type.
        BlockPos spawnerPos = origin.m_7918_(4, 1, 4);
        level.m_7731_(spawnerPos, Blocks.f_50085_.m_49966_(), 3);
        // Each of the three entity types is picked with probability 1/3, and the spawner is marked
        // changed so the choice is saved.
        if (level.m_7702_(spawnerPos) instanceof SpawnerBlockEntity spawner) {
            EntityType<?> type = switch (level.f_46441_.m_188503_(3)) {
                case 0 -> EntityType.f_20501_;
                case 1 -> EntityType.f_20524_;
                default -> EntityType.f_20479_;
            };
            spawner.m_59801_().m_45462_(type);
            spawner.m_6596_();
        }

        // The second chest is only placed on a coin flip; both chest spots are one above the
        // floor, at (2,1,2) and (6,1,6).
        if (level.f_46441_.m_188499_()) {
            this.placeDungeonChest(level, origin.m_7918_(2, 1, 2), Direction.SOUTH);
        }
        this.placeDungeonChest(level, origin.m_7918_(6, 1, 6), Direction.NORTH);
        // Same position as spawnerPos, at the room's centre one above the floor.
        return origin.m_7918_(4, 1, 4);
    }

    /**
     * Places a chest facing the given way only where the spot has no collision shape, since the
     * room's inside keeps whatever terrain was there, then assigns the dungeon loot table to it.
     */
    private void placeDungeonChest(ServerLevel level, BlockPos pos, Direction facing) {
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
            return;
        }
        level.m_7731_(pos, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, facing), 3);
        if (level.m_7702_(pos) instanceof ChestBlockEntity chest) {
            // The loot seed is the world seed XOR the packed chest position, so the same spot
            // always rolls the same contents.
            chest.m_59626_(new ResourceLocation("minecraft", "chests/simple_dungeon"), level.m_7328_() ^ pos.m_121878_());
            chest.m_6596_();
        }
    }

    /**
     * Replaces every block of one type within the village footprint with another type; all other
     * blocks are untouched.
     */
    private void replaceVillageStone(ServerLevel level, BlockPos origin, Vec3i size) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = origin.m_123341_(); x < origin.m_123341_() + size.m_123341_(); x++) {
            for (int y = origin.m_123342_(); y < origin.m_123342_() + size.m_123342_(); y++) {
                for (int z = origin.m_123343_(); z < origin.m_123343_() + size.m_123343_(); z++) {
                    pos.m_122178_(x, y, z);
                    if (level.m_8055_(pos).m_60713_(Blocks.f_50069_)) {
                        level.m_7731_(pos, Blocks.f_49994_.m_49966_(), 2);
                    }
                }
            }
        }
    }

    /**
     * For each footprint column whose bottom layer holds a block that is non-empty, not of the
     * excluded type and has a collision shape, fills downward with the foundation block. This
     * closes gaps under a village set onto uneven ground.
     */
    private void extendVillageFoundationDown(ServerLevel level, BlockPos origin, Vec3i size) {
        BlockPos.MutableBlockPos basePos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos fillPos = new BlockPos.MutableBlockPos();
        BlockState foundation = Blocks.f_50652_.m_49966_();
        int minY = level.m_141937_();

        for (int x = origin.m_123341_(); x < origin.m_123341_() + size.m_123341_(); x++) {
            for (int z = origin.m_123343_(); z < origin.m_123343_() + size.m_123343_(); z++) {
                basePos.m_122178_(x, origin.m_123342_(), z);
                BlockState base = level.m_8055_(basePos);
                // Empty, excluded or shapeless bottom blocks are skipped, so the fill only starts
                // under solid parts of the template.
                if (base.m_60795_() || base.m_60713_(Blocks.f_50454_) || base.m_60812_(level, basePos).m_83281_()) {
                    continue;
                }
                // Filling stops at the world bottom exclusive and at the first existing solid or
                // fluid block, so it never replaces terrain.
                for (int y = origin.m_123342_() - 1; y > minY; y--) {
                    fillPos.m_122178_(x, y, z);
                    BlockState below = level.m_8055_(fillPos);
                    // Stop at the first block holding fluid or having collision
                    if ((!below.m_60795_() && !below.m_60819_().m_76178_())
                        || (!below.m_60795_() && !below.m_60812_(level, fillPos).m_83281_())) {
                        break;
                    }
                    level.m_7731_(fillPos, foundation, 2);
                }
            }
        }
    }

    /**
     * Returns one chest of the footprint at random, or null if it has none.
     */
    @Nullable
    private BlockPos chooseStructureChest(ServerLevel level, BlockPos origin, Vec3i size) {
        List<BlockPos> chests = this.findStructureChests(level, origin, size);
        return chests.isEmpty() ? null : chests.get(level.f_46441_.m_188503_(chests.size()));
    }

    /**
     * Scans the whole footprint box for chest blocks, x then y then z, and returns fixed copies of
     * their positions.
     */
    private List<BlockPos> findStructureChests(ServerLevel level, BlockPos origin, Vec3i size) {
        List<BlockPos> chests = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = origin.m_123341_(); x < origin.m_123341_() + size.m_123341_(); x++) {
            for (int y = origin.m_123342_(); y < origin.m_123342_() + size.m_123342_(); y++) {
                for (int z = origin.m_123343_(); z < origin.m_123343_() + size.m_123343_(); z++) {
                    pos.m_122178_(x, y, z);
                    if (level.m_8055_(pos).m_60713_(Blocks.f_50087_)) {
                        chests.add(pos.m_7949_());
                    }
                }
            }
        }
        return chests;
    }

    /**
     * Fills every chest in the structure. One random chest gets the next story item when it has a
     * free slot. On a coin flip the other chests are emptied, except any already holding protected
     * items; otherwise each gets 3 to 5 survival stacks.
     */
    private void populateStructureChests(ServerLevel level, BlockPos origin, Vec3i size) {
        List<BlockPos> chests = this.findStructureChests(level, origin, size);
        if (chests.isEmpty()) {
            return;
        }
        // One coin flip applies to the whole structure, so all non-story chests are either emptied
        // or stocked.
        boolean clearNonStoryLoot = level.f_46441_.m_188499_();
        boolean placedStoryLoot = false;
        // The story chest is chosen before the loop; if that position does not hold a chest block
        // entity, no story item is placed.
        BlockPos chestPos = chests.get(level.f_46441_.m_188503_(chests.size()));
        for (BlockPos pos : chests) {
            if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest)) {
                continue;
            }
            // createNextStructureLoot runs whenever the first two tests pass, so the story counter
            // advances even when the chest is full and the item is lost.
            if (!placedStoryLoot && pos.equals(chestPos) && this.addToContainerRandom(chest, this.createNextStructureLoot(), level)) {
                placedStoryLoot = true;
            } else if (clearNonStoryLoot && !this.containsProtectedStructureLoot(chest)) {
                this.clearStructureChest(chest);
            } else {
                this.populateSurvivalChest(level, chest);
            }
            chest.m_6596_();
        }
    }

    /**
     * True if any slot holds one of the protected items.
     */
    private boolean containsProtectedStructureLoot(Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (this.isProtectedStructureLoot(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Story and tool items the chest clearing must not delete, including mod items and two vanilla
     * item types.
     */
    private boolean isProtectedStructureLoot(ItemStack stack) {
        return !stack.m_41619_() && (
            stack.m_150930_(ModItems.PAPER0.get()) ||
            stack.m_150930_(ModItems.ASYNC_CRYSTAL_RECIPE_MAP.get()) ||
            stack.m_150930_(ModItems.TICKET.get()) ||
            stack.m_150930_(ModItems.RADIO.get()) ||
            stack.m_150930_(ModItems.NIGHT_GOGGLES.get()) ||
            stack.m_150930_(Items.f_42615_) ||
            stack.m_150930_(Items.f_42614_)
        );
    }

    /**
     * Empties every slot; for a chest block entity the loot table is first set to null, so
     * template loot cannot fill the chest later.
     */
    private void clearStructureChest(Container container) {
        if (container instanceof ChestBlockEntity chest) {
            chest.m_59626_(null, 0L);
        }
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            container.m_6836_(slot, ItemStack.f_41583_);
        }
    }

    /**
     * Adds 3 to 5 random stacks; when the chest fills up, further stacks are dropped without
     * notice.
     */
    private void populateSurvivalChest(ServerLevel level, Container container) {
        int rolls = 3 + level.f_46441_.m_188503_(3);
        for (int i = 0; i < rolls; i++) {
            this.addToContainerRandom(container, this.createStructureSurvivalLoot(level), level);
        }
    }

    /**
     * Rolls 0..99 against cumulative bounds, giving chances of 18, 10, 10, 10, 10, 10, 8, 6, 5, 4,
     * 3, 3, 2 and 1 percent. Earlier buckets have random counts; a roll of 30 falls in the third
     * bucket with 6 to 16 items. The last four buckets give a single item.
     */
    private ItemStack createStructureSurvivalLoot(ServerLevel level) {
        int roll = level.f_46441_.m_188503_(100);
        if (roll < 18) {
            return new ItemStack(Items.f_42406_, 2 + level.f_46441_.m_188503_(4));
        }
        if (roll < 28) {
            return new ItemStack(Items.f_42674_, 2 + level.f_46441_.m_188503_(5));
        }
        if (roll < 38) {
            return new ItemStack(Items.f_42000_, 6 + level.f_46441_.m_188503_(11));
        }
        if (roll < 48) {
            return new ItemStack(Items.f_42413_, 2 + level.f_46441_.m_188503_(5));
        }
        if (roll < 58) {
            return new ItemStack(Items.f_41837_, 4 + level.f_46441_.m_188503_(7));
        }
        if (roll < 68) {
            return new ItemStack(Items.f_42594_, 8 + level.f_46441_.m_188503_(17));
        }
        if (roll < 76) {
            return new ItemStack(Items.f_42401_, 2 + level.f_46441_.m_188503_(5));
        }
        if (roll < 82) {
            return new ItemStack(Items.f_42404_, 4 + level.f_46441_.m_188503_(9));
        }
        if (roll < 87) {
            return new ItemStack(Items.f_42799_, 1 + level.f_46441_.m_188503_(3));
        }
        if (roll < 91) {
            return new ItemStack(Items.f_42749_, 3 + level.f_46441_.m_188503_(7));
        }
        if (roll < 94) {
            return new ItemStack(Items.f_42428_);
        }
        if (roll < 97) {
            return new ItemStack(Items.f_42427_);
        }
        if (roll < 99) {
            return new ItemStack(Items.f_42447_);
        }
        return new ItemStack(Items.f_42436_);
    }

    /**
     * Cycles through three story items by counter modulo 3: the recipe map, then the worship book,
     * then the backstory book, then the map again.
     */
    private ItemStack createNextStructureLoot() {
        int lootIndex = this.nextStructureLootIndex++ % 3;
        if (lootIndex == 0) {
            return new ItemStack(ModItems.ASYNC_CRYSTAL_RECIPE_MAP.get());
        }
        if (lootIndex == 1) {
            return this.createStillLifeWorshipBook();
        }
        return this.createStillLifeBackstoryBook();
    }

    /**
     * Returns the known village centre nearest to the player at any distance; if none exists yet
     * it tries to place one, which may return null.
     */
    @Nullable
    private BlockPos ensureStarterVillage(ServerLevel level, ServerPlayer player) {
        BlockPos playerPos = player.m_20183_();
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (BlockPos center : this.villageCenters) {
            double distance = center.m_123331_(playerPos);
            if (distance < nearestDistance) {
                nearest = center;
                nearestDistance = distance;
            }
        }
        // A village placed here is recorded by placeTemplate, so later calls find it in the list
        // instead of placing more.
        return nearest != null ? nearest : this.tryPlaceDistantStructure(level, player, StructureKind.VILLAGE);
    }

    /**
     * Gives each player one starter chest near them, holding a map to the village centre, a
     * research book and supplies, each in a random slot. Nothing happens without a village centre
     * or once the persistent flag is set.
     */
    private void placeStarterChest(ServerLevel level, ServerPlayer player, @Nullable BlockPos villageCenter) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(STARTER_CHEST_TAG) || villageCenter == null) {
            return;
        }

        // The regular search wants a proper floor and free space; the forced search accepts spots
        // it can prepare.
        BlockPos chestPos = this.findStarterChestPos(level, player.m_20183_());
        if (chestPos == null) {
            chestPos = this.findForcedStarterChestPos(level, player.m_20183_());
        }
        if (chestPos == null) {
            No_one_here.LOGGER.warn("Failed to find forced Structure starter chest position for {} near [{} {} {}]",
                player.m_36316_().getName(),
                player.m_20183_().m_123341_(),
                player.m_20183_().m_123342_(),
                player.m_20183_().m_123343_());
            return;
        }
        // Prepares the floor and clears two blocks of space before the chest is placed, as forced
        // spots may need it.
        this.prepareStarterChestSpot(level, chestPos);

        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 3);
        BlockEntity blockEntity = level.m_7702_(chestPos);
        // The flag is only set when a chest block entity is found, so a failed placement is
        // retried every second by tickPlayer.
        if (blockEntity instanceof ChestBlockEntity chest) {
            this.addToContainerRandom(chest, this.createVillageMap(level, villageCenter), level);
            this.addToContainerRandom(chest, this.createStructureResearchBook(), level);
            this.addToContainerRandom(chest, new ItemStack(Items.f_42406_, 6), level);
            this.addToContainerRandom(chest, new ItemStack(Items.f_42000_, 16), level);
            this.addToContainerRandom(chest, new ItemStack(Items.f_41837_, 12), level);
            this.addToContainerRandom(chest, new ItemStack(Items.f_42594_, 24), level);
            this.addToContainerRandom(chest, new ItemStack(Items.f_42404_, 8), level);
            this.addToContainerRandom(chest, new ItemStack(Items.f_42799_, 2), level);
            blockEntity.m_6596_();
            data.m_128379_(STARTER_CHEST_TAG, true);
            No_one_here.LOGGER.info("Placed Structure starter chest for {} at [{} {} {}]",
                player.m_36316_().getName(),
                chestPos.m_123341_(),
                chestPos.m_123342_(),
                chestPos.m_123343_());
        }
    }

    /**
     * Walks square rings of radius 2 to 12 around the player and, in each column, heights from 2
     * below to 4 above the player, returning the first spot canForceStarterChest accepts. As a
     * last try it checks only the spot two blocks east at the player's height.
     */
    @Nullable
    private BlockPos findForcedStarterChestPos(ServerLevel level, BlockPos playerPos) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int radius = 2; radius <= 12; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only the ring's border is tested; a radius 2 ring has 16 columns, a radius
                    // 12 ring 96.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    int x = playerPos.m_123341_() + dx;
                    int z = playerPos.m_123343_() + dz;
                    level.m_6325_(x >> 4, z >> 4);
                    for (int dy = -2; dy <= 4; dy++) {
                        pos.m_122178_(x, playerPos.m_123342_() + dy, z);
                        if (this.canForceStarterChest(level, pos)) {
                            return pos.m_7949_();
                        }
                    }
                }
            }
        }

        // The last try can still return null when even this spot fails, and placeStarterChest then
        // logs a warning.
        int x = playerPos.m_123341_() + 2;
        int z = playerPos.m_123343_();
        level.m_6325_(x >> 4, z >> 4);
        pos.m_122178_(x, playerPos.m_123342_(), z);
        return this.canForceStarterChest(level, pos) ? pos.m_7949_() : null;
    }

    /**
     * Keeps the chest and the block above it inside the world's height limits, requires both cells
     * to be empty or one of a few replaceable types, and requires the floor to be shapeless or of
     * a listed block type.
     */
    private boolean canForceStarterChest(ServerLevel level, BlockPos pos) {
        return pos.m_123342_() > level.m_141937_() + 1
            && pos.m_123342_() < level.m_151558_() - 2
            && this.canReplaceForStarterChest(level.m_8055_(pos))
            && this.canReplaceForStarterChest(level.m_8055_(pos.m_7494_()))
            && this.canReplaceForStarterFloor(level, pos.m_7495_());
    }

    /**
     * A floor that is empty or has no collision shape becomes the wall block; the chest cell and
     * the one above are emptied when not already empty. Flag 3 updates neighbours.
     */
    private void prepareStarterChestSpot(ServerLevel level, BlockPos pos) {
        BlockState floor = level.m_8055_(pos.m_7495_());
        if (floor.m_60795_() || floor.m_60812_(level, pos.m_7495_()).m_83281_()) {
            level.m_7731_(pos.m_7495_(), Blocks.f_50652_.m_49966_(), 3);
        }
        if (!level.m_8055_(pos).m_60795_()) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
            level.m_7731_(pos.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Empty or one of five block types that may be overwritten by the chest or cleared above it.
     */
    private boolean canReplaceForStarterChest(BlockState state) {
        return state.m_60795_()
            || state.m_60713_(Blocks.f_50359_)
            || state.m_60713_(Blocks.f_50034_)
            || state.m_60713_(Blocks.f_50035_)
            || state.m_60713_(Blocks.f_50036_)
            || state.m_60713_(Blocks.f_50125_);
    }

    /**
     * A floor is accepted when it is empty, has no collision shape, or is one of six listed block
     * types.
     */
    private boolean canReplaceForStarterFloor(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_()
            || state.m_60812_(level, pos).m_83281_()
            || state.m_60713_(Blocks.f_50440_)
            || state.m_60713_(Blocks.f_50493_)
            || state.m_60713_(Blocks.f_50546_)
            || state.m_60713_(Blocks.f_50069_)
            || state.m_60713_(Blocks.f_49994_)
            || state.m_60713_(Blocks.f_50652_);
    }

    /**
     * First tries rings of radius 2 to 8 at one above the terrain height of each column. Then the
     * same rings at 3 below to 3 above the player's height, for players standing away from the
     * generated surface. Returns the first spot canPlaceStarterChest accepts, or null.
     */
    @Nullable
    private BlockPos findStarterChestPos(ServerLevel level, BlockPos playerPos) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int radius = 2; radius <= 8; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    int x = playerPos.m_123341_() + dx;
                    int z = playerPos.m_123343_() + dz;
                    level.m_6325_(x >> 4, z >> 4);
                    int groundY = StructureTerrainFeature.terrainHeight(x, z);
                    pos.m_122178_(x, groundY + 1, z);
                    if (this.canPlaceStarterChest(level, pos)) {
                        return pos.m_7949_();
                    }
                }
            }
        }
        // The second pass reaches lower or higher ground, such as a player in a cave or on a
        // structure, and checks seven heights per column.
        for (int radius = 2; radius <= 8; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    int x = playerPos.m_123341_() + dx;
                    int z = playerPos.m_123343_() + dz;
                    level.m_6325_(x >> 4, z >> 4);
                    for (int dy = -3; dy <= 3; dy++) {
                        pos.m_122178_(x, playerPos.m_123342_() + dy, z);
                        if (this.canPlaceStarterChest(level, pos)) {
                            return pos.m_7949_();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The floor must be non-empty with a collision shape, and the chest spot and the cell above
     * must both pass the emptiness test and hold no fluid.
     */
    private boolean canPlaceStarterChest(ServerLevel level, BlockPos pos) {
        BlockState floor = level.m_8055_(pos.m_7495_());
        BlockState chestSpace = level.m_8055_(pos);
        BlockState headSpace = level.m_8055_(pos.m_7494_());
        return !floor.m_60795_()
            && !floor.m_60812_(level, pos.m_7495_()).m_83281_()
            && chestSpace.m_60795_()
            && chestSpace.m_60819_().m_76178_()
            && headSpace.m_60795_()
            && headSpace.m_60819_().m_76178_();
    }

    /**
     * Makes a map item centred on the village at scale 2, runs the second map call on it, adds a
     * red X marker named "+" at the centre, and names the item by translation key.
     */
    private ItemStack createVillageMap(ServerLevel level, BlockPos villageCenter) {
        ItemStack map = MapItem.m_42886_(level, villageCenter.m_123341_(), villageCenter.m_123343_(), (byte) 2, true, true);
        MapItem.m_42850_(level, map);
        MapItemSavedData.m_77925_(map, villageCenter, "+", MapDecoration.Type.RED_X);
        map.m_41714_(Component.m_237115_("item.no_one_here.structure_village_map"));
        return map;
    }

    /**
     * Builds a written book as raw NBT: a title from a translation key, an author name and a page
     * list.
     */
    private ItemStack createStructureResearchBook() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", Component.m_237115_("book.no_one_here.structure_research.title").getString());
        tag.m_128359_("author", "fieldResearch");
        ListTag pages = new ListTag();
        // Each page is stored as a JSON text component string, the form book pages are read in.
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_("book.no_one_here.structure_research.page1"))));
        // The second page joins three parts, the middle one styled to show as scrambled text.
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
            Component.m_237119_()
                .m_7220_(Component.m_237115_("book.no_one_here.structure_research.page2.before"))
                .m_7220_(Component.m_237115_("book.no_one_here.structure_research.page2.hidden").m_130940_(ChatFormatting.OBFUSCATED))
                .m_7220_(Component.m_237115_("book.no_one_here.structure_research.page2.after"))
        )));
        tag.m_128365_("pages", pages);
        return book;
    }

    /**
     * Keeps the player inside ±1024 on x and z. Inside the limit the current position is saved
     * each tick; outside, the player is teleported to the last saved position, or to their
     * position clamped to ±1020, and shown a message at most once every 40 ticks.
     */
    private void tickSoftBoundary(ServerLevel level, ServerPlayer player) {
        UUID playerId = player.m_20148_();
        // Positions exactly at ±1024 still count as inside.
        if (Math.abs(player.m_20185_()) <= SOFT_BOUNDARY && Math.abs(player.m_20189_()) <= SOFT_BOUNDARY) {
            this.lastSafeBoundaryPositions.put(playerId, player.m_20182_());
            return;
        }

        Vec3 target = this.lastSafeBoundaryPositions.get(playerId);
        // No saved position happens when the player's first tick is already outside, for example
        // just after entering, because tickPlayer drops the saved entry whenever the player
        // leaves. A player at x 1030 would then go to 1020.
        if (target == null) {
            target = new Vec3(
                this.clamp(player.m_20185_(), -SOFT_BOUNDARY_RETURN, SOFT_BOUNDARY_RETURN),
                player.m_20186_(),
                this.clamp(player.m_20189_(), -SOFT_BOUNDARY_RETURN, SOFT_BOUNDARY_RETURN));
        }
        player.m_8999_(level, target.f_82479_, target.f_82480_, target.f_82481_, player.m_146908_(), player.m_146909_());
        // The target is saved so that the next tick outside the limit returns to the same place.
        this.lastSafeBoundaryPositions.put(playerId, target);

        long gameTime = level.m_46467_();
        // A missing entry reads as 0, so the first message shows at once.
        long nextMessageTick = this.boundaryMessageTicks.getOrDefault(playerId, 0L);
        if (gameTime >= nextMessageTick) {
            player.m_5661_(Component.m_237115_("message.no_one_here.structure_dimension_damaged"), true);
            this.boundaryMessageTicks.put(playerId, gameTime + 40L);
        }
    }

    /**
     * Limits value to [min, max]; min is applied last, so it wins if the bounds cross.
     */
    private double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Plays village sounds while the player is within 64 blocks of a known village centre. It
     * tries the first-village chest, starts a new timer state when the nearest village changes,
     * plays a side sound about every 40 to 70 seconds, and plays one door sound per visit.
     */
    private void tickVillageScreamer(ServerLevel level, ServerPlayer player) {
        BlockPos nearestVillage = this.findNearestVillage(player.m_20183_());
        UUID playerId = player.m_20148_();
        if (nearestVillage == null) {
            this.villageScreamerStates.remove(playerId);
            return;
        }
        // Runs every tick the player is near any village; the method itself keeps the chest items
        // to one village.
        this.tryPlacePaperInFirstVillageChest(level, player, nearestVillage);

        long gameTime = level.m_46467_();
        VillageScreamerState state = this.villageScreamerStates.get(playerId);
        // The state resets on any change of nearest village, so both timers start again from now.
        if (state == null || !state.village.equals(nearestVillage)) {
            state = new VillageScreamerState(nearestVillage, gameTime, level.f_46441_.m_188503_(201));
            this.villageScreamerStates.put(playerId, state);
        }
        if (gameTime >= state.nextVillagerSoundTick) {
            this.playVillagerSideSound(level, player);
            // The next side sound comes 800 to 1400 ticks later.
            state.nextVillagerSoundTick = gameTime + 800L + level.f_46441_.m_188503_(601);
        }
        // The door sound plays once per state; leaving all village radii removes the state, so a
        // later visit plays it again.
        if (!state.doorPlayed && gameTime >= state.nextDoorSoundTick) {
            this.playDoorSound(level, player);
            state.doorPlayed = true;
        }
    }

    /**
     * Returns the nearest village centre within 64 blocks, or null; the search starts with the
     * radius as its best distance, so anything farther is never picked.
     */
    @Nullable
    private BlockPos findNearestVillage(BlockPos playerPos) {
        BlockPos nearest = null;
        double nearestDistance = VILLAGE_TRIGGER_RADIUS_SQR;
        for (BlockPos center : this.villageCenters) {
            double distance = center.m_123331_(playerPos);
            // Using <= means that between two equally distant centres the later one in the list
            // wins.
            if (distance <= nearestDistance) {
                nearest = center;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Puts the paper and the reactor book in one chest of the first village where a chest is
     * found, and records that village by its packed centre. Once both items are recorded and
     * neither is still in the chest, it starts the still-life countdown. Nothing happens once the
     * countdown runs or the entity has spawned.
     */
    private void tryPlacePaperInFirstVillageChest(ServerLevel level, ServerPlayer player, BlockPos villageCenter) {
        CompoundTag data = player.getPersistentData();
        // The long getter returns 0 for an absent key, so no countdown reads as 0 here.
        if (data.m_128471_(STILL_LIFE_SPAWNED_TAG) || data.m_128454_(STILL_LIFE_COUNTDOWN_TAG) > 0L) {
            return;
        }
        // Once the items are placed, only the village whose chest got them is looked at.
        if (data.m_128441_(FIRST_VILLAGE_TAG) && data.m_128454_(FIRST_VILLAGE_TAG) != villageCenter.m_121878_()) {
            return;
        }

        // The chest remembered at placement is used when it is still a chest; otherwise the
        // nearest chest within 48 blocks replaces it.
        BlockPos chestPos = this.villageChests.get(villageCenter);
        if (chestPos == null || !(level.m_7702_(chestPos) instanceof ChestBlockEntity)) {
            chestPos = this.findChestNear(level, villageCenter, 48);
            if (chestPos != null) {
                this.villageChests.put(villageCenter, chestPos);
            }
        }
        // A village with no chest in reach is skipped each tick without recording anything.
        if (chestPos == null || !(level.m_7702_(chestPos) instanceof ChestBlockEntity container)) {
            return;
        }

        // The persistent flags make an item count as placed for good, so a taken item is never put
        // back.
        boolean hasPaper = data.m_128471_(FIRST_VILLAGE_PAPER_TAG);
        boolean hasBook = data.m_128471_(FIRST_VILLAGE_REACTOR_BOOK_TAG);
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_150930_(ModItems.PAPER0.get())) {
                hasPaper = true;
            } else if (this.isVillageReactorBook(stack)) {
                hasBook = true;
            }
        }

        // Each item goes into the first empty slot; a full chest leaves it out, and the next tick
        // tries again.
        if (!hasPaper && this.addToContainer(container, new ItemStack(ModItems.PAPER0.get()))) {
            hasPaper = true;
            No_one_here.LOGGER.info("Placed paper0 in first visited Structure village chest for {} at [{} {} {}]",
                player.m_36316_().getName(),
                chestPos.m_123341_(),
                chestPos.m_123342_(),
                chestPos.m_123343_());
        }
        if (!hasBook && this.addToContainer(container, this.createVillageReactorBook())) {
            hasBook = true;
            No_one_here.LOGGER.info("Placed reactor note book in first visited Structure village chest for {} at [{} {} {}]",
                player.m_36316_().getName(),
                chestPos.m_123341_(),
                chestPos.m_123342_(),
                chestPos.m_123343_());
        }
        container.m_6596_();

        // Recording the village only when the paper exists ties the player to this chest from now
        // on.
        if (hasPaper) {
            data.m_128379_(FIRST_VILLAGE_PAPER_TAG, true);
            data.m_128356_(FIRST_VILLAGE_TAG, villageCenter.m_121878_());
        }
        if (hasBook) {
            data.m_128379_(FIRST_VILLAGE_REACTOR_BOOK_TAG, true);
        }
        // Both items were placed and have since been taken out of the chest
        if (hasPaper && hasBook && !this.containsFirstVillageItems(container)
            && !data.m_128471_(STILL_LIFE_SPAWNED_TAG)
            && data.m_128454_(STILL_LIFE_COUNTDOWN_TAG) <= 0L) {
            data.m_128356_(STILL_LIFE_COUNTDOWN_TAG, level.m_46467_() + STILL_LIFE_DELAY_TICKS);
        }
    }

    /**
     * True if any slot still holds the paper or a reactor book.
     */
    private boolean containsFirstVillageItems(Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_150930_(ModItems.PAPER0.get()) || this.isVillageReactorBook(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the stack into the first empty slot and returns true, or returns false when every slot
     * is filled.
     */
    private boolean addToContainer(Container container, ItemStack stack) {
        for (int i = 0; i < container.m_6643_(); i++) {
            if (container.m_8020_(i).m_41619_()) {
                container.m_6836_(i, stack);
                return true;
            }
        }
        return false;
    }

    /**
     * Collects every empty slot and puts the stack into one of them at random; returns false when
     * the container is full, without changing it.
     */
    private boolean addToContainerRandom(Container container, ItemStack stack, ServerLevel level) {
        List<Integer> emptySlots = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            if (container.m_8020_(i).m_41619_()) {
                emptySlots.add(i);
            }
        }
        if (emptySlots.isEmpty()) {
            return false;
        }
        int slot = emptySlots.get(level.f_46441_.m_188503_(emptySlots.size()));
        container.m_6836_(slot, stack);
        return true;
    }

    /**
     * Only the written-book item type qualifies; it then needs a tag with the marker or the exact
     * reactor title.
     */
    private boolean isVillageReactorBook(ItemStack stack) {
        if (!stack.m_150930_(Items.f_42615_)) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        // A book whose tag has neither the marker nor the title is not a reactor book, even with
        // the same pages.
        return tag != null && (tag.m_128471_(VILLAGE_REACTOR_BOOK_TAG) || REACTOR_BOOK_TITLE.equals(tag.m_128461_("title")));
    }

    /**
     * Builds the three-page reactor book with title and author from translation keys, each page
     * joining a coloured header and a coloured body.
     */
    private ItemStack createVillageReactorBook() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", Component.m_237115_("book.no_one_here.structure_village_reactor.title").getString());
        tag.m_128359_("author", Component.m_237115_("book.no_one_here.structure_village_reactor.author").getString());
        // This marker lets isVillageReactorBook recognise the book whatever its title resolves to.
        tag.m_128379_(VILLAGE_REACTOR_BOOK_TAG, true);
        ListTag pages = new ListTag();
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
            Component.m_237119_()
                .m_7220_(Component.m_237115_("book.no_one_here.structure_village_reactor.header").m_130940_(ChatFormatting.DARK_AQUA))
                .m_7220_(Component.m_237115_("book.no_one_here.structure_village_reactor.page1").m_130940_(ChatFormatting.BLACK))
        )));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
            Component.m_237119_()
                .m_7220_(Component.m_237115_("book.no_one_here.structure_village_reactor.header").m_130940_(ChatFormatting.DARK_AQUA))
                .m_7220_(Component.m_237115_("book.no_one_here.structure_village_reactor.page2").m_130940_(ChatFormatting.DARK_GRAY))
        )));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
            Component.m_237119_()
                .m_7220_(Component.m_237115_("book.no_one_here.structure_village_reactor.note").m_130940_(ChatFormatting.DARK_AQUA))
                .m_7220_(Component.m_237115_("book.no_one_here.structure_village_reactor.page3").m_130940_(ChatFormatting.BLACK))
        )));
        tag.m_128365_("pages", pages);
        return book;
    }

    /**
     * Builds a two-page book: one text page from a translation key, and one page with an image
     * glyph from the mod's icon font.
     */
    private ItemStack createStillLifeBackstoryBook() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", Component.m_237115_("book.no_one_here.still_life_backstory.title").getString());
        tag.m_128359_("author", Component.m_237115_("book.no_one_here.still_life_backstory.author").getString());
        ListTag pages = new ListTag();
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_("book.no_one_here.still_life_backstory.page1"))));
        // Image glyph from the mod's icon font, pushed down the page
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
            Component.m_237113_("\n\n\n\n\n\n\n\n\n\n" + STILL_LIFE_BOOK_IMAGE)
                .m_130938_(style -> style.m_131150_(new ResourceLocation("no_one_here", "icons")).m_131140_(ChatFormatting.WHITE))
        )));
        tag.m_128365_("pages", pages);
        return book;
    }

    /**
     * Builds the three-page worship book, each page one translation key in its own colour.
     */
    private ItemStack createStillLifeWorshipBook() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", Component.m_237115_("book.no_one_here.still_life_worship.title").getString());
        tag.m_128359_("author", Component.m_237115_("book.no_one_here.still_life_worship.author").getString());
        ListTag pages = new ListTag();
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_("book.no_one_here.still_life_worship.page1").m_130940_(ChatFormatting.DARK_RED))));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_("book.no_one_here.still_life_worship.page2").m_130940_(ChatFormatting.BLACK))));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_("book.no_one_here.still_life_worship.page3").m_130940_(ChatFormatting.DARK_GRAY))));
        tag.m_128365_("pages", pages);
        return book;
    }

    /**
     * Ends night-goggle tracking when its end time passes, then spawns the still-life entity once
     * its countdown has run out. A failed spawn tries again 100 ticks later; a success clears the
     * countdown, sets the spawned flag and starts tracking.
     */
    private void tickStillLifeEvent(ServerLevel level, ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        long trackingEnd = data.m_128454_(STILL_LIFE_TRACKING_END_TAG);
        // A stored end tick of 0 means no tracking; the tag is removed as soon as the loss message
        // is sent, so the message goes out once.
        if (trackingEnd > 0L && level.m_46467_() >= trackingEnd) {
            data.m_128473_(STILL_LIFE_TRACKING_END_TAG);
            NightGogglesInfoPacket.send(player, Component.m_237115_("gui.no_one_here.night_goggles.still_life_tracking_lost"), 16724770, 80, 0.72F, true);
        }

        long countdown = data.m_128454_(STILL_LIFE_COUNTDOWN_TAG);
        // The spawned flag stops a second spawn even if a countdown is still stored.
        if (countdown <= 0L || data.m_128471_(STILL_LIFE_SPAWNED_TAG) || level.m_46467_() < countdown) {
            return;
        }
        StillLifeEntity stillLife = this.spawnStillLifeBeyondFog(level, player);
        if (stillLife == null) {
            // Pushing the countdown forward, instead of leaving it, gives 100 ticks between tries.
            data.m_128356_(STILL_LIFE_COUNTDOWN_TAG, level.m_46467_() + 100L);
            return;
        }
        data.m_128473_(STILL_LIFE_COUNTDOWN_TAG);
        data.m_128379_(STILL_LIFE_SPAWNED_TAG, true);
        this.startStillLifeTracking(level, player, stillLife);
    }

    /**
     * Public trigger that spawns the still-life entity at once for a player in the structure
     * dimension, ignoring countdown and spawned flag, and then sets the same flags as the timed
     * path. Returns false outside the dimension or when no spawn spot was found.
     */
    public boolean triggerStillLifeEvent(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.STRUCTURE_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            return false;
        }
        StillLifeEntity stillLife = this.spawnStillLifeBeyondFog(level, player);
        if (stillLife == null) {
            return false;
        }
        CompoundTag data = player.getPersistentData();
        data.m_128473_(STILL_LIFE_COUNTDOWN_TAG);
        data.m_128379_(STILL_LIFE_SPAWNED_TAG, true);
        this.startStillLifeTracking(level, player, stillLife);
        return true;
    }

    /**
     * Only players with charged goggles get tracking: the client is sent the entity's network id
     * and a 100-tick duration plus a message, and the end tick is saved for tickStillLifeEvent.
     */
    private void startStillLifeTracking(ServerLevel level, ServerPlayer player, StillLifeEntity stillLife) {
        CompoundTag data = player.getPersistentData();
        if (!this.hasChargedNightGoggles(player)) {
            return;
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NightGogglesTrackPacket(stillLife.m_19879_(), STILL_LIFE_TRACKING_TICKS));
        NightGogglesInfoPacket.send(player, Component.m_237115_("gui.no_one_here.night_goggles.still_life_tracking"), 7269375, 100, 1.0F, false);
        // Persistent data holds the end tick, so the loss message still fires if the player relogs
        // while tracking.
        data.m_128356_(STILL_LIFE_TRACKING_END_TAG, level.m_46467_() + STILL_LIFE_TRACKING_TICKS);
    }

    /**
     * Spawns the still-life entity in front of the player, beyond the fog distance: 32 to 40
     * blocks without charged goggles, 48 to 56 with them. Up to 32 spots are tried, spread ±0.675
     * rad around the look direction.
     */
    @Nullable
    private StillLifeEntity spawnStillLifeBeyondFog(ServerLevel level, ServerPlayer player) {
        boolean goggles = this.hasChargedNightGoggles(player);
        // With charged goggles the entity appears farther away.
        double distance = goggles ? STILL_LIFE_GOGGLES_DISTANCE : STILL_LIFE_NO_GOGGLES_DISTANCE;
        Vec3 look = player.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontalLook.m_82556_() < 0.001D) {
            horizontalLook = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        horizontalLook = horizontalLook.m_82541_();
        double baseAngle = Math.atan2(horizontalLook.f_82481_, horizontalLook.f_82479_);

        for (int attempt = 0; attempt < 32; attempt++) {
            // Unlike the dolls there is no +π, so the entity spawns in the direction the player
            // looks.
            double angle = baseAngle + (level.f_46441_.m_188500_() - 0.5D) * 1.35D;
            double actualDistance = distance + level.f_46441_.m_188500_() * 8.0D;
            int x = player.m_20183_().m_123341_() + (int) Math.round(Math.cos(angle) * actualDistance);
            int z = player.m_20183_().m_123343_() + (int) Math.round(Math.sin(angle) * actualDistance);
            BlockPos pos = this.findStillLifeSpawnPos(level, x, z);
            if (pos == null) {
                continue;
            }
            StillLifeEntity entity = ModEntities.STILL_LIFE.get().m_20615_(level);
            // If the entity type cannot create an instance, the method gives up at once instead of
            // trying more spots.
            if (entity == null) {
                return null;
            }
            // Centred on the block with the rotation turned 180° from the player's, so the entity
            // faces the player.
            entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
            level.m_7967_(entity);
            return entity;
        }
        return null;
    }

    /**
     * Loads the column's chunk and scans from 2 above the heightmap surface down to 8 below,
     * returning the first spot with room for the entity, or null.
     */
    @Nullable
    private BlockPos findStillLifeSpawnPos(ServerLevel level, int x, int z) {
        level.m_6325_(x >> 4, z >> 4);
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = 2; dy >= -8; dy--) {
            pos.m_122178_(x, surfaceY + dy, z);
            if (this.isStillLifeSpawnSpace(level, pos)) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * A floor that is non-empty with a collision shape, and three empty blocks above it.
     */
    private boolean isStillLifeSpawnSpace(ServerLevel level, BlockPos pos) {
        BlockState floor = level.m_8055_(pos.m_7495_());
        return !floor.m_60795_()
            && !floor.m_60812_(level, pos.m_7495_()).m_83281_()
            && level.m_8055_(pos).m_60795_()
            && level.m_8055_(pos.m_7494_()).m_60795_()
            && level.m_8055_(pos.m_6630_(2)).m_60795_();
    }

    /**
     * True only when the head slot holds night goggles that have charge; goggles carried elsewhere
     * do not count.
     */
    private boolean hasChargedNightGoggles(ServerPlayer player) {
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        return helmet.m_41720_() instanceof NightGogglesItem && NightGogglesItem.hasCharge(helmet);
    }

    /**
     * Searches square rings from radius 0 outward, and in each column every height from 12 below
     * to 18 above the centre, clamped to the world limits. Returns the first chest block, so the
     * result is nearest by ring distance. Radius 48 can mean up to 97 × 97 × 31 block reads.
     */
    @Nullable
    private BlockPos findChestNear(ServerLevel level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = Math.max(level.m_141937_(), center.m_123342_() - 12);
        int maxY = Math.min(level.m_151558_() - 1, center.m_123342_() + 18);
        // Radius 0 tests only the centre column; every ring checks only its border cells.
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) {
                        continue;
                    }
                    for (int y = minY; y <= maxY; y++) {
                        pos.m_122178_(center.m_123341_() + dx, y, center.m_123343_() + dz);
                        if (level.m_8055_(pos).m_60713_(Blocks.f_50087_)) {
                            return pos.m_7949_();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Plays a sound 2 to 3 blocks to the left or right of the player. The offset (−lookZ, lookX)
     * is perpendicular to the horizontal look direction; for a player facing +z, side +1 puts the
     * sound at x − distance.
     */
    private void playVillagerSideSound(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_();
        double lookX = look.f_82479_;
        double lookZ = look.f_82481_;
        double length = Math.sqrt(lookX * lookX + lookZ * lookZ);
        // Looking straight up or down leaves no horizontal direction, so +z is used to avoid
        // dividing by zero.
        if (length < 0.001D) {
            lookX = 0.0D;
            lookZ = 1.0D;
            length = 1.0D;
        }
        lookX /= length;
        lookZ /= length;
        // Perpendicular to the look direction, to the left or right of the player
        double side = level.f_46441_.m_188499_() ? 1.0D : -1.0D;
        // Distance is 2 plus a random value in [0, 1), so 2 to just under 3 blocks.
        double distance = 2.0D + level.f_46441_.m_188500_();
        double x = player.m_20185_() + -lookZ * side * distance;
        double z = player.m_20189_() + lookX * side * distance;
        double y = player.m_20186_() + 0.5D;
        level.m_6263_(null, x, y, z, SoundEvents.f_12503_, SoundSource.AMBIENT, 0.85F, 0.8F + level.f_46441_.m_188501_() * 0.35F);
    }

    /**
     * Plays a sound at a random angle 3 to 6 blocks away from the player, half a block above their
     * feet.
     */
    private void playDoorSound(ServerLevel level, ServerPlayer player) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        double distance = 3.0D + level.f_46441_.m_188500_() * 3.0D;
        double x = player.m_20185_() + Math.cos(angle) * distance;
        double z = player.m_20189_() + Math.sin(angle) * distance;
        double y = player.m_20186_() + 0.5D;
        level.m_6263_(null, x, y, z, SoundEvents.f_12627_, SoundSource.BLOCKS, 0.9F, 0.75F + level.f_46441_.m_188501_() * 0.25F);
    }

    /**
     * Placement rules for each anomaly kind; the flags are, in order, smoothArea, chooseChest,
     * damaged, randomRotation, ignoreEntities and proceduralMonsterRoom. In the shown code only
     * damaged, randomRotation, ignoreEntities, smoothArea and proceduralMonsterRoom change what
     * happens.
     */
    private enum StructureKind {
        HOUSE(STRUCTURE_0, false, true, false, false, false, false),
        CAMP(STRUCTURE_1, false, false, false, false, false, false),
        VILLAGE(STRUCTURE_2, false, true, false, false, false, false),
        HOUSE_WITH_FIELD(STRUCTURE_3, false, true, false, false, false, false),
        ODD_STONE(STRUCTURE_4, false, false, false, false, false, false),
        STRUCTURE_FIVE(STRUCTURE_5, false, true, false, false, false, false),
        PLAINS_MINI_HOUSE(PLAINS_MINI_HOUSES, false, true, true, true, true, false),
        PLAINS_LAMP(PLAINS_DECOR, false, false, true, true, true, false),
        /**
         * Has no template ids; tryPlaceDistantStructure tests proceduralMonsterRoom before calling
         * pickId, so pickId is never reached for it.
         */
        MONSTER_ROOM(new ResourceLocation[0], false, true, false, false, false, true);

        private final ResourceLocation[] ids;
        private final boolean smoothArea;
        private final boolean chooseChest;
        private final boolean damaged;
        private final boolean randomRotation;
        private final boolean ignoreEntities;
        private final boolean proceduralMonsterRoom;

        /**
         * Wraps the single id in a one-entry array, so pickId then always returns it.
         */
        StructureKind(ResourceLocation id, boolean smoothArea, boolean chooseChest, boolean damaged, boolean randomRotation, boolean ignoreEntities, boolean proceduralMonsterRoom) {
            this(new ResourceLocation[] { id }, smoothArea, chooseChest, damaged, randomRotation, ignoreEntities, proceduralMonsterRoom);
        }

        StructureKind(ResourceLocation[] ids, boolean smoothArea, boolean chooseChest, boolean damaged, boolean randomRotation, boolean ignoreEntities, boolean proceduralMonsterRoom) {
            this.ids = ids;
            this.smoothArea = smoothArea;
            this.chooseChest = chooseChest;
            this.damaged = damaged;
            this.randomRotation = randomRotation;
            this.ignoreEntities = ignoreEntities;
            this.proceduralMonsterRoom = proceduralMonsterRoom;
        }

        /**
         * Picks one id uniformly from the kind's array using the level's random source.
         */
        private ResourceLocation pickId(ServerLevel level) {
            return this.ids[level.f_46441_.m_188503_(this.ids.length)];
        }
    }

    /**
     * Damages a template as it is placed: drops, shifts and swaps blocks based on a hash of the
     * seed and each block's world position, so the same seed and position always give the same
     * damage.
     */
    private static final class DamagedSurfaceStructureProcessor extends StructureProcessor {
        private final long seed;

        private DamagedSurfaceStructureProcessor(long seed) {
            this.seed = seed;
        }

        /**
         * Returning null leaves the block out. Empty blocks and three excluded types are always
         * dropped. Other blocks that are not important are dropped 4/32 of the time, or moved by
         * up to one block on each axis 3/32 of the time. Every kept block may then be swapped in
         * distortState.
         */
        @Nullable
        @Override
        public StructureTemplate.StructureBlockInfo process(LevelReader level, BlockPos seedPos, BlockPos pivot, StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings, @Nullable StructureTemplate template) {
            BlockState state = current.f_74676_;
            // Empty template blocks are dropped, so the damaged structure does not carve air
            // pockets into terrain.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50454_) || state.m_60713_(Blocks.f_50677_) || state.m_60713_(Blocks.f_50678_)) {
                return null;
            }

            // The hash uses the block's world position after rotation, so each position gets its
            // own stable value.
            long hash = mix(this.seed, current.f_74675_);
            // The low five bits give 0..31; values 0..3 drop the block, a 12.5% chance.
            if (!isImportantBlock(state) && (hash & 31L) < 4L) {
                return null;
            }

            BlockPos pos = current.f_74675_;
            // Bits 5 to 9 decide a shift with probability 3/32; bits from 10, 12 and 14 then give
            // each axis an offset of −1, 0 or 1.
            if (!isImportantBlock(state) && ((hash >>> 5) & 31L) < 3L) {
                pos = pos.m_7918_(offsetFromHash(hash >>> 10), offsetFromHash(hash >>> 12), offsetFromHash(hash >>> 14));
            }

            // The block's NBT is kept, so a moved or swapped block keeps its data.
            return new StructureTemplate.StructureBlockInfo(pos, distortState(state, hash), current.f_74677_);
        }

        /**
         * Reports an existing vanilla processor type; that type is used whenever the settings are
         * saved or compared.
         */
        @Override
        protected StructureProcessorType<?> m_6953_() {
            return StructureProcessorType.f_74456_;
        }

        /**
         * Important types are never dropped or moved; they can still go through distortState.
         */
        private static boolean isImportantBlock(BlockState state) {
            return state.m_60713_(Blocks.f_50087_)
                || state.m_60713_(Blocks.f_50085_)
                || state.m_60713_(Blocks.f_50081_)
                || state.m_60713_(Blocks.f_50681_)
                || state.m_60713_(Blocks.f_50680_);
        }

        /**
         * floorMod by 3 gives 0..2, then −1, so the offset is −1, 0 or 1; a value of 7 gives 7 mod
         * 3 = 1, offset 0.
         */
        private static int offsetFromHash(long hash) {
            return (int) Math.floorMod(hash, 3L) - 1;
        }

        /**
         * Swaps a block for a damaged version when the low four bits are 0, 1 or 2, a 3/16 chance;
         * otherwise the block is kept. Some swaps choose between two results using bit 4 or bit 5,
         * and the last group is turned into air.
         */
        private static BlockState distortState(BlockState state, long hash) {
            // This reads the same low bits as the drop test, so a block that escaped the drop with
            // 16, 17 or 18 in its low five bits is swapped.
            if ((hash & 15L) > 2L) {
                return state;
            }
            if (state.m_60713_(Blocks.f_50652_)) {
                return Blocks.f_50079_.m_49966_();
            }
            if (state.m_60713_(Blocks.f_50222_)) {
                return Blocks.f_50224_.m_49966_();
            }
            if (state.m_60713_(Blocks.f_50705_)) {
                return ((hash >>> 4) & 1L) == 0L ? Blocks.f_50010_.m_49966_() : Blocks.f_50741_.m_49966_();
            }
            if (state.m_60713_(Blocks.f_49999_) || state.m_60713_(Blocks.f_50010_)) {
                return Blocks.f_50000_.m_49966_();
            }
            if (state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_152481_)) {
                return ((hash >>> 5) & 1L) == 0L ? Blocks.f_50546_.m_49966_() : Blocks.f_49994_.m_49966_();
            }
            if (state.m_60713_(Blocks.f_50058_) || state.m_60713_(Blocks.f_50185_)) {
                return Blocks.f_50016_.m_49966_();
            }
            return state;
        }

        // Deterministic 64-bit mix of the seed and the packed block position
        private static long mix(long seed, BlockPos pos) {
            long hash = seed;
            hash ^= pos.m_121878_() * -7046029254386353131L;
            hash ^= hash >>> 33;
            hash *= -4417276706812531889L;
            hash ^= hash >>> 29;
            hash *= 1609587929392839161L;
            hash ^= hash >>> 32;
            return hash;
        }
    }

    /**
     * Per-player village sound timers, tied to one village centre; tickVillageScreamer makes a new
     * state when the player is nearer to another village.
     */
    private static final class VillageScreamerState {
        private final BlockPos village;
        private long nextVillagerSoundTick;
        private final long nextDoorSoundTick;
        private boolean doorPlayed;

        private VillageScreamerState(BlockPos village, long gameTime, int doorDelayOffset) {
            this.village = village;
            // Both sounds wait 400 ticks (20 s) after arriving; the door sound waits 0 to 200
            // ticks more.
            this.nextVillagerSoundTick = gameTime + 20L * 20L;
            this.nextDoorSoundTick = gameTime + 20L * 20L + doorDelayOffset;
        }
    }

    /**
     * One placed doll: its block positions with the base first, its speaker or null, when it
     * expires, and when its speaker plays next.
     */
    private static final class DollState {
        private final List<BlockPos> dollBlocks;
        @Nullable
        private final BlockPos speakerPos;
        /**
         * Pursuit dolls use Long.MAX_VALUE here, and their removal is handled by the pursuit code
         * instead.
         */
        private final long removeTick;
        private long nextSpeakerSoundTick;

        private DollState(List<BlockPos> dollBlocks, @Nullable BlockPos speakerPos, long removeTick, long nextSpeakerSoundTick) {
            this.dollBlocks = dollBlocks;
            this.speakerPos = speakerPos;
            this.removeTick = removeTick;
            this.nextSpeakerSoundTick = nextSpeakerSoundTick;
        }

        /**
         * Returns the base block; an empty list gives the zero position, which the distance checks
         * then measure against.
         */
        private BlockPos anchor() {
            return this.dollBlocks.isEmpty() ? BlockPos.f_121853_ : this.dollBlocks.get(0);
        }
    }

    /**
     * Per-player pursuit progress: the doll now standing, when the next one appears, the shaming
     * phase and its message timing, and the aggressive phase with its appearance count and sound
     * timer.
     */
    private static final class DollPursuitState {
        @Nullable
        private DollState activeDoll;
        private long nextAppearTick;
        private boolean shaming;
        private long shameStartTick;
        private long nextShameMessageTick;
        /**
         * Gap until the next shame message; shrinks to 72% after each message with a minimum of 6
         * ticks.
         */
        private long nextShameDelay;
        private boolean shameVariant;
        private boolean wallpaperCalled;
        private boolean aggressive;
        /**
         * Counts aggressive appearances since turning aggressive; spawnPursuitDoll brings dolls
         * closer for counts up to 6.
         */
        private int aggressiveAppearances;
        private long nextWoodSoundTick;

        private DollPursuitState(long nextAppearTick) {
            this.nextAppearTick = nextAppearTick;
        }
    }

    /**
     * Logs left to fell for one player, sorted highest first, and the game tick when the next may
     * be broken.
     */
    private static final class TreeBreakState {
        private final List<BlockPos> logs;
        private long nextBreakTick;

        private TreeBreakState(List<BlockPos> logs, long gameTime) {
            this.logs = logs;
            // Starting at the current game time makes the first log due at the next check.
            this.nextBreakTick = gameTime;
        }
    }
}
