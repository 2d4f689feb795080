/*
 * Builds and runs the scripted events of the Wheat Field dimension: it places the station, the
 * waiting structure and the train from structure templates, and it drives timed scenes for each
 * player. Chunk loads and a scan every 20 ticks add the two structure chunks to a queue.
 * onLevelTick then processes at most one queued chunk per tick and records each chunk whose
 * placement succeeded, so that chunk is not tried again. tickPlayer runs once per player and
 * steps, in a fixed order, through the release countdown, the mill screamer scene, the midnight
 * failure, the waiting flyby, the station dialogue scene, the train, the ticket loop sound and the
 * train exit. Flags for the whole world live in WorldAnomalyState, flags for one player live in
 * that player's persistent data, and live scene progress is held in memory maps keyed by player
 * UUID, which onPlayerLoggedOut clears.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.command.GotoWheatFieldCommand;
import com.garsavo.no_one_here.entity.CrossignEntity;
import com.garsavo.no_one_here.entity.WheatFriendEntity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.registry.ModSounds;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.util.DebugLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WheatFieldService {

  /**
   * Caps how many chunk placements run in one level tick, so the cost of structure placement is
   * spread over ticks. Queue entries that are skipped do not count toward this cap.
   */
  private static final int MAX_CHUNKS_PER_TICK = 1;
  /**
   * Passed to every block write and template placement here. In Minecraft, flag 2 sends the change
   * to clients without notifying neighbouring blocks.
   */
  private static final int BLOCK_UPDATE_FLAGS = 2;
  /**
   * Persistent-data key holding the game tick at which the ticket loop sound may next restart. An
   * absent key reads as 0, so the first check fires at once.
   */
  private static final String TICKET_LOOP_TICK_KEY = "no_one_here_wheat_ticket_loop_tick";
  /**
   * Nonzero while a release exit countdown is running. tickRepeatRelease freezes the player until
   * this tick and then sends them out.
   */
  public static final String WHEAT_RELEASE_EXIT_TICK_KEY = "no_one_here_wheat_release_exit_tick";
  /**
   * Game tick at which the next chasing Crossign spawns. A value of 0 means none is scheduled.
   */
  public static final String WHEAT_REPEAT_CHASE_TICK_KEY = "no_one_here_wheat_repeat_chase_tick";
  public static final String WHEAT_REPEAT_CHASE_ACTIVE_KEY = "no_one_here_wheat_repeat_chase_active";
  public static final String WHEAT_REPEAT_VISITED_KEY = "no_one_here_wheat_repeat_visited";
  /**
   * Set once a midnight Crossign has spawned for this player. It is cleared when the player leaves
   * by train.
   */
  private static final String CROSSIGN_SPAWNED_KEY = "no_one_here_wheat_crossign_spawned";
  private static final String WAITING_FLYBY_TRIGGERED_KEY = "no_one_here_wheat_waiting_flyby_triggered";
  private static final String MILL_SCREAMER_TRIGGERED_KEY = "no_one_here_wheat_mill_screamer_triggered";
  private static final String STATION_SCENE_DONE_KEY = "no_one_here_wheat_station_scene_done";
  /**
   * Makes failMidnight act only once per night. It is cleared during the day in tickPlayer.
   */
  private static final String MIDNIGHT_FAILED_KEY = "no_one_here_wheat_midnight_failed";
  private static final int STRUCTURE_SCAN_INTERVAL_TICKS = 20;
  private static final int TICKET_LOOP_INTERVAL_TICKS = 146;
  /**
   * All trigger distances are stored squared and compared with squared distances, so no square
   * root is needed. For example, 7 blocks becomes 49.
   */
  private static final double TRAIN_EXIT_DISTANCE_SQR = 7.0 * 7.0;
  private static final double WAITING_FLYBY_TRIGGER_DISTANCE_SQR = 50.0 * 50.0;
  private static final double MILL_SCREAMER_TRIGGER_DISTANCE_SQR = 45.0 * 45.0;
  private static final double MILL_SCREAMER_ATTACK_DISTANCE_SQR = 20.0 * 20.0;
  private static final float MILL_SCREAMER_TURN_SPEED = 7.0F;
  private static final float MILL_SCREAMER_TURN_EPSILON = 2.0F;
  private static final double WAITING_FLYBY_SPAWN_DISTANCE = 36.0;
  private static final double STATION_SCENE_DISTANCE_SQR = 9.0 * 9.0;
  /**
   * 50 seconds, that is 1000 ticks, pass between the player reaching the station and the friend
   * appearing.
   */
  private static final int STATION_FRIEND_DELAY_TICKS = 50 * 20;
  private static final int STATION_TICKET_TIMEOUT_TICKS = 60 * 20;
  private static final double STATION_FRIEND_ESCAPE_SPEED = 0.5;
  /**
   * Also the squared distance from the station at which a carrying Crossign ends its scene. At 0.5
   * blocks per tick, an escaping friend covers 100 blocks in 200 ticks, which is within the
   * 260-tick timeout.
   */
  private static final double STATION_FRIEND_ESCAPE_DISTANCE_SQR = 100.0 * 100.0;
  private static final int STATION_FRIEND_ESCAPE_TIMEOUT_TICKS = 13 * 20;
  /**
   * Time of day within the 24000-tick cycle. The train appears from here until 13000, when
   * failMidnight takes over.
   */
  private static final long TRAIN_ARRIVAL_TIME = 12_500L;
  private static final int DIRT_TOP_Y = 3;
  private static final int WHEAT_Y = 4;
  private static final ResourceLocation WAITING_STRUCTURE =
    new ResourceLocation("no_one_here", "waiting");
  private static final ResourceLocation TRAIN_STRUCTURE =
    new ResourceLocation("no_one_here", "train");
  private static final ResourceLocation STATION_STRUCTURE =
    new ResourceLocation("no_one_here", "station");
  /**
   * Lowest corner of the 16x8x16 station box. Shifting x 8 and z 3 right by 4 bits puts it in
   * chunk (0, 0), although the box reaches into neighbouring chunks.
   */
  private static final BlockPos STATION_POS = new BlockPos(8, WHEAT_Y, 3);
  /**
   * Origin for both placing the train and clearing it. The train is not queued through chunks. It
   * is placed directly from tickPlayer.
   */
  private static final BlockPos TRAIN_POS = new BlockPos(24, 5, -10);
  private static final BlockPos MILL_SCREAMER_FRIEND_POS = new BlockPos(9, WHEAT_Y, -4);

  // Picks a random point 200-300 blocks from the origin for the waiting structure.
  public static void prepareWaitingScene(ServerLevel level) {
    if (level.m_46472_() != ModDimensions.WHEAT_FIELD_LEVEL) {
      return;
    }
    WorldAnomalyState state = WorldAnomalyState.get(level);
    if (state.isWheatWaitingPlanned()) {
      return;
    }
    int distance = 200 + level.f_46441_.m_188503_(101);
    double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
    int x = (int) Math.round(Math.cos(angle) * distance);
    int z = (int) Math.round(Math.sin(angle) * distance);
    state.setWheatWaitingTarget(x, z);
  }

  /**
   * Places the station before the player arrives. It first plans the waiting point, then loads the
   * 3x3 chunks around the station chunk, because the 16x8x16 box starting at (8, 3) spans into the
   * chunks at x 1 and z 1. It returns false only when template placement fails.
   */
  public static boolean ensureEntryStation(ServerLevel level) {
    if (level.m_46472_() != ModDimensions.WHEAT_FIELD_LEVEL) {
      return false;
    }
    prepareWaitingScene(level);
    ChunkPos stationChunk = new ChunkPos(STATION_POS);
    for (int chunkX = stationChunk.f_45578_ - 1; chunkX <= stationChunk.f_45578_ + 1; chunkX++) {
      for (int chunkZ = stationChunk.f_45579_ - 1; chunkZ <= stationChunk.f_45579_ + 1; chunkZ++) {
        level.m_6325_(chunkX, chunkZ);
      }
    }
    // A throwaway instance works here because placeStationOnce reads no instance fields. Repeat
    // placements are prevented by scanning the blocks already in the world.
    return new WheatFieldService().placeStationOnce(level, stationChunk);
  }

  /**
   * Packed chunk keys whose processChunk succeeded. Once a key is in this set, that chunk is never
   * queued again for this service instance.
   */
  private final Set<Long> processedChunks = ConcurrentHashMap.newKeySet();
  /**
   * Mirrors the contents of pendingChunks, so one chunk is never queued twice at the same time.
   */
  private final Set<Long> queuedChunks = ConcurrentHashMap.newKeySet();
  private final Queue<ChunkPos> pendingChunks = new ConcurrentLinkedQueue<>();
  /**
   * Live station scene per player UUID. It is held only in memory, while the finished flag is kept
   * in the player's persistent data.
   */
  private final ConcurrentHashMap<UUID, StationScene> stationScenes = new ConcurrentHashMap<>();
  private final ConcurrentHashMap<UUID, MillScreamerScene> millScreamerScenes = new ConcurrentHashMap<>();
  /**
   * Starts at 0, so the first level tick always scans.
   */
  private long nextStructureScanTick = 0L;

  /**
   * Only queues the chunk. Placement is deferred to onLevelTick, which keeps structure placement
   * out of chunk loading.
   */
  public void onChunkLoad(ServerLevel level, ChunkAccess chunk) {
    if (level.m_46472_() != ModDimensions.WHEAT_FIELD_LEVEL) {
      return;
    }
    queueChunkIfNeeded(level, chunk.m_7697_());
  }

  public void onLevelTick(ServerLevel level) {
    if (level.m_46472_() != ModDimensions.WHEAT_FIELD_LEVEL) {
      return;
    }
    long gameTime = level.m_46467_();
    // The periodic scan picks up chunks that loaded before this listener saw them, and chunks
    // whose placement failed earlier.
    if (gameTime >= this.nextStructureScanTick) {
      queueRelevantLoadedChunks(level);
      this.nextStructureScanTick = gameTime + STRUCTURE_SCAN_INTERVAL_TICKS;
    }
    int processed = 0;
    while (processed < MAX_CHUNKS_PER_TICK) {
      ChunkPos pos = this.pendingChunks.poll();
      if (pos == null) {
        break;
      }
      long key = pos.m_45588_();
      // The key is removed before the checks, so a chunk that is skipped or fails here can be
      // queued again by a later load or scan.
      this.queuedChunks.remove(key);
      // The chunk may have unloaded while it waited in the queue. shouldProcessChunk is checked
      // again because the waiting target or the processed set may have changed since queueing.
      if (!level.m_7726_().m_5563_(pos.f_45578_, pos.f_45579_) || !shouldProcessChunk(level, pos)) {
        continue;
      }
      // On failure the key stays out of processedChunks, so the next 20-tick scan queues the chunk
      // again while it is still loaded.
      if (processChunk(level, pos)) {
        this.processedChunks.add(key);
      }
      processed++;
    }
  }

  private void queueRelevantLoadedChunks(ServerLevel level) {
    queueIfLoaded(level, new ChunkPos(STATION_POS));
    WorldAnomalyState state = WorldAnomalyState.get(level);
    if (!state.isWheatWaitingPlanned()) {
      return;
    }
    // The arithmetic shift floors negative coordinates to the correct chunk. For example, -5 >> 4
    // gives -1.
    queueIfLoaded(level, new ChunkPos(state.getWheatWaitingX() >> 4, state.getWheatWaitingZ() >> 4));
  }

  private void queueIfLoaded(ServerLevel level, ChunkPos pos) {
    if (level.m_7726_().m_5563_(pos.f_45578_, pos.f_45579_)) {
      queueChunkIfNeeded(level, pos);
    }
  }

  private void queueChunkIfNeeded(ServerLevel level, ChunkPos pos) {
    if (!shouldProcessChunk(level, pos)) {
      return;
    }
    long key = pos.m_45588_();
    // Set.add returns false for a key already queued, which blocks the duplicate offer.
    if (this.queuedChunks.add(key)) {
      this.pendingChunks.offer(pos);
    }
  }

  private boolean shouldProcessChunk(ServerLevel level, ChunkPos pos) {
    long key = pos.m_45588_();
    if (!isStructureChunk(level, pos)) {
      return false;
    }
    if (this.processedChunks.contains(key)) {
      return false;
    }
    return true;
  }

  private boolean isStructureChunk(ServerLevel level, ChunkPos pos) {
    return isStationChunk(pos) || isWaitingChunk(level, pos);
  }

  private boolean isStationChunk(ChunkPos pos) {
    return pos.f_45578_ == (STATION_POS.m_123341_() >> 4) && pos.f_45579_ == (STATION_POS.m_123343_() >> 4);
  }

  /**
   * Returns false until prepareWaitingScene has planned a target.
   */
  private boolean isWaitingChunk(ServerLevel level, ChunkPos pos) {
    WorldAnomalyState state = WorldAnomalyState.get(level);
    return state.isWheatWaitingPlanned()
      && pos.f_45578_ == (state.getWheatWaitingX() >> 4)
      && pos.f_45579_ == (state.getWheatWaitingZ() >> 4);
  }

  /**
   * Runs only in the Wheat Field. The release countdown and the mill screamer run at any hour.
   * From 13000 until the day wraps, only failMidnight runs and every later step is skipped.
   */
  public void tickPlayer(ServerPlayer player) {
    if (player.f_19853_.m_46472_() != ModDimensions.WHEAT_FIELD_LEVEL) {
      return;
    }
    ServerLevel level = (ServerLevel) player.f_19853_;
    WorldAnomalyState state = WorldAnomalyState.get(level);
    long gameTime = level.m_46467_();
    // floorMod folds the running day time into one day. For example, 37000 becomes 13000, and a
    // negative value still lands within 0 to 23999.
    long dayTime = Math.floorMod(level.m_46468_(), 24_000L);
    tickRepeatRelease(player, level, gameTime);
    tickMillScreamer(player, level, state);
    if (dayTime < 13_000L) {
      // Clearing the flag in daylight lets failMidnight fire again the next night.
      player.getPersistentData().m_128473_(MIDNIGHT_FAILED_KEY);
    }
    if (dayTime >= 13_000L) {
      failMidnight(player, level, state);
      return;
    }
    tickWaitingFlyby(player, level, state);
    tickStationScene(player, level, state, gameTime);
    boolean hasTicket = hasTicket(player);
    // Either holding a ticket or being in an active station scene can bring the train, once per
    // world, from 12500 onward. failMidnight clears the placed flag, so the train can be rebuilt
    // on a later day.
    if ((hasTicket || stationScenes.containsKey(player.m_20148_()))
      && dayTime >= TRAIN_ARRIVAL_TIME
      && !state.isWheatTrainPlaced()) {
      if (placeStructure(level, TRAIN_STRUCTURE, TRAIN_POS, Rotation.NONE, false)) {
        state.setWheatTrainPlaced(true);
        DebugLogger.info(
          "Placed Wheat Field train at [{} {} {}]",
          TRAIN_POS.m_123341_(),
          TRAIN_POS.m_123342_(),
          TRAIN_POS.m_123343_()
        );
      }
    }
    long nextLoopTick = player.getPersistentData().m_128454_(TICKET_LOOP_TICK_KEY);
    // Every 146 ticks while a ticket is held, the WHEAT ambient sound is stopped for this player
    // and LOOP is played at the player's position.
    if (hasTicket && gameTime >= nextLoopTick) {
      player.f_8906_.m_9829_(
        new ClientboundStopSoundPacket(
          ModSounds.WHEAT.get().m_11660_(),
          SoundSource.AMBIENT
        )
      );
      level.m_5594_(
        null,
        player.m_20183_(),
        ModSounds.LOOP.get(),
        SoundSource.AMBIENT,
        1.0F,
        1.0F
      );
      player.getPersistentData().m_128356_(
        TICKET_LOOP_TICK_KEY,
        gameTime + TICKET_LOOP_INTERVAL_TICKS
      );
    }
    // The exit check measures to the centre of the train origin block, so it fires within 7 blocks
    // of that point and only once the train exists.
    if (hasTicket
      && state.isWheatTrainPlaced()
      && player.m_20275_(
        TRAIN_POS.m_123341_() + 0.5,
        TRAIN_POS.m_123342_(),
        TRAIN_POS.m_123343_() + 0.5
      ) <= TRAIN_EXIT_DISTANCE_SQR) {
      // The ticket is consumed and scene flags are reset before the teleport, so the next visit
      // starts fresh.
      removeOneTicket(player);
      teleportToOverworld(player);
    }
  }

  /**
   * Works only from the level key that teleportToOverworld targets. The caller gets true once the
   * teleport has been started.
   */
  public boolean tryEnterFromBed(ServerPlayer player) {
    if (player.f_19853_.m_46472_() != Level.f_46428_) {
      return false;
    }
    // The crop scan runs only when the inventory check fails. It can read about 12,900 columns
    // inside the 64-block circle, times up to 33 heights, before returning false.
    if (!hasWheat(player) && !hasNearbyWheatCrop((ServerLevel) player.f_19853_, player.m_20183_())) {
      return false;
    }
    GotoWheatFieldCommand.beginWheatFieldTeleport(player, false, true);
    return true;
  }

  /**
   * Removes the friend and Crossign of any scene, so no scene entities outlive the player. The
   * station chunk is unforced only when no mill screamer scene is left for any player.
   */
  public void onPlayerLoggedOut(ServerPlayer player) {
    if (player.f_19853_ instanceof ServerLevel level) {
      StationScene scene = stationScenes.remove(player.m_20148_());
      if (scene != null) {
        WheatFriendEntity friend = getFriend(level, scene);
        if (friend != null) {
          friend.m_146870_();
        }
        CrossignEntity crossign = getCrossign(level, scene);
        if (crossign != null) {
          crossign.m_146870_();
        }
      }
      MillScreamerScene millScene = millScreamerScenes.remove(player.m_20148_());
      if (millScene != null) {
        WheatFriendEntity friend = getFriend(level, millScene.friendId);
        if (friend != null) {
          friend.m_146870_();
        }
        CrossignEntity crossign = getCrossign(level, millScene.crossignId);
        if (crossign != null) {
          crossign.m_146870_();
        }
        if (millScreamerScenes.isEmpty()) {
          setStationChunkForced(level, false);
        }
      }
    } else {
      stationScenes.remove(player.m_20148_());
      millScreamerScenes.remove(player.m_20148_());
    }
  }

  private boolean processChunk(ServerLevel level, ChunkPos pos) {
    // Each placer returns true for chunks that are not its own, so this is false only when a real
    // placement failed. If the station fails, the waiting placer is skipped until the chunk is
    // retried.
    return placeStationOnce(level, pos) && placeWaitingOnce(level, pos);
  }

  private boolean placeStationOnce(ServerLevel level, ChunkPos chunkPos) {
    int stationChunkX = STATION_POS.m_123341_() >> 4;
    int stationChunkZ = STATION_POS.m_123343_() >> 4;
    if (chunkPos.f_45578_ != stationChunkX || chunkPos.f_45579_ != stationChunkZ) {
      return true;
    }
    WorldAnomalyState state = WorldAnomalyState.get(level);
    // Anything other than air or field terrain in the 16x8x16 box counts as an existing station.
    // This also stops a second placement after a restart, when processedChunks is empty again.
    boolean stationExists = hasNonFieldBlocks(level, STATION_POS, 16, 8, 16);
    if (stationExists) {
      if (!state.hasVisitedWheatField()) {
        state.setVisitedWheatField(true);
      }
      dropWaitingBookOnce(level, state);
      return true;
    }
    // The 180-degree rotation is offset by getRotatedPlacementPos, so the rotated station still
    // fills the box that starts at STATION_POS.
    if (!placeStructure(level, STATION_STRUCTURE, STATION_POS, Rotation.CLOCKWISE_180, false)) {
      return false;
    }
    state.setVisitedWheatField(true);
    dropWaitingBookOnce(level, state);
    DebugLogger.info(
      "Placed Wheat Field station at [{} {} {}]",
      STATION_POS.m_123341_(),
      STATION_POS.m_123342_(),
      STATION_POS.m_123343_()
    );
    return true;
  }

  /**
   * Places the structure only in the planned target's chunk. It places again when the state flag
   * is unset, or when the flag is set but the 20x24x20 box holds only field terrain, for example
   * after the structure was removed.
   */
  private boolean placeWaitingOnce(ServerLevel level, ChunkPos chunkPos) {
    WorldAnomalyState state = WorldAnomalyState.get(level);
    if (!state.isWheatWaitingPlanned()) {
      return true;
    }
    int x = state.getWheatWaitingX();
    int z = state.getWheatWaitingZ();
    if (chunkPos.f_45578_ != (x >> 4) || chunkPos.f_45579_ != (z >> 4)) {
      return true;
    }
    BlockPos origin = new BlockPos(x, WHEAT_Y, z);
    if (!state.isWheatWaitingPlaced() || !hasNonFieldBlocks(level, origin, 20, 24, 20)) {
      if (!placeStructure(level, WAITING_STRUCTURE, origin, Rotation.NONE, false)) {
        return false;
      }
      // The chest is filled only on a fresh placement, so keeping an existing structure does not
      // add duplicate items.
      fillWaitingChest(level, origin);
    }
    // The flag and the log line are also written when the structure was already standing.
    state.setWheatWaitingPlaced(true);
    DebugLogger.info("Placed Wheat Field waiting structure at [{} {}]", x, z);
    return true;
  }

  // True if the box contains anything other than the generated field terrain.
  private boolean hasNonFieldBlocks(
    ServerLevel level,
    BlockPos origin,
    int sizeX,
    int sizeY,
    int sizeZ
  ) {
    // The box is scanned from the origin toward the positive axes and returns on the first other
    // block. The station's 16x8x16 box is at most 2048 reads.
    BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
    for (int dx = 0; dx < sizeX; dx++) {
      for (int dy = 0; dy < sizeY; dy++) {
        for (int dz = 0; dz < sizeZ; dz++) {
          mutable.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
          BlockState state = level.m_8055_(mutable);
          if (state.m_60795_()
            || state.m_60713_(Blocks.f_50092_)
            || state.m_60713_(No_one_here.WHEAT_FIELD_WHEAT.get())
            || state.m_60713_(Blocks.f_50093_)
            || state.m_60713_(Blocks.f_50493_)
            || state.m_60713_(Blocks.f_50752_)) {
            continue;
          }
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Fills only the first chest found in dx, dy, dz order, within the same 20x24x20 box that
   * placeWaitingOnce checks. Each item goes into the first empty slot. If no chest is found, the
   * method only logs.
   */
  private void fillWaitingChest(ServerLevel level, BlockPos origin) {
    BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
    for (int dx = 0; dx < 20; dx++) {
      for (int dy = 0; dy < 24; dy++) {
        for (int dz = 0; dz < 20; dz++) {
          mutable.m_122178_(origin.m_123341_() + dx, origin.m_123342_() + dy, origin.m_123343_() + dz);
          BlockEntity blockEntity = level.m_7702_(mutable);
          if (blockEntity instanceof ChestBlockEntity chest) {
            addToContainer(chest, new ItemStack(ModItems.TICKET.get()));
            addToContainer(chest, createNoShowBook());
            // Marks the block entity changed, so the new contents are saved with the chunk.
            blockEntity.m_6596_();
            return;
          }
        }
      }
    }
    DebugLogger.debug(
      "No chest found in waiting structure near [{} {} {}]",
      origin.m_123341_(),
      origin.m_123342_(),
      origin.m_123343_()
    );
  }

  /**
   * Puts the stack into the first empty slot. If no slot is empty, the stack is not placed
   * anywhere.
   */
  private void addToContainer(Container container, ItemStack stack) {
    for (int slot = 0; slot < container.m_6643_(); slot++) {
      if (container.m_8020_(slot).m_41619_()) {
        container.m_6836_(slot, stack);
        return;
      }
    }
  }

  /**
   * Runs at most once per world, and only after the waiting target is planned, because the book
   * carries its coordinates.
   */
  private void dropWaitingBookOnce(ServerLevel level, WorldAnomalyState state) {
    if (!state.isWheatWaitingPlanned() || state.isWheatStationBookDropped()) {
      return;
    }
    BlockPos dropPos = findStationBookDropPos(level);
    ItemStack book = createWaitingBook(state.getWheatWaitingX(), state.getWheatWaitingZ());
    ItemEntity item = new ItemEntity(
      level,
      dropPos.m_123341_() + 0.5,
      dropPos.m_123342_() + 0.15,
      dropPos.m_123343_() + 0.5,
      book
    );
    // A 20-tick pickup delay before anyone can collect the book.
    item.m_32010_(20);
    level.m_7967_(item);
    state.setWheatStationBookDropped(true);
  }

  // First air block above a solid floor inside the station footprint.
  private BlockPos findStationBookDropPos(ServerLevel level) {
    BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
    // Goes layer by layer from WHEAT_Y up to below 10, or below the level's height limit if that
    // is lower, so the lowest free spot in the station footprint wins. If nothing matches, the
    // drop goes one block above STATION_POS.
    for (int y = WHEAT_Y; y < Math.min(level.m_151558_(), 10); y++) {
      for (int dx = 0; dx < 16; dx++) {
        for (int dz = 0; dz < 16; dz++) {
          mutable.m_122178_(STATION_POS.m_123341_() + dx, y, STATION_POS.m_123343_() + dz);
          if (level.m_8055_(mutable).m_60795_() && !level.m_8055_(mutable.m_7495_()).m_60812_(level, mutable.m_7495_()).m_83281_()) {
            return mutable.m_7949_();
          }
        }
      }
    }
    return STATION_POS.m_7494_();
  }

  private ItemStack createWaitingBook(int waitingX, int waitingZ) {
    ItemStack book = new ItemStack(Items.f_42615_);
    CompoundTag tag = book.m_41784_();
    // Title, author and page text are resolved to plain strings on the server, so the book is
    // fixed in the server's language, with the waiting X and Z filled into the text.
    tag.m_128359_("title", Component.m_237115_("book.no_one_here.wheat_waiting.title").getString());
    tag.m_128359_("author", Component.m_237115_("book.no_one_here.wheat_waiting.author").getString());
    String text = Component.m_237110_(
      "book.no_one_here.wheat_waiting.text",
      waitingX,
      waitingZ
    ).getString();
    ListTag pages = new ListTag();
    // The page is stored as serialised component JSON holding that plain text.
    pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(text))));
    tag.m_128365_("pages", pages);
    return book;
  }

  private ItemStack createNoShowBook() {
    ItemStack book = new ItemStack(Items.f_42615_);
    CompoundTag tag = book.m_41784_();
    tag.m_128359_("title", Component.m_237115_("book.no_one_here.wheat_no_show.title").getString());
    tag.m_128359_("author", Component.m_237115_("book.no_one_here.wheat_no_show.author").getString());
    // Unlike the waiting book, the page is serialised as a translatable component, while the title
    // and author are still resolved on the server.
    ListTag pages = new ListTag();
    pages.add(
      StringTag.m_129297_(
        Component.Serializer.m_130703_(
          Component.m_237115_("book.no_one_here.wheat_no_show.text")
        )
      )
    );
    tag.m_128365_("pages", pages);
    return book;
  }

  /**
   * Checks two inventory lists, f_35974_ first and then f_35976_. Any matching stack counts,
   * whatever its size.
   */
  private boolean hasTicket(ServerPlayer player) {
    for (ItemStack stack : player.m_150109_().f_35974_) {
      if (stack.m_150930_(ModItems.TICKET.get())) {
        return true;
      }
    }
    for (ItemStack stack : player.m_150109_().f_35976_) {
      if (stack.m_150930_(ModItems.TICKET.get())) {
        return true;
      }
    }
    return false;
  }

  private boolean hasWheat(ServerPlayer player) {
    for (ItemStack stack : player.m_150109_().f_35974_) {
      if (stack.m_150930_(Items.f_42405_)) {
        return true;
      }
    }
    for (ItemStack stack : player.m_150109_().f_35976_) {
      if (stack.m_150930_(Items.f_42405_)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Searches a circle of radius 64 around the player, from 16 below to 16 above, clamped to the
   * level's height limits. It returns on the first matching block.
   */
  private boolean hasNearbyWheatCrop(ServerLevel level, BlockPos center) {
    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    int radius = 64;
    int minY = Math.max(level.m_141937_(), center.m_123342_() - 16);
    int maxY = Math.min(level.m_151558_() - 1, center.m_123342_() + 16);
    for (int x = center.m_123341_() - radius; x <= center.m_123341_() + radius; x++) {
      for (int z = center.m_123343_() - radius; z <= center.m_123343_() + radius; z++) {
        int dx = x - center.m_123341_();
        int dz = z - center.m_123343_();
        // Skips columns outside the circle. For example, dx 50 and dz 50 give 5000, which is more
        // than 4096.
        if (dx * dx + dz * dz > radius * radius) {
          continue;
        }
        for (int y = minY; y <= maxY; y++) {
          pos.m_122178_(x, y, z);
          if (level.m_8055_(pos).m_60713_(Blocks.f_50092_)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Shrinks only the first ticket stack found, searching f_35974_ before f_35976_. The loops
   * continue but take nothing more once removed is set.
   */
  private void removeOneTicket(ServerPlayer player) {
    boolean removed = false;
    for (ItemStack stack : player.m_150109_().f_35974_) {
      if (!removed && stack.m_150930_(ModItems.TICKET.get())) {
        stack.m_41774_(1);
        removed = true;
      }
    }
    for (ItemStack stack : player.m_150109_().f_35976_) {
      if (!removed && stack.m_150930_(ModItems.TICKET.get())) {
        stack.m_41774_(1);
        removed = true;
      }
    }
    // Resetting these keys lets the loop sound, the midnight Crossign and the flyby happen again
    // on a later visit. STATION_SCENE_DONE_KEY is not reset here.
    player.getPersistentData().m_128473_(TICKET_LOOP_TICK_KEY);
    player.getPersistentData().m_128473_(CROSSIGN_SPAWNED_KEY);
    player.getPersistentData().m_128473_(MIDNIGHT_FAILED_KEY);
    player.getPersistentData().m_128473_(WAITING_FLYBY_TRIGGERED_KEY);
    stationScenes.remove(player.m_20148_());
  }

  /**
   * If the overworld level is missing, nothing happens.
   */
  private void teleportToOverworld(ServerPlayer player) {
    ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
    if (overworld == null) {
      return;
    }
    BlockPos reference;
    // Uses the player's own respawn position when it is set in the overworld. Otherwise it uses
    // the overworld's shared spawn position, and DimensionSafetyService takes that position as its
    // reference for the teleport.
    if (player.m_8963_() == Level.f_46428_ && player.m_8961_() != null) {
      reference = player.m_8961_();
    } else {
      reference = overworld.m_220360_();
    }
    DimensionSafetyService.teleportAndSetRespawn(
      player,
      overworld,
      reference
    );
  }

  /**
   * Has two modes. While an exit countdown runs, the player's motion is zeroed every tick and the
   * chase logic is skipped. Otherwise, an active chase keeps one Crossign alive by scheduling a
   * new one 20 ticks after none is found.
   */
  private void tickRepeatRelease(ServerPlayer player, ServerLevel level, long gameTime) {
    long exitTick = player.getPersistentData().m_128454_(WHEAT_RELEASE_EXIT_TICK_KEY);
    if (exitTick > 0L) {
      player.m_20256_(Vec3.f_82478_);
      if (gameTime >= exitTick) {
        player.getPersistentData().m_128473_(WHEAT_RELEASE_EXIT_TICK_KEY);
        player.getPersistentData().m_128379_(WHEAT_REPEAT_CHASE_ACTIVE_KEY, false);
        teleportToOverworld(player);
        // The sound plays only if the teleport actually put the player in the overworld.
        if (player.f_19853_ instanceof ServerLevel overworld
          && overworld.m_46472_() == Level.f_46428_) {
          overworld.m_5594_(
            null,
            player.m_20183_(),
            ModSounds.NEW_WORLD.get(),
            SoundSource.VOICE,
            1.0F,
            1.0F
          );
        }
      }
      return;
    }
    if (!player.getPersistentData().m_128471_(WHEAT_REPEAT_CHASE_ACTIVE_KEY)) {
      return;
    }
    long chaseTick = player.getPersistentData().m_128454_(WHEAT_REPEAT_CHASE_TICK_KEY);
    // With nothing scheduled and no living chase Crossign within 256 blocks, a spawn is set for 20
    // ticks later. If one is still alive, nothing happens.
    if (chaseTick <= 0L && !hasActiveReleaseCrossign(level, player)) {
      player.getPersistentData().m_128356_(WHEAT_REPEAT_CHASE_TICK_KEY, gameTime + 20L);
      return;
    }
    if (chaseTick > 0L && gameTime >= chaseTick) {
      // Resetting to 0 before spawning means a failed spawn is rescheduled by the branch above on
      // the next tick.
      player.getPersistentData().m_128356_(WHEAT_REPEAT_CHASE_TICK_KEY, 0L);
      spawnReleaseCrossign(level, player);
    }
  }

  // Spawns the chasing Crossign 90 blocks behind the player.
  private void spawnReleaseCrossign(ServerLevel level, ServerPlayer player) {
    CrossignEntity crossign = ModEntities.CROSSIGN.get().m_20615_(level);
    if (crossign == null) {
      return;
    }
    // Only the horizontal part of the look direction is used. When the player looks almost
    // straight up or down, the spawn falls back to behind along -x.
    Vec3 look = player.m_20154_();
    Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
    if (horizontal.m_82556_() < 0.001) {
      horizontal = new Vec3(1.0, 0.0, 0.0);
    }
    // For example, a player at (0, y, 0) facing +z gets a spawn at block (0, 4, -90), centred at
    // (0.5, 4, -89.5).
    Vec3 spawn = player.m_20182_().m_82546_(horizontal.m_82541_().m_82490_(90.0));
    BlockPos pos = new BlockPos(spawn.f_82479_, WHEAT_Y, spawn.f_82481_);
    // Loads the target chunk first, so the entity is added to a loaded chunk 90 blocks away.
    level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    crossign.m_7678_(pos.m_123341_() + 0.5, WHEAT_Y, pos.m_123343_() + 0.5, player.m_146908_(), 0.0F);
    crossign.startWheatReleaseChase(player);
    level.m_7967_(crossign);
    DebugLogger.info(
      "Spawned repeat Wheat Field Crossign for {} at [{} {} {}]",
      player.m_36316_().getName(),
      pos.m_123341_(),
      pos.m_123342_(),
      pos.m_123343_()
    );
  }

  private boolean hasActiveReleaseCrossign(ServerLevel level, ServerPlayer player) {
    // The player's bounding box grown by 256 in every direction. Only a living Crossign chasing
    // this player's UUID counts.
    AABB area = player.m_20191_().m_82400_(256.0);
    return !level.m_6443_(
      CrossignEntity.class,
      area,
      crossign -> crossign.m_6084_() && crossign.isWheatReleaseChaseFor(player.m_20148_())
    ).isEmpty();
  }

  /**
   * Runs once per night per player. It removes the train blocks and clears the world flag, stops
   * the LOOP sound and the loop timer, then spawns a Crossign unless this player already has one
   * alive nearby.
   */
  private void failMidnight(ServerPlayer player, ServerLevel level, WorldAnomalyState state) {
    if (player.getPersistentData().m_128471_(MIDNIGHT_FAILED_KEY)) {
      return;
    }
    // The flag is set before spawning, so a failed spawn is not retried until the next night.
    player.getPersistentData().m_128379_(MIDNIGHT_FAILED_KEY, true);
    if (state.isWheatTrainPlaced()) {
      clearStructure(level, TRAIN_STRUCTURE, TRAIN_POS, Rotation.NONE);
      state.setWheatTrainPlaced(false);
    }
    player.f_8906_.m_9829_(
      new ClientboundStopSoundPacket(
        ModSounds.LOOP.get().m_11660_(),
        SoundSource.AMBIENT
      )
    );
    player.getPersistentData().m_128473_(TICKET_LOOP_TICK_KEY);
    // Spawns again when the earlier Crossign is gone or more than 160 blocks away horizontally or
    // 32 vertically, even though the spawned flag is set.
    if (!player.getPersistentData().m_128471_(CROSSIGN_SPAWNED_KEY)
      || !hasActiveCrossignNear(level, player)) {
      if (spawnCrossign(level, player)) {
        player.getPersistentData().m_128379_(CROSSIGN_SPAWNED_KEY, true);
      }
    }
  }

  private boolean hasActiveCrossignNear(ServerLevel level, ServerPlayer player) {
    AABB area = player.m_20191_().m_82377_(160.0, 32.0, 160.0);
    return !level.m_6443_(CrossignEntity.class, area, LivingEntity::m_6084_).isEmpty();
  }

  // Tries up to 16 random points 72-112 blocks away, preferring a loaded chunk.
  private boolean spawnCrossign(ServerLevel level, ServerPlayer player) {
    double x = player.m_20185_();
    double z = player.m_20189_();
    // Each try is 72 to 112 blocks away. If none of the 16 tries lands in a loaded chunk, the last
    // random point is used anyway.
    for (int attempt = 0; attempt < 16; attempt++) {
      double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
      double distance = 72.0 + level.f_46441_.m_188500_() * 40.0;
      x = player.m_20185_() + Math.cos(angle) * distance;
      z = player.m_20189_() + Math.sin(angle) * distance;
      if (level.m_7726_().m_5563_((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4)) {
        break;
      }
    }
    CrossignEntity entity = ModEntities.CROSSIGN.get().m_20615_(level);
    if (entity == null) {
      return false;
    }
    entity.m_7678_(x, WHEAT_Y, z, level.f_46441_.m_188501_() * 360.0F, 0.0F);
    entity.m_21530_();
    boolean added = level.m_7967_(entity);
    if (added) {
      DebugLogger.info(
        "Spawned Crossign at [{} {} {}]",
        entity.m_20183_().m_123341_(),
        entity.m_20183_().m_123342_(),
        entity.m_20183_().m_123343_()
      );
    }
    return added;
  }

  private void tickWaitingFlyby(ServerPlayer player, ServerLevel level, WorldAnomalyState state) {
    // Fires once per player, within 50 horizontal blocks of the centre of the waiting target. The
    // flag is set only after a successful spawn, so a failure is retried every tick while the
    // player stays in range.
    if (!state.isWheatWaitingPlanned()
      || player.getPersistentData().m_128471_(WAITING_FLYBY_TRIGGERED_KEY)) {
      return;
    }
    double waitingX = state.getWheatWaitingX() + 0.5;
    double waitingZ = state.getWheatWaitingZ() + 0.5;
    double dx = player.m_20185_() - waitingX;
    double dz = player.m_20189_() - waitingZ;
    if (dx * dx + dz * dz > WAITING_FLYBY_TRIGGER_DISTANCE_SQR) {
      return;
    }
    if (spawnWaitingFlyby(level, player, waitingX, waitingZ)) {
      player.getPersistentData().m_128379_(WAITING_FLYBY_TRIGGERED_KEY, true);
    }
  }

  // Spawns a Crossign on the far side of the waiting structure, flying towards the player.
  private boolean spawnWaitingFlyby(
    ServerLevel level,
    ServerPlayer player,
    double waitingX,
    double waitingZ
  ) {
    // The aim point is raised to 40% of the player's height. For example, with the player 30
    // blocks east of the target, the spawn is 36 blocks west of it, so the Crossign crosses the
    // structure toward the player.
    Vec3 waiting = new Vec3(waitingX, player.m_20186_() + player.m_20206_() * 0.4, waitingZ);
    Vec3 toPlayer = player.m_20182_().m_82546_(waiting);
    Vec3 direction = toPlayer.m_82556_() > 0.001 ? toPlayer.m_82541_() : new Vec3(1.0, 0.0, 0.0);
    Vec3 spawn = waiting.m_82546_(direction.m_82490_(WAITING_FLYBY_SPAWN_DISTANCE));
    int chunkX = (int) Math.floor(spawn.f_82479_) >> 4;
    int chunkZ = (int) Math.floor(spawn.f_82481_) >> 4;
    // Returns false instead of loading the spawn chunk, which leaves the trigger free to retry.
    if (!level.m_7726_().m_5563_(chunkX, chunkZ)) {
      return false;
    }
    CrossignEntity entity = ModEntities.CROSSIGN.get().m_20615_(level);
    if (entity == null) {
      return false;
    }
    entity.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
    entity.setFlyby(direction);
    boolean added = level.m_7967_(entity);
    if (added) {
      DebugLogger.info(
        "Spawned waiting Crossign flyby at [{} {} {}]",
        entity.m_20183_().m_123341_(),
        entity.m_20183_().m_123342_(),
        entity.m_20183_().m_123343_()
      );
    }
    return added;
  }

  /**
   * First it waits until the player is within 45 blocks of the placed waiting structure, then
   * spawns a friend at the fixed mill position and records the scene once per player. After that,
   * each tick it turns the friend, launches a Crossign, carries the friend away and ends the
   * scene.
   */
  private void tickMillScreamer(ServerPlayer player, ServerLevel level, WorldAnomalyState state) {
    UUID playerId = player.m_20148_();
    MillScreamerScene scene = millScreamerScenes.get(playerId);
    if (scene == null) {
      if (!state.isWheatWaitingPlanned()
        || !state.isWheatWaitingPlaced()
        || player.getPersistentData().m_128471_(MILL_SCREAMER_TRIGGERED_KEY)) {
        return;
      }
      double waitingX = state.getWheatWaitingX() + 0.5;
      double waitingZ = state.getWheatWaitingZ() + 0.5;
      double dx = player.m_20185_() - waitingX;
      double dz = player.m_20189_() - waitingZ;
      if (dx * dx + dz * dz > MILL_SCREAMER_TRIGGER_DISTANCE_SQR) {
        return;
      }
      WheatFriendEntity friend = spawnMillScreamerFriend(level, player);
      if (friend == null) {
        return;
      }
      // The station chunk stays forced while any mill scene exists. finishMillScreamer releases it
      // when the map empties.
      setStationChunkForced(level, true);
      // Stored in persistent data, so the scene never starts again for this player, even after a
      // restart.
      player.getPersistentData().m_128379_(MILL_SCREAMER_TRIGGERED_KEY, true);
      millScreamerScenes.put(playerId, new MillScreamerScene(friend.m_20148_()));
      return;
    }
    WheatFriendEntity friend = getFriend(level, scene.friendId);
    // If the friend entity cannot be found, the scene ends and its parts are cleaned up.
    if (friend == null) {
      finishMillScreamer(level, player, scene);
      return;
    }
    if (!scene.attackStarted) {
      // Waits until the player is within 20 blocks of the friend (400 squared). Once turning has
      // started, distance no longer matters.
      if (!scene.turning && player.m_20280_(friend) > MILL_SCREAMER_ATTACK_DISTANCE_SQR) {
        return;
      }
      scene.turning = true;
      if (!smoothFaceEntityToPlayer(
        friend,
        player,
        MILL_SCREAMER_TURN_SPEED,
        MILL_SCREAMER_TURN_EPSILON
      )) {
        return;
      }
      // If the spawn fails, the next tick tries again, because the friend is already facing the
      // player and the turn check passes at once.
      CrossignEntity crossign = spawnStationCrossign(level, friend);
      if (crossign == null) {
        return;
      }
      scene.crossignId = crossign.m_20148_();
      scene.attackStarted = true;
      return;
    }
    CrossignEntity crossign = getCrossign(level, scene.crossignId);
    if (crossign == null) {
      finishMillScreamer(level, player, scene);
      return;
    }
    // 4.0 squared means the Crossign is within 2 blocks. The scream plays once, because carrying
    // latches.
    if (!scene.carrying && crossign.m_20280_(friend) <= 4.0) {
      scene.carrying = true;
      level.m_6269_(
        null,
        friend,
        ModSounds.SCREAM1.get(),
        SoundSource.HOSTILE,
        1.7F,
        1.0F
      );
    }
    if (scene.carrying) {
      // Each tick while carrying, the friend is moved onto the Crossign's position, with the
      // Crossign's yaw applied to the friend, until the Crossign is 100 blocks from the station
      // centre.
      friend.m_7678_(crossign.m_20185_(), crossign.m_20186_(), crossign.m_20189_(), crossign.m_146908_(), 0.0F);
      if (crossign.m_20275_(
        STATION_POS.m_123341_() + 0.5,
        WHEAT_Y,
        STATION_POS.m_123343_() + 0.5
      ) >= STATION_FRIEND_ESCAPE_DISTANCE_SQR) {
        crossign.m_146870_();
        finishMillScreamer(level, player, scene);
      }
    }
  }

  private WheatFriendEntity spawnMillScreamerFriend(ServerLevel level, ServerPlayer player) {
    // Forcing and loading the station chunk keeps it loaded while the friend spawns and the scene
    // runs, even with the player about 200 blocks away at the waiting structure.
    setStationChunkForced(level, true);
    level.m_6325_(STATION_POS.m_123341_() >> 4, STATION_POS.m_123343_() >> 4);
    BlockPos pos = MILL_SCREAMER_FRIEND_POS;
    WheatFriendEntity friend = ModEntities.WHEAT_FRIEND.get().m_20615_(level);
    if (friend == null) {
      return null;
    }
    friend.m_7678_(
      pos.m_123341_() + 0.5,
      pos.m_123342_(),
      pos.m_123343_() + 0.5,
      180.0F,
      0.0F
    );
    friend.init(player, player);
    friend.setObfuscatedNameVisible(player.m_36316_().getName());
    level.m_7967_(friend);
    return friend;
  }

  /**
   * Removes whichever scene entities still exist and drops the map entry. The forced chunk is
   * released only when no player has a mill scene.
   */
  private void finishMillScreamer(
    ServerLevel level,
    ServerPlayer player,
    MillScreamerScene scene
  ) {
    WheatFriendEntity friend = getFriend(level, scene.friendId);
    if (friend != null) {
      friend.m_146870_();
    }
    CrossignEntity crossign = getCrossign(level, scene.crossignId);
    if (crossign != null) {
      crossign.m_146870_();
    }
    millScreamerScenes.remove(player.m_20148_());
    if (millScreamerScenes.isEmpty()) {
      setStationChunkForced(level, false);
    }
  }

  private void setStationChunkForced(ServerLevel level, boolean forced) {
    ChunkPos chunk = new ChunkPos(STATION_POS);
    level.m_8602_(chunk.f_45578_, chunk.f_45579_, forced);
  }

  /**
   * A one-time station dialogue per player, run as a state machine in StationScene. It starts when
   * a ticket holder is within 9 blocks of the station centre, and after 50 seconds it runs the
   * friend spawn, dialogue, ticket hand-over and abduction. Every ending sets
   * STATION_SCENE_DONE_KEY.
   */
  private void tickStationScene(
    ServerPlayer player,
    ServerLevel level,
    WorldAnomalyState state,
    long gameTime
  ) {
    UUID playerId = player.m_20148_();
    StationScene scene = stationScenes.get(playerId);
    if (scene == null) {
      if (player.getPersistentData().m_128471_(STATION_SCENE_DONE_KEY)
        || !hasTicket(player)
        || player.m_20275_(
        STATION_POS.m_123341_() + 0.5,
        WHEAT_Y,
        STATION_POS.m_123343_() + 0.5
      ) > STATION_SCENE_DISTANCE_SQR) {
        return;
      }
      stationScenes.put(
        playerId,
        new StationScene(gameTime + STATION_FRIEND_DELAY_TICKS)
      );
      return;
    }
    // The friend is looked up by UUID on every tick and is null before it spawns or once it is
    // gone, so stages that need it check for null.
    WheatFriendEntity friend = getFriend(level, scene);
    switch (scene.stage) {
      case WAITING_TO_SPAWN -> {
        if (gameTime < scene.nextTick) {
          return;
        }
        // If no spot or no loaded chunk is found, the stage does not change, so spawning is
        // retried every tick.
        friend = spawnStationFriend(level, player);
        if (friend != null) {
          scene.friendId = friend.m_20148_();
          // The speaker name is stored before the greeting, so sayAsPlayer shows the friend's
          // appearance name and not the player's.
          scene.speakerName = friend.getAppearanceName();
          sayDialogueAsPlayer(player, "greeting");
          scene.stage = StationSceneStage.WAITING_LOOK;
        }
      }
      case WAITING_LOOK -> {
        if (friend == null) {
          finishStationSceneWithoutTicket(player, scene);
          return;
        }
        faceEntityToPlayer(friend, player);
        // The next line waits until the player actually looks at the friend. The following delay
        // is the typing time of stay_here plus 60 ticks.
        if (isLookingAt(player, friend)) {
          sayDialogueAsPlayer(player, "cozy_place");
          scene.stage = StationSceneStage.COZY_DELAY;
          scene.nextTick = gameTime
            + dialogueTypingDelay("stay_here")
            + 60L;
        }
      }
      // Each advanceDialogueLine stage waits for nextTick, says its line, and sets the next wait
      // from the length of the line that follows, so lines arrive at a reading pace.
      case COZY_DELAY ->
        advanceDialogueLine(
          player,
          scene,
          gameTime,
          "stay_here",
          StationSceneStage.STAY_DELAY,
          dialogueTypingDelay("leaving_forever") + 40L
        );
      case STAY_DELAY ->
        advanceDialogueLine(
          player,
          scene,
          gameTime,
          "leaving_forever",
          StationSceneStage.LEAVE_DELAY,
          30L
        );
      case LEAVE_DELAY -> {
        if (gameTime < scene.nextTick) {
          return;
        }
        if (friend != null) {
          // The friend turns toward a clear point 8 blocks away for 80 ticks before facing the
          // player again.
          facePosition(friend, findOpenLookTarget(level, friend));
        }
        scene.stage = StationSceneStage.LOOK_SIDE_DELAY;
        scene.nextTick = gameTime + 80L;
      }
      case LOOK_SIDE_DELAY -> {
        if (gameTime < scene.nextTick) {
          return;
        }
        if (friend != null) {
          faceEntityToPlayer(friend, player);
        }
        sayDialogueAsPlayer(player, "ask_ticket");
        scene.stage = StationSceneStage.ASK_TICKET_DELAY;
        scene.nextTick = gameTime + dialogueTypingDelay("throw_ticket") + 10L;
      }
      case ASK_TICKET_DELAY -> {
        if (gameTime < scene.nextTick) {
          return;
        }
        sayDialogueAsPlayer(player, "throw_ticket");
        scene.stage = StationSceneStage.WAITING_TICKET;
        scene.nextTick = gameTime + STATION_TICKET_TIMEOUT_TICKS;
      }
      case WAITING_TICKET -> {
        if (friend == null) {
          finishStationSceneWithoutTicket(player, scene);
          return;
        }
        // After 60 seconds with no ticket thrown, the friend escapes and the scene ends without
        // the abduction.
        if (gameTime >= scene.nextTick) {
          startStationFriendEscape(player, scene, friend);
          return;
        }
        faceEntityToPlayer(friend, player);
        ItemEntity ticket = findDroppedTicket(level, friend);
        if (ticket != null) {
          ItemStack held = new ItemStack(ModItems.TICKET.get());
          // Takes one ticket from the dropped stack and removes the item entity only when it is
          // empty, so extra tickets stay on the ground. The friend holds a fresh single-ticket
          // stack.
          ticket.m_32055_().m_41774_(1);
          if (ticket.m_32055_().m_41619_()) {
            ticket.m_146870_();
          }
          friend.hold(held);
          // Sets the friend's pitch to 35, to look down at the ticket during the pause.
          friend.m_146926_(35.0F);
          scene.stage = StationSceneStage.HMM_DELAY;
          scene.nextTick = gameTime + 35L;
        }
      }
      case HMM_DELAY ->
        advanceDialogueLine(
          player,
          scene,
          gameTime,
          "hmm",
          StationSceneStage.TIME_DELAY,
          dialogueTypingDelay("little_time") + 20L
        );
      case TIME_DELAY ->
        advanceDialogueLine(
          player,
          scene,
          gameTime,
          "little_time",
          StationSceneStage.WAIT_ADVICE_DELAY,
          dialogueTypingDelay("wait_here") + 10L
        );
      case WAIT_ADVICE_DELAY ->
        advanceDialogueLine(
          player,
          scene,
          gameTime,
          "wait_here",
          StationSceneStage.CROSSIGN_DELAY,
          100L
        );
      case CROSSIGN_DELAY -> {
        if (friend == null) {
          finishStationSceneWithoutTicket(player, scene);
          return;
        }
        if (gameTime < scene.nextTick) {
          return;
        }
        // A failed Crossign spawn keeps this stage, so the spawn is retried on the next tick.
        CrossignEntity crossign = spawnStationCrossign(level, friend);
        if (crossign != null) {
          scene.crossignId = crossign.m_20148_();
          scene.stage = StationSceneStage.CROSSIGN_ATTACK;
        }
      }
      case CROSSIGN_ATTACK -> tickStationAbduction(player, level, scene, friend);
      case FRIEND_ESCAPE -> tickStationFriendEscape(player, scene, friend);
    }
  }

  private void advanceLine(
    ServerPlayer player,
    StationScene scene,
    long gameTime,
    String text,
    StationSceneStage next,
    long delay
  ) {
    // Does nothing until nextTick. Then it sends the text, moves to the next stage and restarts
    // the timer.
    if (gameTime < scene.nextTick) {
      return;
    }
    sayAsPlayer(player, text);
    scene.stage = next;
    scene.nextTick = gameTime + delay;
  }

  private void advanceDialogueLine(
    ServerPlayer player,
    StationScene scene,
    long gameTime,
    String key,
    StationSceneStage next,
    long delay
  ) {
    advanceLine(player, scene, gameTime, dialogue(key), next, delay);
  }

  // Three ticks per character, clamped to 35-100 ticks.
  private long typingDelay(String text) {
    return Math.max(35L, Math.min(100L, text.length() * 3L));
  }

  private long dialogueTypingDelay(String key) {
    return typingDelay(dialogue(key));
  }

  private void sayDialogueAsPlayer(ServerPlayer player, String key) {
    sayAsPlayer(player, dialogue(key));
  }

  private String dialogue(String key) {
    // Resolved on the server, so line lengths, and therefore the typing delays, depend on the
    // server's language.
    return Component.m_237115_("dialog.no_one_here.station_friend." + key).getString();
  }

  private WheatFriendEntity spawnStationFriend(ServerLevel level, ServerPlayer player) {
    Vec3 look = player.m_20154_();
    // Looks for a spot behind the player. The chunk check prevents adding an entity to an unloaded
    // chunk, and any failure returns null so the caller retries.
    Vec3 spawn = findStationFriendSpawn(level, player, look);
    if (spawn == null) {
      return null;
    }
    BlockPos blockPos = new BlockPos(spawn.f_82479_, WHEAT_Y, spawn.f_82481_);
    if (!level.m_7726_().m_5563_(blockPos.m_123341_() >> 4, blockPos.m_123343_() >> 4)) {
      return null;
    }
    WheatFriendEntity friend = ModEntities.WHEAT_FRIEND.get().m_20615_(level);
    if (friend == null) {
      return null;
    }
    friend.m_7678_(spawn.f_82479_, WHEAT_Y, spawn.f_82481_, player.m_146908_(), 0.0F);
    // The appearance is set and the friend turned toward the player before the entity is added to
    // the level.
    initStationFriendAppearance(level, player, friend);
    faceEntityToPlayer(friend, player);
    level.m_7967_(friend);
    return friend;
  }

  private void initStationFriendAppearance(
    ServerLevel level,
    ServerPlayer currentPlayer,
    WheatFriendEntity friend
  ) {
    ServerPlayer appearance = selectStationFriendAppearance(level, currentPlayer);
    if (appearance != null) {
      friend.init(currentPlayer, appearance);
    } else {
      // Playing alone, the friend is made as a ghost using the current player's name.
      friend.initGhost(currentPlayer.m_36316_().getName());
    }
    friend.setObfuscatedNameVisible(friend.getAppearanceName());
  }

  // A random other online player, or null when playing alone.
  private ServerPlayer selectStationFriendAppearance(
    ServerLevel level,
    ServerPlayer currentPlayer
  ) {
    List<ServerPlayer> players = currentPlayer.f_8924_.m_6846_().m_11314_();
    // With one or fewer players listed, nobody else can be chosen. The loop still filters by UUID
    // in case the list holds only the current player.
    if (players.size() <= 1) {
      return null;
    }
    List<ServerPlayer> candidates = new ArrayList<>();
    for (ServerPlayer candidate : players) {
      if (!candidate.m_20148_().equals(currentPlayer.m_20148_())) {
        candidates.add(candidate);
      }
    }
    if (candidates.isEmpty()) {
      return null;
    }
    return candidates.get(level.f_46441_.m_188503_(candidates.size()));
  }

  /**
   * Searches square rings of radius 0 to 12 around the point 8 east and 6 south of the station
   * origin, checking only each ring's border cells, nearest ring first. For example, radius 1
   * checks 8 cells.
   */
  private Vec3 findStationNpcSpawn(ServerLevel level) {
    int centerX = STATION_POS.m_123341_() + 8;
    int centerZ = STATION_POS.m_123343_() + 6;
    for (int radius = 0; radius <= 12; radius++) {
      for (int dx = -radius; dx <= radius; dx++) {
        for (int dz = -radius; dz <= radius; dz++) {
          if (radius > 0 && Math.abs(dx) < radius && Math.abs(dz) < radius) {
            continue;
          }
          BlockPos feet = new BlockPos(centerX + dx, WHEAT_Y, centerZ + dz);
          if (isSafeFriendSpawn(level, feet)) {
            return new Vec3(feet.m_123341_() + 0.5, WHEAT_Y, feet.m_123343_() + 0.5);
          }
        }
      }
    }
    return null;
  }

  // Tries spots behind the player, nearest first, shifting sideways when blocked.
  private Vec3 findStationFriendSpawn(
    ServerLevel level,
    ServerPlayer player,
    Vec3 look
  ) {
    // The horizontal opposite of the look direction. When the player looks vertically, it falls
    // back to +z. side is back turned 90 degrees.
    Vec3 back = new Vec3(-look.f_82479_, 0.0, -look.f_82481_);
    if (back.m_82556_() < 0.001) {
      back = new Vec3(0.0, 0.0, 1.0);
    } else {
      back = back.m_82541_();
    }
    Vec3 side = new Vec3(-back.f_82481_, 0.0, back.f_82479_);
    double[] distances = new double[] { 3.0, 4.5, 6.0, 7.5 };
    double[] offsets = new double[] { 0.0, 1.5, -1.5, 3.0, -3.0 };
    // Up to 20 candidates, from 3 to 7.5 blocks back, each trying centre, then 1.5 and 3 blocks to
    // each side.
    for (double distance : distances) {
      for (double offset : offsets) {
        Vec3 candidate = player.m_20182_()
          .m_82549_(back.m_82490_(distance))
          .m_82549_(side.m_82490_(offset));
        BlockPos feet = new BlockPos(candidate.f_82479_, WHEAT_Y, candidate.f_82481_);
        if (isSafeFriendSpawn(level, feet)) {
          return new Vec3(feet.m_123341_() + 0.5, WHEAT_Y, feet.m_123343_() + 0.5);
        }
      }
    }
    return null;
  }

  private boolean isSafeFriendSpawn(ServerLevel level, BlockPos feet) {
    BlockPos head = feet.m_7494_();
    BlockPos floor = feet.m_7495_();
    // A spot counts as safe when the feet and head blocks are air and the block below has a
    // non-empty collision shape.
    return level.m_8055_(feet).m_60795_()
      && level.m_8055_(head).m_60795_()
      && !level.m_8055_(floor).m_60812_(level, floor).m_83281_();
  }

  // Spawns a Crossign 42 blocks from the friend in a random direction, flying at it.
  private CrossignEntity spawnStationCrossign(ServerLevel level, WheatFriendEntity friend) {
    // A random horizontal direction taken from a unit square and then normalised. A near-zero draw
    // falls back to +x.
    Vec3 direction = new Vec3(
      level.f_46441_.m_188500_() - 0.5,
      0.0,
      level.f_46441_.m_188500_() - 0.5
    );
    if (direction.m_82556_() < 0.001) {
      direction = new Vec3(1.0, 0.0, 0.0);
    }
    direction = direction.m_82541_();
    Vec3 spawn = friend.m_20182_().m_82546_(direction.m_82490_(42.0));
    // Loads the chunk 42 blocks away, so the Crossign can be added there.
    level.m_6325_((int) Math.floor(spawn.f_82479_) >> 4, (int) Math.floor(spawn.f_82481_) >> 4);
    CrossignEntity crossign = ModEntities.CROSSIGN.get().m_20615_(level);
    if (crossign == null) {
      return null;
    }
    crossign.m_7678_(spawn.f_82479_, WHEAT_Y, spawn.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
    crossign.setFlyby(direction);
    crossign.m_21530_();
    level.m_7967_(crossign);
    return crossign;
  }

  /**
   * Steps the station abduction. A missing friend ends the scene with no ticket. A missing
   * Crossign ends it with the ticket dropped at the friend. While carrying, the friend follows the
   * Crossign until the Crossign is 100 blocks from the station.
   */
  private void tickStationAbduction(
    ServerPlayer player,
    ServerLevel level,
    StationScene scene,
    WheatFriendEntity friend
  ) {
    if (friend == null) {
      finishStationSceneWithoutTicket(player, scene);
      return;
    }
    CrossignEntity crossign = getCrossign(level, scene);
    if (crossign == null) {
      finishStationScene(player, level, scene, friend);
      return;
    }
    if (!scene.carrying && crossign.m_20280_(friend) <= 4.0) {
      scene.carrying = true;
      level.m_6269_(
        null,
        friend,
        ModSounds.SCREAM1.get(),
        SoundSource.HOSTILE,
        1.7F,
        1.0F
      );
    }
    if (scene.carrying) {
      friend.m_7678_(crossign.m_20185_(), crossign.m_20186_(), crossign.m_20189_(), crossign.m_146908_(), 0.0F);
      if (crossign.m_20275_(
        STATION_POS.m_123341_() + 0.5,
        WHEAT_Y,
        STATION_POS.m_123343_() + 0.5
      ) >= STATION_FRIEND_ESCAPE_DISTANCE_SQR) {
        // finishStationScene runs before the Crossign is removed, and it drops the ticket where
        // the carried friend now is, about 100 blocks out.
        finishStationScene(player, level, scene, friend);
        crossign.m_146870_();
      }
    }
  }

  /**
   * Hands the ticket back as a new item at the friend's position with a 20-tick pickup delay, then
   * removes the friend and marks the scene done for this player.
   */
  private void finishStationScene(
    ServerPlayer player,
    ServerLevel level,
    StationScene scene,
    WheatFriendEntity friend
  ) {
    friend.clearHeldItem();
    ItemEntity ticket = new ItemEntity(
      level,
      friend.m_20185_(),
      friend.m_20186_() + 0.1,
      friend.m_20189_(),
      new ItemStack(ModItems.TICKET.get())
    );
    ticket.m_32010_(20);
    level.m_7967_(ticket);
    friend.m_146870_();
    player.getPersistentData().m_128379_(STATION_SCENE_DONE_KEY, true);
    stationScenes.remove(player.m_20148_());
  }

  private void finishStationSceneWithoutTicket(ServerPlayer player, StationScene scene) {
    player.getPersistentData().m_128379_(STATION_SCENE_DONE_KEY, true);
    stationScenes.remove(player.m_20148_());
  }

  /**
   * Sets up the escape: the friend moves horizontally away from the player at 0.5 blocks per tick,
   * starting from its current position, with a 13-second deadline. It drops any held ticket and is
   * turned toward its heading.
   */
  private void startStationFriendEscape(
    ServerPlayer player,
    StationScene scene,
    WheatFriendEntity friend
  ) {
    Vec3 direction = friend.m_20182_().m_82546_(player.m_20182_());
    direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_);
    if (direction.m_82556_() < 0.001) {
      direction = new Vec3(1.0, 0.0, 0.0);
    } else {
      direction = direction.m_82541_();
    }
    scene.escapeVelocity = direction.m_82490_(STATION_FRIEND_ESCAPE_SPEED);
    scene.escapeStart = friend.m_20182_();
    scene.nextTick = player.f_19853_.m_46467_() + STATION_FRIEND_ESCAPE_TIMEOUT_TICKS;
    scene.stage = StationSceneStage.FRIEND_ESCAPE;
    friend.clearHeldItem();
    friend.f_19794_ = true;
    friend.m_20242_(true);
    faceVelocity(friend, scene.escapeVelocity);
  }

  private void tickStationFriendEscape(
    ServerPlayer player,
    StationScene scene,
    WheatFriendEntity friend
  ) {
    if (friend == null) {
      finishStationSceneWithoutTicket(player, scene);
      return;
    }
    // Falls back to +x at full speed if the stored velocity is zero.
    Vec3 velocity = scene.escapeVelocity.m_82556_() > 0.001
      ? scene.escapeVelocity
      : new Vec3(1.0, 0.0, 0.0).m_82490_(STATION_FRIEND_ESCAPE_SPEED);
    friend.m_20256_(velocity);
    // The friend is moved by hand each tick and pinned to WHEAT_Y, in addition to having its
    // velocity set.
    friend.m_7678_(
      friend.m_20185_() + velocity.f_82479_,
      WHEAT_Y,
      friend.m_20189_() + velocity.f_82481_,
      friend.m_146908_(),
      friend.m_146909_()
    );
    faceVelocity(friend, velocity);
    friend.f_19812_ = true;
    Vec3 start = scene.escapeStart != null
      ? scene.escapeStart
      : new Vec3(
        STATION_POS.m_123341_() + 0.5,
        STATION_POS.m_123342_(),
        STATION_POS.m_123343_() + 0.5
      );
    // Ends at 100 blocks from the start or at the deadline, whichever comes first. At 0.5 per
    // tick, the distance is reached after 200 ticks, before the 260-tick limit.
    if (friend.m_20182_().m_82557_(start) >= STATION_FRIEND_ESCAPE_DISTANCE_SQR
      || player.f_19853_.m_46467_() >= scene.nextTick) {
      friend.m_146870_();
      finishStationSceneWithoutTicket(player, scene);
    }
  }

  private void faceVelocity(WheatFriendEntity friend, Vec3 velocity) {
    if (velocity.m_82556_() <= 0.001) {
      return;
    }
    // Converts the direction to yaw, where 0 faces +z. For example, velocity (0, 0, 1) gives
    // atan2(1, 0) = 90 degrees, and 90 - 90 = 0.
    float yaw = (float) (Math.atan2(velocity.f_82481_, velocity.f_82479_) * (180.0 / Math.PI)) - 90.0F;
    friend.m_146922_(yaw);
    friend.f_20883_ = yaw;
    friend.f_20885_ = yaw;
    friend.f_19859_ = yaw;
    friend.f_20884_ = yaw;
    friend.f_20886_ = yaw;
  }

  private ItemEntity findDroppedTicket(ServerLevel level, WheatFriendEntity friend) {
    // A box around the friend grown 2.5 blocks horizontally and 1.5 vertically. The first living
    // ticket item found is taken.
    AABB area = friend.m_20191_().m_82377_(2.5, 1.5, 2.5);
    return level.m_6443_(
      ItemEntity.class,
      area,
      item -> item.m_6084_() && item.m_32055_().m_150930_(ModItems.TICKET.get())
    ).stream().findFirst().orElse(null);
  }

  private WheatFriendEntity getFriend(ServerLevel level, StationScene scene) {
    return getFriend(level, scene.friendId);
  }

  private CrossignEntity getCrossign(ServerLevel level, StationScene scene) {
    return getCrossign(level, scene.crossignId);
  }

  /**
   * Returns null for a null UUID, for no entity, or for an entity of another type, so callers
   * treat all of these as "gone".
   */
  private WheatFriendEntity getFriend(ServerLevel level, UUID friendId) {
    return friendId != null
      && level.m_8791_(friendId) instanceof WheatFriendEntity friend
      ? friend
      : null;
  }

  private CrossignEntity getCrossign(ServerLevel level, UUID crossignId) {
    return crossignId != null
      && level.m_8791_(crossignId) instanceof CrossignEntity crossign
      ? crossign
      : null;
  }

  // Sends a chat-style line with an obfuscated speaker name, only to this player.
  private void sayAsPlayer(ServerPlayer player, String text) {
    StationScene scene = stationScenes.get(player.m_20148_());
    // Falls back to the player's own profile name when there is no scene or its speaker name is
    // empty.
    String name =
      scene != null && scene.speakerName != null && !scene.speakerName.isEmpty()
        ? scene.speakerName
        : player.m_36316_().getName();
    player.m_213846_(
      Component.m_237110_(
        "chat.type.text",
        Component.m_237113_(name).m_130940_(ChatFormatting.OBFUSCATED),
        Component.m_237113_(text)
      )
    );
  }

  private boolean isLookingAt(ServerPlayer player, WheatFriendEntity friend) {
    Vec3 look = player.m_20154_();
    Vec3 toFriend = friend.m_20182_()
      .m_82520_(0.0, friend.m_20206_() * 0.5, 0.0)
      .m_82546_(player.m_146892_())
      .m_82541_();
    // A dot product above 0.5 means the friend's mid-height point is within 60 degrees of the look
    // direction. m_142582_ must also pass.
    return look.m_82526_(toFriend) > 0.5 && player.m_142582_(friend);
  }

  private void faceEntityToPlayer(WheatFriendEntity friend, ServerPlayer player) {
    facePosition(friend, player.m_20182_());
  }

  // Turns at most maxStep degrees per call; true once within epsilon of facing the player.
  private boolean smoothFaceEntityToPlayer(
    WheatFriendEntity friend,
    ServerPlayer player,
    float maxStep,
    float epsilon
  ) {
    // The turn is limited to maxStep degrees. For example, with a current yaw of 0 and a target of
    // 90, the friend turns to 7 and returns false, and about 13 calls reach the target. The return
    // value reflects the gap before this step.
    double dx = player.m_20185_() - friend.m_20185_();
    double dz = player.m_20189_() - friend.m_20189_();
    float targetYaw = (float) (Math.atan2(-dx, dz) * (180.0 / Math.PI));
    float currentYaw = friend.m_146908_();
    float diff = wrapDegrees(targetYaw - currentYaw);
    float nextYaw = currentYaw + clamp(diff, -maxStep, maxStep);
    setFriendYaw(friend, nextYaw);
    return Math.abs(diff) <= epsilon;
  }

  private void facePosition(WheatFriendEntity friend, Vec3 target) {
    double dx = target.f_82479_ - friend.m_20185_();
    double dz = target.f_82481_ - friend.m_20189_();
    // atan2(-dx, dz) gives yaw with 0 facing +z. A target 1 block east (dx 1, dz 0) gives -90.
    float yRot = (float) (Math.atan2(-dx, dz) * (180.0 / Math.PI));
    setFriendYaw(friend, yRot);
  }

  /**
   * Writes the same yaw to every rotation field and setter used here, and sets the pitch to level,
   * so no part of the body keeps an old angle.
   */
  private void setFriendYaw(WheatFriendEntity friend, float yRot) {
    friend.m_146922_(yRot);
    friend.m_5616_(yRot);
    friend.m_5618_(yRot);
    friend.f_20885_ = yRot;
    friend.f_20883_ = yRot;
    friend.f_19859_ = yRot;
    friend.f_20886_ = yRot;
    friend.f_20884_ = yRot;
    friend.m_146926_(0.0F);
  }

  /**
   * Maps an angle into the range -180 to just under 180. Java's remainder keeps the sign, so 350
   * becomes -10 and -350 becomes 10.
   */
  private float wrapDegrees(float value) {
    value %= 360.0F;
    if (value >= 180.0F) {
      value -= 360.0F;
    }
    if (value < -180.0F) {
      value += 360.0F;
    }
    return value;
  }

  private float clamp(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }

  // A point 8 blocks away, away from the station first, then sideways, then back, that is not obstructed.
  private Vec3 findOpenLookTarget(ServerLevel level, WheatFriendEntity friend) {
    Vec3 station = new Vec3(
      STATION_POS.m_123341_() + 0.5,
      friend.m_20186_(),
      STATION_POS.m_123343_() + 0.5
    );
    Vec3 away = friend.m_20182_().m_82546_(station);
    if (away.m_82556_() < 0.001) {
      away = new Vec3(1.0, 0.0, 0.0);
    } else {
      away = away.m_82541_();
    }
    // Tries directions in this order: away from the station, left, right, then back toward it.
    Vec3[] directions = new Vec3[] {
      away,
      new Vec3(-away.f_82481_, 0.0, away.f_82479_),
      new Vec3(away.f_82481_, 0.0, -away.f_82479_),
      away.m_82490_(-1.0)
    };
    for (Vec3 direction : directions) {
      Vec3 target = friend.m_20182_().m_82549_(direction.m_82490_(8.0));
      BlockPos check = new BlockPos(
        target.f_82479_,
        friend.m_20186_(),
        target.f_82481_
      );
      // A target counts as open when the block at the friend's Y and the block above it are both
      // air. If none is open, the point away from the station is used anyway.
      if (level.m_8055_(check).m_60795_() && level.m_8055_(check.m_7494_()).m_60795_()) {
        return target;
      }
    }
    return friend.m_20182_().m_82549_(away.m_82490_(8.0));
  }

  private void clearStructure(
    ServerLevel level,
    ResourceLocation id,
    BlockPos pos,
    Rotation rotation
  ) {
    // If the template is missing, the method silently does nothing.
    Optional<StructureTemplate> opt = level.m_215082_().m_230407_(id);
    if (opt.isEmpty()) {
      return;
    }
    Vec3i size = opt.get().m_163801_();
    // A 90-degree rotation swaps the footprint's X and Z sizes. The box is filled with air from
    // pos without the placement offset, which matches placement only for Rotation.NONE.
    boolean swapped = rotation == Rotation.CLOCKWISE_90
      || rotation == Rotation.COUNTERCLOCKWISE_90;
    int sizeX = swapped ? size.m_123343_() : size.m_123341_();
    int sizeY = size.m_123342_();
    int sizeZ = swapped ? size.m_123341_() : size.m_123343_();
    BlockState air = Blocks.f_50016_.m_49966_();
    BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
    for (int dx = 0; dx < sizeX; dx++) {
      for (int dy = 0; dy < sizeY; dy++) {
        for (int dz = 0; dz < sizeZ; dz++) {
          mutable.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
          level.m_7731_(mutable, air, BLOCK_UPDATE_FLAGS);
        }
      }
    }
  }

  /**
   * Loads the template, computes a placement origin for the rotation, and can prepare the ground
   * first. It returns the template's placement result and logs an error when the template is
   * missing or placement fails.
   */
  private boolean placeStructure(
    ServerLevel level,
    ResourceLocation id,
    BlockPos pos,
    Rotation rotation,
    boolean prepareGround
  ) {
    Optional<StructureTemplate> opt = level.m_215082_().m_230407_(id);
    if (opt.isEmpty()) {
      DebugLogger.error("Structure '{}' not found!", id);
      return false;
    }
    StructureTemplate template = opt.get();
    Vec3i size = template.m_163801_();
    BlockPos placePos = getRotatedPlacementPos(pos, size, rotation);
    boolean swapped = rotation == Rotation.CLOCKWISE_90
      || rotation == Rotation.COUNTERCLOCKWISE_90;
    int sizeX = swapped ? size.m_123343_() : size.m_123341_();
    int sizeZ = swapped ? size.m_123341_() : size.m_123343_();
    // Ground preparation lays dirt one layer below pos, clears pos's layer to air, and removes
    // crop or field-wheat blocks one layer above.
    if (prepareGround) {
      BlockState dirt = Blocks.f_50493_.m_49966_();
      BlockState air = Blocks.f_50016_.m_49966_();
      BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
      for (int dx = 0; dx < sizeX; dx++) {
        for (int dz = 0; dz < sizeZ; dz++) {
          mutable.m_122178_(pos.m_123341_() + dx, pos.m_123342_() - 1, pos.m_123343_() + dz);
          level.m_7731_(mutable, dirt, BLOCK_UPDATE_FLAGS);

          mutable.m_122178_(pos.m_123341_() + dx, pos.m_123342_(), pos.m_123343_() + dz);
          level.m_7731_(mutable, air, BLOCK_UPDATE_FLAGS);

          mutable.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + 1, pos.m_123343_() + dz);
          if (level.m_8055_(mutable).m_60734_() instanceof CropBlock
            || level.m_8055_(mutable).m_60713_(No_one_here.WHEAT_FIELD_WHEAT.get())) {
            level.m_7731_(mutable, air, BLOCK_UPDATE_FLAGS);
          }
        }
      }
    }
    // Placed with the given rotation and no mirror, using the level's random source.
    StructurePlaceSettings settings = new StructurePlaceSettings()
      .m_74379_(rotation)
      .m_74377_(Mirror.NONE)
      .m_74392_(true);
    boolean placed = template.m_230328_(
      level,
      placePos,
      placePos,
      settings,
      level.m_213780_(),
      BLOCK_UPDATE_FLAGS
    );
    if (!placed) {
      DebugLogger.error(
        "Structure '{}' failed to place at [{} {} {}]",
        id,
        placePos.m_123341_(),
        placePos.m_123342_(),
        placePos.m_123343_()
      );
    }
    return placed;
  }

  // Shifts the template origin so the rotated structure still covers the box starting at pos.
  private BlockPos getRotatedPlacementPos(BlockPos pos, Vec3i size, Rotation rotation) {
    // A 180-degree turn about the origin flips the template toward negative X and Z, so the origin
    // is moved to the far corner. For example, size 16 by 12 moves pos by (15, 0, 11).
    if (rotation == Rotation.CLOCKWISE_180) {
      return pos.m_7918_(size.m_123341_() - 1, 0, size.m_123343_() - 1);
    }
    if (rotation == Rotation.CLOCKWISE_90) {
      return pos.m_7918_(size.m_123343_() - 1, 0, 0);
    }
    if (rotation == Rotation.COUNTERCLOCKWISE_90) {
      return pos.m_7918_(0, 0, size.m_123341_() - 1);
    }
    return pos;
  }

  /**
   * Mutable progress for one player's station scene. nextTick is the stage timer, the ticket
   * timeout or the escape deadline, depending on the stage. speakerName is empty until the friend
   * spawns, and escapeVelocity is zero until an escape starts.
   */
  private static final class StationScene {

    private StationSceneStage stage = StationSceneStage.WAITING_TO_SPAWN;
    private long nextTick;
    private UUID friendId;
    private UUID crossignId;
    private boolean carrying;
    private String speakerName = "";
    private Vec3 escapeVelocity = Vec3.f_82478_;
    private Vec3 escapeStart;

    private StationScene(long nextTick) {
      this.nextTick = nextTick;
    }
  }

  /**
   * Progress for one player's mill scene. turning latches once the turn starts, attackStarted once
   * the Crossign exists, and carrying once it reaches the friend.
   */
  private static final class MillScreamerScene {

    private final UUID friendId;
    private UUID crossignId;
    private boolean turning;
    private boolean attackStarted;
    private boolean carrying;

    private MillScreamerScene(UUID friendId) {
      this.friendId = friendId;
    }
  }

  /**
   * Listed in the order the scene normally runs. FRIEND_ESCAPE is entered only from a
   * WAITING_TICKET timeout.
   */
  private enum StationSceneStage {
    WAITING_TO_SPAWN,
    WAITING_LOOK,
    COZY_DELAY,
    STAY_DELAY,
    LEAVE_DELAY,
    LOOK_SIDE_DELAY,
    ASK_TICKET_DELAY,
    WAITING_TICKET,
    HMM_DELAY,
    TIME_DELAY,
    WAIT_ADVICE_DELAY,
    CROSSIGN_DELAY,
    CROSSIGN_ATTACK,
    FRIEND_ESCAPE
  }
}
