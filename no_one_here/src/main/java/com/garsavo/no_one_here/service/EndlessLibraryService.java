/*
 * Runs the per-player behaviour of the endless library dimension: replayed music, echo sounds,
 * dropped books, a spawned reader entity, a sprint rule that can summon a chasing shelf, a
 * final-hall exile that bans the player, and a book-burning ritual that opens an exit door. Block,
 * item, click and logout entry points update a shared set of player-placed positions and
 * per-player state, and tickPlayer drives everything else each tick in a fixed order. Flags kept
 * in each player's persistent data carry the ban, exit and complaint steps across dimension
 * changes. Each block the service overwrites is recorded with its previous state so it can be put
 * back later.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.entity.HimEntity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.registry.ModSounds;
import com.garsavo.no_one_here.worldgen.EndlessLibraryGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

/**
 * Holds two kinds of state. Runtime state lives in the playerStates map and the playerPlacedBlocks
 * set. The LIBRARY_* constants name keys in each player's persistent data, which tickPlayer reads
 * back to recover when the in-memory state no longer matches the flags.
 */
public final class EndlessLibraryService {
    /**
     * Ticks between replays of the music while its source stays the same; 3810 ticks is 190.5
     * seconds at 20 ticks per second.
     */
    private static final long STILL_LIFE_INTERVAL_TICKS = 3810L;
    private static final int SEARCH_RADIUS = 96;
    /**
     * Counts punished sprint bursts, not sprint ticks; the fifth punishment with no shelf active
     * summons one instead of the usual block wall.
     */
    private static final int SPRINT_VIOLATIONS_FOR_CHASE = 5;
    /**
     * Shelf step intervals in ticks. tickLiveShelf picks them by priority: exile (1), then enraged
     * (3), then fast (5) once 200 ticks have passed since the shelf started, otherwise 10.
     */
    private static final int LIVE_SHELF_MOVE_INTERVAL = 10;
    private static final int LIVE_SHELF_FAST_MOVE_INTERVAL = 5;
    private static final int LIVE_SHELF_FAST_AFTER_TICKS = 200;
    private static final int LIVE_SHELF_THINK_MIN_TICKS = 20;
    private static final int LIVE_SHELF_THINK_MAX_TICKS = 40;
    private static final int LIVE_SHELF_ENRAGED_MOVE_INTERVAL = 3;
    private static final int LIVE_SHELF_EXILE_MOVE_INTERVAL = 1;
    /**
     * Number of distinct blocked positions a non-enraged shelf tolerates before it turns enraged;
     * obstructionCount is never reset for a given shelf.
     */
    private static final int LIVE_SHELF_ENRAGE_OBSTRUCTIONS = 5;
    /**
     * An exile shelf may break any block except f_50752_, but only once 300 ticks have passed
     * since it started.
     */
    private static final int LIVE_SHELF_EXILE_BREAK_ANY_AFTER_TICKS = 300;
    /**
     * Chance, rolled separately from the 0.08 ritual-hint roll, that a broken shelf block drops an
     * edible book, so one break can drop both.
     */
    private static final float EDIBLE_BOOK_DROP_CHANCE = 0.40F;
    /**
     * Persistent-data key for the ban flag; no code here ever clears it, and isLibraryBanned reads
     * it.
     */
    private static final String LIBRARY_BANNED_TAG = "no_one_here.library_banned";
    /**
     * The final hall spans -10..10 on x and z around its centre (21 by 21, walls at ±10), with the
     * floor at dy -1 and the ceiling at dy 7.
     */
    private static final int FINAL_HALL_RADIUS = 10;
    private static final int FINAL_HALL_HEIGHT = 7;
    /**
     * The final shelves make their first move this many ticks after the exile starts.
     */
    private static final int FINAL_SHELF_START_DELAY = 280;
    private static final int FINAL_SHELF_MOVE_INTERVAL = 20;
    /**
     * Set when the exile finishes and cleared by tickPlayer in the wheat field once the complaint
     * book has dropped.
     */
    private static final String LIBRARY_COMPLAINT_PENDING_TAG = "no_one_here.library_complaint_pending";
    private static final String LIBRARY_EXITING_TAG = "no_one_here.library_exiting";
    private static final String LIBRARY_FINAL_EXILE_ACTIVE_TAG = "no_one_here.library_final_exile_active";
    private static final String LIBRARY_EXIT_DOOR_X_TAG = "no_one_here.library_exit_door_x";
    private static final String LIBRARY_EXIT_DOOR_Y_TAG = "no_one_here.library_exit_door_y";
    private static final String LIBRARY_EXIT_DOOR_Z_TAG = "no_one_here.library_exit_door_z";
    private static final String LIBRARY_RITUAL_HINT_COOLDOWN_TAG = "no_one_here.library_ritual_hint_cooldown";
    /**
     * Three stacks of 64; showRitualAttemptHint uses 64 as the boundary between its "too few" and
     * "three stacks" hints.
     */
    private static final int EXIT_RITUAL_BOOKS = 192;

    /**
     * One entry per player UUID, created lazily with computeIfAbsent and dropped on logout or when
     * the player is found outside the library.
     */
    private final Map<UUID, LibraryPlayerState> playerStates = new HashMap<>();
    /**
     * Shared by all players and filled only inside the library. A normal shelf may break only
     * blocks recorded here, while an exile shelf after its delay breaks any block but f_50752_.
     */
    private final Set<BlockPos> playerPlacedBlocks = new HashSet<>();

    /**
     * Stores the m_7949_ form of pos; onPlayerBrokeBlock removes by coordinate equality, which
     * BlockPos provides.
     */
    public void onPlayerPlacedBlock(ServerPlayer player, BlockPos pos) {
        if (player.f_19853_.m_46472_() == ModDimensions.ENDLESS_LIBRARY_LEVEL) {
            playerPlacedBlocks.add(pos.m_7949_());
        }
    }

    /**
     * Called first by onBlockBreak, so the set is updated before the shelf-block drop rolls run.
     */
    public void onPlayerBrokeBlock(ServerPlayer player, BlockPos pos) {
        if (player.f_19853_.m_46472_() == ModDimensions.ENDLESS_LIBRARY_LEVEL) {
            playerPlacedBlocks.remove(pos);
        }
    }

    /**
     * Bookkeeping runs for every dimension through onPlayerBrokeBlock's own check; the drops below
     * apply only inside the library and only to shelf blocks (Blocks.f_50078_).
     */
    public void onBlockBreak(ServerPlayer player, BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        onPlayerBrokeBlock(player, pos);
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_LIBRARY_LEVEL
                || !(player.f_19853_ instanceof ServerLevel level)) {
            return;
        }
        if (state.m_60713_(Blocks.f_50078_)) {
            // Both rolls use the player's random source, and each broken shelf block gets its own
            // pair of rolls.
            if (player.m_217043_().m_188501_() < EDIBLE_BOOK_DROP_CHANCE) {
                var drop = new net.minecraft.world.entity.item.ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.25D, pos.m_123343_() + 0.5D,
                        new net.minecraft.world.item.ItemStack(ModItems.EDIBLE_BOOK.get()));
                drop.m_32060_();
                level.m_7967_(drop);
            }
            if (player.m_217043_().m_188501_() < 0.08F) {
                dropRitualHint(level, pos);
            }
        }
    }

    /**
     * Placing an f_50083_ block is what starts the ritual. That position becomes firePos in
     * tryStartExitRitual.
     */
    public void onBlockPlace(ServerPlayer player, BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        onPlayerPlacedBlock(player, pos);
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_LIBRARY_LEVEL
                || !(player.f_19853_ instanceof ServerLevel level)) {
            return;
        }
        if (state.m_60713_(Blocks.f_50083_)) {
            // Protects books within 5 blocks before counting; the count itself only looks 4 blocks
            // out from the placed block.
            protectBookItemsNear(level, pos, 5.0D);
            tryStartExitRitual(level, player, pos);
        }
    }

    /**
     * Any book item that appears in the library gets the same m_20331_ and m_20095_ calls that
     * protectBookItemsNear makes, without the m_7311_(0) call.
     */
    public void onEntityJoinLevel(net.minecraft.world.entity.item.ItemEntity item) {
        if (item.f_19853_.m_46472_() != ModDimensions.ENDLESS_LIBRARY_LEVEL) {
            return;
        }
        if (isBookItem(item.m_32055_())) {
            item.m_20331_(true);
            item.m_20095_();
        }
    }

    /**
     * Returns true only when the click hits the stored exit door, either its lower position or the
     * block above it where placeExitDoor put the upper half. True tells the caller the click was
     * handled here.
     */
    public boolean onRightClickBlock(ServerPlayer player, BlockPos pos) {
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_LIBRARY_LEVEL) {
            return false;
        }
        // The X key stands in for all three; tickExitRitual always writes the three together.
        if (!player.getPersistentData().m_128441_(LIBRARY_EXIT_DOOR_X_TAG)) {
            return false;
        }
        BlockPos door = new BlockPos(
                player.getPersistentData().m_128451_(LIBRARY_EXIT_DOOR_X_TAG),
                player.getPersistentData().m_128451_(LIBRARY_EXIT_DOOR_Y_TAG),
                player.getPersistentData().m_128451_(LIBRARY_EXIT_DOOR_Z_TAG));
        // Clicks on any other block leave the stored door in place, so the door keeps working
        // until it is used.
        if (!pos.equals(door) && !pos.equals(door.m_7494_())) {
            return false;
        }
        // If the overworld level is missing, the tags stay set and the door can be tried again.
        ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
        if (overworld == null) {
            return false;
        }
        // The tags are cleared before teleporting, so the door leads out only once per ritual.
        player.getPersistentData().m_128473_(LIBRARY_EXIT_DOOR_X_TAG);
        player.getPersistentData().m_128473_(LIBRARY_EXIT_DOOR_Y_TAG);
        player.getPersistentData().m_128473_(LIBRARY_EXIT_DOOR_Z_TAG);
        DimensionSafetyService.teleportAndSetRespawn(player, overworld, player.f_8924_.m_129783_().m_220360_());
        // Uses the player's position after the teleport, so the sound plays at the arrival point
        // in the overworld.
        overworld.m_5594_(null, player.m_20183_(), ModSounds.NEW_WORLD.get(), net.minecraft.sounds.SoundSource.VOICE, 1.0F, 1.0F);
        return true;
    }

    /**
     * The shelf blocks are restored in whatever level the player is in at logout; in the library
     * that is the level the shelf was placed in.
     */
    public void onPlayerLoggedOut(ServerPlayer player) {
        LibraryPlayerState removed = playerStates.remove(player.m_20148_());
        if (removed != null && player.f_19853_ instanceof ServerLevel level) {
            removed.discardReader();
            removed.discardLiveShelf(level);
        }
    }

    /**
     * Replaces any running shelf: its blocks are restored before the new spawn is searched, so on
     * a false return the old shelf is already gone.
     */
    public boolean summonLiveShelf(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_LIBRARY_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            return false;
        }
        // Creates the state if this player has none yet, as every summon path does.
        LibraryPlayerState state = playerStates.computeIfAbsent(player.m_20148_(), id -> new LibraryPlayerState());
        if (state.liveShelf != null) {
            restoreLiveShelf(level, state.liveShelf);
            state.liveShelf = null;
        }
        BlockPos shelfPos = findLiveShelfSpawn(level, player);
        if (shelfPos == null) {
            return false;
        }
        // Cleared so that a later sprint-triggered shelf is a normal chase again and not an exile
        // one.
        state.shelfEncountered = false;
        player.m_5661_(Component.m_237115_("message.no_one_here.library.want_to_run"), true);
        state.liveShelf = new LiveShelf(shelfPos, level.m_46467_(), false);
        placeLiveShelf(level, state.liveShelf);
        level.m_5594_(null, shelfPos, SoundEvents.f_12635_, SoundSource.BLOCKS, 1.6F, 0.55F);
        return true;
    }

    /**
     * Same flow as summonLiveShelf, but the spawn is searched 100 or more blocks behind the player
     * and the shelf is built as exile (enraged, fastest interval). shelfEncountered is left alone.
     */
    public boolean summonExileLiveShelf(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_LIBRARY_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            return false;
        }
        LibraryPlayerState state = playerStates.computeIfAbsent(player.m_20148_(), id -> new LibraryPlayerState());
        if (state.liveShelf != null) {
            restoreLiveShelf(level, state.liveShelf);
            state.liveShelf = null;
        }
        BlockPos shelfPos = findExileShelfSpawn(level, player);
        if (shelfPos == null) {
            return false;
        }
        player.m_5661_(Component.m_237115_("message.no_one_here.library.get_out"), true);
        state.liveShelf = new LiveShelf(shelfPos, level.m_46467_(), true);
        placeLiveShelf(level, state.liveShelf);
        level.m_5594_(null, shelfPos, SoundEvents.f_12635_, SoundSource.BLOCKS, 1.6F, 0.55F);
        return true;
    }

    /**
     * The order matters. The complaint book is handled first, because it must fire outside the
     * library. Leaving the library discards state. Banned players are sent out. A lost exile is
     * recovered. An active exile or ritual then pauses all ambient and chase logic.
     */
    public void tickPlayer(ServerPlayer player) {
        // Runs once per exit: the pending flag is cleared before the drop. Clearing the exiting
        // flag lets the ban branch start a new teleport if the player returns.
        if (player.f_19853_.m_46472_() == ModDimensions.WHEAT_FIELD_LEVEL
                && player.f_19853_ instanceof ServerLevel wheatLevel
                && player.getPersistentData().m_128471_(LIBRARY_COMPLAINT_PENDING_TAG)) {
            player.getPersistentData().m_128379_(LIBRARY_COMPLAINT_PENDING_TAG, false);
            player.getPersistentData().m_128379_(LIBRARY_EXITING_TAG, false);
            dropComplaintBook(wheatLevel, player.m_20183_(), player);
        }
        // Any player found outside the library loses their runtime state here. The shelf blocks
        // are restored in the library level looked up from the server, because the player is no
        // longer standing in it.
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_LIBRARY_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            LibraryPlayerState removed = playerStates.remove(player.m_20148_());
            if (removed != null) {
                removed.discardReader();
                ServerLevel oldLevel = player.f_8924_.m_129880_(ModDimensions.ENDLESS_LIBRARY_LEVEL);
                if (oldLevel != null) {
                    removed.discardLiveShelf(oldLevel);
                }
            }
            return;
        }
        // The exiting flag makes this call beginWheatFieldTeleport only once, until the complaint
        // delivery in the wheat field clears it.
        if (isLibraryBanned(player)) {
            if (!player.getPersistentData().m_128471_(LIBRARY_EXITING_TAG)) {
                player.getPersistentData().m_128379_(LIBRARY_EXITING_TAG, true);
                com.garsavo.no_one_here.command.GotoWheatFieldCommand.beginWheatFieldTeleport(player, false, true);
            }
            return;
        }
        LibraryPlayerState state = playerStates.computeIfAbsent(player.m_20148_(), id -> new LibraryPlayerState());
        // The flag says an exile was running but no FinalExile exists in memory, for example after
        // logout removed the state. It is finished with the same flags as finishFinalExile, but
        // without clearing books or restoring shelves.
        if (state.finalExile == null && player.getPersistentData().m_128471_(LIBRARY_FINAL_EXILE_ACTIVE_TAG)) {
            player.getPersistentData().m_128379_(LIBRARY_FINAL_EXILE_ACTIVE_TAG, false);
            player.getPersistentData().m_128379_(LIBRARY_BANNED_TAG, true);
            player.getPersistentData().m_128379_(LIBRARY_EXITING_TAG, true);
            player.getPersistentData().m_128379_(LIBRARY_COMPLAINT_PENDING_TAG, true);
            com.garsavo.no_one_here.command.GotoWheatFieldCommand.beginWheatFieldTeleport(player, false, true);
            return;
        }
        // Cleanup runs before the exile and ritual checks, so expired temporary blocks still get
        // restored while either is active.
        long gameTime = level.m_46467_();
        cleanupTemporaryBlocks(level, state, gameTime);
        // While an exile exists, nothing after it runs, including the sprint counters.
        tickFinalExile(level, player, state, gameTime);
        if (state.finalExile != null) {
            return;
        }
        // A running ritual pauses the chase as well, so a live shelf stands still for the ritual's
        // 240 ticks.
        tickExitRitual(level, player, state, gameTime);
        if (state.exitRitual != null) {
            return;
        }
        // The four ambient handlers below keep separate timers in the state and do not affect each
        // other.
        tickStillLife(level, player, state, gameTime);
        tickEchoes(level, player, state, gameTime);
        tickPersonalBook(level, player, state, gameTime);
        tickReader(level, player, state, gameTime);
        tickSprintRule(level, player, state, gameTime);
        tickLiveShelf(level, player, state, gameTime);
    }

    /**
     * Sources sit on a 50-block grid, so any change of nearest source moves it by at least 50 and
     * passes the squared >1 test. The track also restarts once when the player gets over 45 blocks
     * (squared 2025) from the last source, or when the interval runs out.
     */
    private void tickStillLife(ServerLevel level, ServerPlayer player, LibraryPlayerState state, long gameTime) {
        // Called every tick, so the source block is put back whenever it is missing.
        BlockPos musicPos = findOrCreateNearbyMusicSource(level, player.m_20183_());
        if (musicPos == null) {
            return;
        }
        // Squared block distance against 45 squared (2025).
        boolean farFromSource = state.lastStillLifeSource != null
                && player.m_20183_().m_123331_(state.lastStillLifeSource) > 45.0D * 45.0D;
        boolean movedToNewSource = state.lastStillLifeSource == null
                || state.lastStillLifeSource.m_123331_(musicPos) > 1.0D
                || (farFromSource && !state.stillLifeFar);
        // Updated every tick, so the far-away restart fires only on the tick the player crosses
        // from near to far, not on every tick spent far away.
        state.stillLifeFar = farFromSource;
        if (!movedToNewSource && gameTime < state.nextStillLifeTick) {
            return;
        }
        // The stop packet goes only to this player and ends any copy still playing in RECORDS
        // before the new one starts.
        player.f_8906_.m_9829_(new ClientboundStopSoundPacket(ModSounds.STILL_LIFE.get().m_11660_(), SoundSource.RECORDS));
        // A null first argument excludes no player, so everyone near the source hears it.
        level.m_5594_(null, musicPos, ModSounds.STILL_LIFE.get(), SoundSource.RECORDS, 2.4F, 1.0F);
        state.lastStillLifeSource = musicPos;
        state.nextStillLifeTick = gameTime + STILL_LIFE_INTERVAL_TICKS;
    }

    /**
     * On the first call nextEchoTick is 0, so an echo is due at once; after that it comes every
     * 900 to 1799 ticks.
     */
    private void tickEchoes(ServerLevel level, ServerPlayer player, LibraryPlayerState state, long gameTime) {
        if (gameTime < state.nextEchoTick) {
            return;
        }
        // The timer moves on even when no spot is found. Example: gameTime 5000 and a roll of 300
        // set the next echo to 6200.
        state.nextEchoTick = gameTime + 900L + player.m_217043_().m_188503_(900);
        BlockPos soundPos = findNearbyWalkable(level, player.m_20183_(), 12, 30);
        if (soundPos == null) {
            return;
        }
        level.m_5594_(null, soundPos, SoundEvents.f_11713_, SoundSource.BLOCKS, 1.2F, 0.75F);
        // One time in four a direction message is shown, with a suffix from 0 to 3.
        if (player.m_217043_().m_188503_(4) == 0) {
            player.m_5661_(Component.m_237115_("message.no_one_here.library.direction_" + player.m_217043_().m_188503_(4)), true);
        }
    }

    /**
     * The first due time, 600, is an absolute game time, so in a world whose clock is already past
     * 600 the first book drops at once.
     */
    private void tickPersonalBook(ServerLevel level, ServerPlayer player, LibraryPlayerState state, long gameTime) {
        if (gameTime < state.nextBookTick) {
            return;
        }
        // A fresh interval of 2400 to 4799 ticks, set before the spot search, so a failed search
        // still waits a full interval.
        state.nextBookTick = gameTime + 2400L + player.m_217043_().m_188503_(2400);
        BlockPos pos = findNearbyWalkable(level, player.m_20183_(), 4, 10);
        if (pos == null) {
            return;
        }
        // One book in five (roll 0 of 5) is the return book.
        net.minecraft.world.entity.item.ItemEntity book = new net.minecraft.world.entity.item.ItemEntity(level,
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.15D, pos.m_123343_() + 0.5D,
                createLibraryBook(player, level, player.m_217043_().m_188503_(5) == 0));
        // Zero velocity keeps the book where it spawned, 4 to 10 blocks from the player.
        book.m_20334_(0.0D, 0.0D, 0.0D);
        level.m_7967_(book);
    }

    /**
     * Builds an item with raw NBT. The title is the player's name for a personal book or a fixed
     * key for a return book. The single page is resolved to plain text with getString, wrapped in
     * m_237113_, and serialized to a page string.
     */
    private ItemStack createLibraryBook(ServerPlayer player, ServerLevel level, boolean returnBook) {
        ItemStack stack = new ItemStack(Items.f_42615_);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("title", returnBook ? Component.m_237115_("book.no_one_here.library_return.title").getString() : player.m_36316_().getName());
        tag.m_128359_("author", Component.m_237115_("book.no_one_here.library_note.author").getString());
        ListTag pages = new ListTag();
        String name = player.m_36316_().getName();
        net.minecraft.core.BlockPos pos = player.m_20183_();
        // The return text gets x, y and z; the personal text gets the name, x, z and the current
        // game time.
        String text = returnBook
                ? Component.m_237110_("book.no_one_here.library_return", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).getString()
                : Component.m_237110_("book.no_one_here.library_personal", name, pos.m_123341_(), pos.m_123343_(), level.m_46467_()).getString();
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237113_(text))));
        tag.m_128365_("pages", pages);
        return stack;
    }

    /**
     * At most one reader per player. While it exists nothing new spawns; once it is gone a new one
     * spawns after the cooldown.
     */
    private void tickReader(ServerLevel level, ServerPlayer player, LibraryPlayerState state, long gameTime) {
        if (state.reader != null && !state.reader.m_213877_()) {
            // The reader is removed after f_19797_ passes 180, or as soon as the player comes
            // within 9 blocks (squared 81).
            if (state.reader.f_19797_ > 180 || state.reader.m_20280_(player) < 9.0D * 9.0D) {
                level.m_5594_(null, state.reader.m_20183_(), SoundEvents.f_11713_, SoundSource.BLOCKS, 0.8F, 0.55F);
                state.reader.m_146870_();
                state.reader = null;
                // A removal starts a shorter wait of 1600 to 3199 ticks than the normal spawn
                // interval.
                state.nextReaderTick = gameTime + 1600L + player.m_217043_().m_188503_(1600);
            }
            return;
        }
        if (gameTime < state.nextReaderTick) {
            return;
        }
        // The timer is reset before the search, so a failed search or a null entity still waits
        // 2200 to 4599 ticks.
        state.nextReaderTick = gameTime + 2200L + player.m_217043_().m_188503_(2400);
        BlockPos pos = findNearbyWalkable(level, player.m_20183_(), 26, 42);
        if (pos == null) {
            return;
        }
        HimEntity reader = ModEntities.HIM.get().m_20615_(level);
        if (reader == null) {
            return;
        }
        // The player's yaw is placeholder only; the next lines turn the reader to face the player.
        reader.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
        reader.init(player, pos);
        net.minecraft.world.phys.Vec3 look = player.m_20182_().m_82546_(reader.m_20182_());
        // Converts the horizontal offset to yaw in degrees. Example: a player due +z gives
        // atan2(-0, 1) = 0; a player due -x gives atan2(1, 0) = 90.
        reader.m_146922_((float) (Math.atan2(-look.f_82479_, look.f_82481_) * 180.0D / Math.PI));
        // The same yaw is copied into f_20885_ and f_20883_ so that all three rotation fields
        // agree at spawn.
        reader.f_20885_ = reader.m_146908_();
        reader.f_20883_ = reader.m_146908_();
        level.m_7967_(reader);
        state.reader = reader;
    }

    /**
     * Works as a leaky counter: +1 for each sprinting tick (m_20142_ true) and -2 for each other
     * tick, floored at 0.
     */
    private void tickSprintRule(ServerLevel level, ServerPlayer player, LibraryPlayerState state, long gameTime) {
        if (player.m_20142_()) {
            state.sprintTicks++;
        } else {
            state.sprintTicks = Math.max(0, state.sprintTicks - 2);
        }
        // Needs a net 80. Example: 100 sprint ticks then 10 walking ticks leave 100 - 20 = 80,
        // which triggers. The counter keeps rising during the 600-tick cooldown, so a punishment
        // can fire the moment the cooldown ends.
        if (state.sprintTicks < 80 || gameTime < state.nextSprintPunishTick) {
            return;
        }
        state.sprintTicks = 0;
        state.nextSprintPunishTick = gameTime + 600L;
        state.sprintViolations++;
        // With a shelf already active, the fifth and later violations fall through to the normal
        // block wall, and the counter keeps climbing.
        if (state.sprintViolations >= SPRINT_VIOLATIONS_FOR_CHASE && state.liveShelf == null) {
            state.sprintViolations = 0;
            // A player whose previous shelf caught them gets an exile shelf. The message is shown
            // and the counter is reset even if no spawn spot is found.
            boolean exile = state.shelfEncountered;
            player.m_5661_(Component.m_237115_(exile ? "message.no_one_here.library.get_out" : "message.no_one_here.library.want_to_run"), true);
            BlockPos shelfPos = exile ? findExileShelfSpawn(level, player) : findLiveShelfSpawn(level, player);
            if (shelfPos != null) {
                state.liveShelf = new LiveShelf(shelfPos, gameTime, exile);
                placeLiveShelf(level, state.liveShelf);
                level.m_5594_(null, shelfPos, SoundEvents.f_12635_, SoundSource.BLOCKS, 1.6F, 0.55F);
            }
            return;
        }
        // The wall goes on a walkable spot 6 to 12 blocks away, not on the player's own path.
        BlockPos target = findNearbyWalkable(level, player.m_20183_(), 6, 12);
        if (target == null) {
            return;
        }
        level.m_5594_(null, target, SoundEvents.f_11713_, SoundSource.BLOCKS, 1.4F, 0.45F);
        player.m_5661_(Component.m_237115_("message.no_one_here.library.no_running"), true);
        // Fills only empty cells of the three-high column with shelf blocks. Each is recorded with
        // its old empty state and taken back by cleanupTemporaryBlocks 80 ticks later.
        for (int dy = 0; dy < 3; dy++) {
            BlockPos blockPos = target.m_6630_(dy);
            if (level.m_8055_(blockPos).m_60795_()) {
                net.minecraft.world.level.block.state.BlockState oldState = level.m_8055_(blockPos);
                level.m_7731_(blockPos, Blocks.f_50078_.m_49966_(), 2);
                state.temporaryBlocks.add(new TemporaryBlock(blockPos, oldState, gameTime + 80L));
            }
        }
    }

    /**
     * Each step restores the old column, moves the base and places the column again. A catch
     * within 1.5 blocks is checked both before and after the move.
     */
    private void tickLiveShelf(ServerLevel level, ServerPlayer player, LibraryPlayerState state, long gameTime) {
        LiveShelf shelf = state.liveShelf;
        if (shelf == null || gameTime < shelf.nextMoveTick) {
            return;
        }
        // While thinking, the next move is pushed to the end of the think period instead of being
        // checked every tick.
        if (gameTime < shelf.thinkingUntilTick) {
            shelf.nextMoveTick = shelf.thinkingUntilTick;
            return;
        }
        // Enrages once, when the player has stopped sprinting and the m_36324_ level has dropped
        // to 6 or less.
        if (!shelf.enraged && !player.m_20142_() && player.m_36324_().m_38702_() <= 6) {
            enrageLiveShelf(level, player, shelf);
        }
        // An exile shelf is also enraged from construction, so the exile branch must come first to
        // keep its interval at 1.
        int moveInterval = shelf.exile
                ? LIVE_SHELF_EXILE_MOVE_INTERVAL
                : shelf.enraged
                        ? LIVE_SHELF_ENRAGED_MOVE_INTERVAL
                        : gameTime - shelf.startedTick >= LIVE_SHELF_FAST_AFTER_TICKS
                                ? LIVE_SHELF_FAST_MOVE_INTERVAL
                                : LIVE_SHELF_MOVE_INTERVAL;
        // Squared distance between block positions, at most 2.25. That catches the same block and
        // any neighbour one step away on one or two axes (distances 1 and 2), but not a corner
        // that differs on all three (3).
        if (shelf.base.m_123331_(player.m_20183_()) <= 1.5D * 1.5D) {
            catchPlayerWithShelf(level, player, state);
            return;
        }

        // A vertical jump is tried only when the height gap is 5 or more; otherwise a horizontal
        // step is tried.
        BlockPos next = chooseLiveShelfVerticalStep(level, state, shelf, player.m_20183_(), gameTime);
        if (next == null) {
            next = chooseLiveShelfStep(level, state, shelf, player.m_20183_(), gameTime);
        }
        // No step, or a step to the same position, makes the shelf think instead of moving.
        if (next == null || next.equals(shelf.base)) {
            startShelfThinking(level, shelf, gameTime);
            return;
        }

        // The old column is restored before the new one is placed. canLiveShelfOccupy accepts
        // shelf blocks, so without this the new snapshot could record the shelf's own blocks as
        // previous states.
        restoreLiveShelf(level, shelf);
        shelf.lastBase = shelf.base;
        shelf.base = next;
        placeLiveShelf(level, shelf);
        // The interval applies only after a real move; thinking sets its own next tick.
        shelf.nextMoveTick = gameTime + moveInterval;
        level.m_5594_(null, next, SoundEvents.f_12638_, SoundSource.BLOCKS, 0.9F, 0.65F);
        if (shelf.base.m_123331_(player.m_20183_()) <= 1.5D * 1.5D) {
            catchPlayerWithShelf(level, player, state);
        }
    }

    /**
     * An exile shelf's catch sends the player to the final hall. A normal catch applies two
     * effects (f_19610_ for 100 ticks, f_19597_ for 1200 ticks at amplifier 1) and marks the
     * player so the next sprint-triggered shelf is an exile one.
     */
    private void catchPlayerWithShelf(ServerLevel level, ServerPlayer player, LibraryPlayerState state) {
        boolean exile = state.liveShelf != null && state.liveShelf.exile;
        if (state.liveShelf != null) {
            restoreLiveShelf(level, state.liveShelf);
            state.liveShelf = null;
        }

        // The flag is reset here so that after the exile the next chase starts as a normal one.
        if (exile) {
            state.shelfEncountered = false;
            startFinalExile(level, player, state);
            return;
        }

        state.shelfEncountered = true;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 1200, 1, false, false));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12630_, SoundSource.BLOCKS, 1.7F, 0.45F);
    }

    /**
     * The hall is rebuilt on every call, even if one already stands at that centre, and its walls
     * are never removed afterwards; only the shelves are restored.
     */
    private void startFinalExile(ServerLevel level, ServerPlayer player, LibraryPlayerState state) {
        BlockPos center = findFinalHallCenter(level, player);
        prepareFinalHall(level, center);

        // The teleport happens after the hall is built, so the player lands in the cleared
        // interior.
        player.m_8999_(level, center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D, 0.0F, 0.0F);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, false));
        level.m_5594_(null, center, ModSounds.PORTAL_BROKEN.get(), SoundSource.PLAYERS, 1.8F, 0.85F);

        level.m_5594_(null, center, ModSounds.RECORD_13.get(), SoundSource.VOICE, 1.5f, 0.9f);

        // The first shelf move happens FINAL_SHELF_START_DELAY (280) ticks after now.
        FinalExile finalExile = new FinalExile(center, level.m_46467_() + FINAL_SHELF_START_DELAY);
        // Eight shelves: four on the axes 8 blocks out and four on the diagonals at (±6, ±6), all
        // at the centre's Y.
        int[][] offsets = {
                { FINAL_HALL_RADIUS - 2, 0 }, { FINAL_HALL_RADIUS - 4, FINAL_HALL_RADIUS - 4 },
                { 0, FINAL_HALL_RADIUS - 2 }, { -(FINAL_HALL_RADIUS - 4), FINAL_HALL_RADIUS - 4 },
                { -(FINAL_HALL_RADIUS - 2), 0 }, { -(FINAL_HALL_RADIUS - 4), -(FINAL_HALL_RADIUS - 4) },
                { 0, -(FINAL_HALL_RADIUS - 2) }, { FINAL_HALL_RADIUS - 4, -(FINAL_HALL_RADIUS - 4) }
        };
        for (int[] offset : offsets) {
            finalExile.shelves.add(new FinalShelf(center.m_7918_(offset[0], 0, offset[1])));
        }
        state.finalExile = finalExile;
        // This flag lets tickPlayer finish the exile if the in-memory FinalExile is lost before
        // the shelves reach the player.
        player.getPersistentData().m_128379_(LIBRARY_FINAL_EXILE_ACTIVE_TAG, true);
        placeFinalShelves(level, finalExile);
    }

    /**
     * The player is frozen every tick, while the shelves move every 20 ticks. Example for an axis
     * shelf at offset 8: moves at +280, +300 and so on bring it to offset 1 on the seventh move,
     * at +400 ticks, which counts as a catch.
     */
    private void tickFinalExile(ServerLevel level, ServerPlayer player, LibraryPlayerState state, long gameTime) {
        FinalExile finalExile = state.finalExile;
        if (finalExile == null) {
            return;
        }
        freezePlayerInFinalHall(level, player, finalExile);
        if (gameTime < finalExile.nextMoveTick) {
            return;
        }

        // Checked before moving as well, in case a shelf already reached the player on an earlier
        // tick.
        boolean caught = false;
        for (FinalShelf shelf : finalExile.shelves) {
            if (shelf.base.m_123331_(player.m_20183_()) <= 1.5D * 1.5D) {
                caught = true;
                break;
            }
        }
        if (caught) {
            finishFinalExile(level, player, state);
            return;
        }

        // All shelves are restored before any moves, so each occupancy check sees the hall's own
        // blocks and not another shelf's old column.
        restoreFinalShelves(level, finalExile);
        // Each shelf takes one step along its larger axis toward the player, with ties going to z.
        // A diagonal shelf at (6, 6) first steps north to (6, 5). If the step is blocked, the
        // shelf stays put.
        for (FinalShelf shelf : finalExile.shelves) {
            Direction direction = directionToward(shelf.base, player.m_20183_());
            if (direction != null) {
                BlockPos next = shelf.base.m_121945_(direction);
                if (canFinalShelfOccupy(level, next)) {
                    shelf.base = next;
                }
            }
        }
        placeFinalShelves(level, finalExile);
        finalExile.nextMoveTick = gameTime + FINAL_SHELF_MOVE_INTERVAL;
        // The pitch varies from 0.8 to 1.0 on each move.
        level.m_5594_(null, player.m_20183_(), ModSounds.RECORD_13.get(), SoundSource.VOICE, 1.5F, 0.8F + level.f_46441_.m_188501_() * 0.2F);

        // The catch check runs again after moving, so the exile ends on the same tick the last
        // step lands.
        for (FinalShelf shelf : finalExile.shelves) {
            if (shelf.base.m_123331_(player.m_20183_()) <= 1.5D * 1.5D) {
                finishFinalExile(level, player, state);
                return;
            }
        }
    }

    /**
     * Clears the exile flag and sets ban, exiting and complaint-pending together. The ban branch
     * in tickPlayer then sees exiting already set and does not start a second teleport.
     */
    private void finishFinalExile(ServerLevel level, ServerPlayer player, LibraryPlayerState state) {
        if (state.finalExile != null) {
            restoreFinalShelves(level, state.finalExile);
            state.finalExile = null;
        }
        // Clears only the three vanilla book ids; ModItems.EDIBLE_BOOK counts as a book for
        // isBookItem but is left in the inventory.
        clearPlayerBooks(player);
        player.getPersistentData().m_128379_(LIBRARY_FINAL_EXILE_ACTIVE_TAG, false);
        player.getPersistentData().m_128379_(LIBRARY_BANNED_TAG, true);
        player.getPersistentData().m_128379_(LIBRARY_EXITING_TAG, true);
        player.getPersistentData().m_128379_(LIBRARY_COMPLAINT_PENDING_TAG, true);
        com.garsavo.no_one_here.command.GotoWheatFieldCommand.beginWheatFieldTeleport(player, false, true);
    }

    /**
     * Counts live book items in a box that extends 4 blocks around firePos. With 192 or more, it
     * consumes exactly 192 and starts a ritual; with fewer, it shows a hint instead.
     */
    private void tryStartExitRitual(ServerLevel level, ServerPlayer player, BlockPos firePos) {
        LibraryPlayerState state = playerStates.computeIfAbsent(player.m_20148_(), id -> new LibraryPlayerState());
        // Only one ritual per player at a time; placing another f_50083_ block during it does
        // nothing.
        if (state.exitRitual != null) {
            return;
        }

        List<net.minecraft.world.entity.item.ItemEntity> books = level.m_6443_(
                net.minecraft.world.entity.item.ItemEntity.class,
                new AABB(firePos).m_82400_(4.0D),
                item -> item.m_6084_() && isBookItem(item.m_32055_()));
        // The sum stops as soon as it reaches 192. Example: stacks of 64, 64, 50 and 30 stop at
        // 208 after the fourth stack.
        int total = 0;
        for (net.minecraft.world.entity.item.ItemEntity book : books) {
            total += book.m_32055_().m_41613_();
            if (total >= EXIT_RITUAL_BOOKS) {
                break;
            }
        }
        if (total < EXIT_RITUAL_BOOKS) {
            showRitualAttemptHint(level, player, total);
            return;
        }
        // Taken in list order. In that example the first three stacks are used up and 14 items
        // come from the last one, leaving 16.
        consumeBooks(books, EXIT_RITUAL_BOOKS);

        // The shelf goes on a walkable spot 2 to 4 blocks from the player.
        BlockPos shelfPos = findNearbyWalkable(level, player.m_20183_(), 2, 4);
        if (shelfPos == null) {
            // The fallback takes three steps along m_122424_ of the player's facing, without
            // checking whether the spot is walkable.
            shelfPos = player.m_20183_().m_5484_(Direction.m_122364_(player.m_146908_()).m_122424_(), 3);
        }
        ExitRitual ritual = new ExitRitual(shelfPos, level.m_46467_());
        state.exitRitual = ritual;
        placeRitualShelf(level, ritual);
        // Books are protected again after consuming, since the fire is still next to any
        // leftovers.
        protectBookItemsNear(level, firePos, 5.0D);
        player.m_5661_(Component.m_237115_("message.no_one_here.library.exit_ritual_burn"), true);
        level.m_5594_(null, shelfPos, SoundEvents.f_11713_, SoundSource.BLOCKS, 1.4F, 0.35F);
    }

    /**
     * Advances at most one stage per tick: the first message at 80 ticks elapsed, the second at
     * 180, and the door at 240. After the door is placed, the ritual state is dropped.
     */
    private void tickExitRitual(ServerLevel level, ServerPlayer player, LibraryPlayerState state, long gameTime) {
        ExitRitual ritual = state.exitRitual;
        if (ritual == null) {
            return;
        }
        long elapsed = gameTime - ritual.startedTick;
        // Books within 12 blocks of the ritual shelf are protected on every tick the ritual runs.
        protectBookItemsNear(level, ritual.shelfBase, 12.0D);
        if (ritual.stage == 0 && elapsed >= 80L) {
            player.m_5661_(Component.m_237115_("message.no_one_here.library.exit_ritual_mad"), true);
            ritual.stage = 1;
            return;
        }
        if (ritual.stage == 1 && elapsed >= 180L) {
            player.m_5661_(Component.m_237115_("message.no_one_here.library.exit_ritual_open"), true);
            ritual.stage = 2;
            return;
        }
        // The ritual shelf is removed before the door is built, and the door's lower position is
        // stored for onRightClickBlock.
        if (ritual.stage == 2 && elapsed >= 240L) {
            restoreRitualShelf(level, ritual);
            BlockPos door = placeExitDoor(level, player);
            player.getPersistentData().m_128405_(LIBRARY_EXIT_DOOR_X_TAG, door.m_123341_());
            player.getPersistentData().m_128405_(LIBRARY_EXIT_DOOR_Y_TAG, door.m_123342_());
            player.getPersistentData().m_128405_(LIBRARY_EXIT_DOOR_Z_TAG, door.m_123343_());
            state.exitRitual = null;
        }
    }

    /**
     * The four item kinds counted for the ritual and protected near fires and on entering the
     * library.
     */
    private boolean isBookItem(ItemStack stack) {
        return stack.m_150930_(Items.f_42517_)
                || stack.m_150930_(Items.f_42614_)
                || stack.m_150930_(Items.f_42615_)
                || stack.m_150930_(ModItems.EDIBLE_BOOK.get());
    }

    /**
     * Throttled to one hint per 60 ticks using a long in persistent data; a missing key reads as
     * 0, so the first hint always shows.
     */
    private void showRitualAttemptHint(ServerLevel level, ServerPlayer player, int nearbyBooks) {
        long gameTime = level.m_46467_();
        CompoundTag data = player.getPersistentData();
        if (data.m_128454_(LIBRARY_RITUAL_HINT_COOLDOWN_TAG) > gameTime) {
            return;
        }
        data.m_128356_(LIBRARY_RITUAL_HINT_COOLDOWN_TAG, gameTime + 60L);
        // Tiers: 0 books gives no_books, 1 to 63 gives too_few, and 64 to 191 gives three_stacks.
        // The sound plays whenever the cooldown allows, whichever tier applies.
        if (nearbyBooks <= 0) {
            player.m_5661_(Component.m_237115_("message.no_one_here.library.ritual_hint.no_books"), true);
        } else if (nearbyBooks < 64) {
            player.m_5661_(Component.m_237115_("message.no_one_here.library.ritual_hint.too_few"), true);
        } else if (nearbyBooks < EXIT_RITUAL_BOOKS) {
            player.m_5661_(Component.m_237115_("message.no_one_here.library.ritual_hint.three_stacks"), true);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11713_, SoundSource.BLOCKS, 0.6F, 0.55F);
    }

    /**
     * Drops a named f_42516_ item whose custom tag and lore both use the same index from 0 to 4.
     */
    private void dropRitualHint(ServerLevel level, BlockPos pos) {
        ItemStack note = new ItemStack(Items.f_42516_);
        CompoundTag tag = note.m_41784_();
        int index = level.f_46441_.m_188503_(5);
        tag.m_128359_("ritual_hint", "library_exit_" + index);
        note.m_41714_(Component.m_237115_("item.no_one_here.library_ritual_hint"));
        // The display compound is read back after m_41714_ has been applied, the Lore list is
        // added to it, and it is stored again under "display".
        CompoundTag display = tag.m_128469_("display");
        ListTag lore = new ListTag();
        lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_("item.no_one_here.library_ritual_hint." + index))));
        display.m_128365_("Lore", lore);
        tag.m_128365_("display", display);
        net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(level,
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.25D, pos.m_123343_() + 0.5D, note);
        drop.m_32060_();
        level.m_7967_(drop);
    }

    /**
     * Unlike the ritual count, this has no liveness filter: every book item in the box gets all
     * three calls.
     */
    private void protectBookItemsNear(ServerLevel level, BlockPos center, double radius) {
        for (net.minecraft.world.entity.item.ItemEntity item : level.m_6443_(net.minecraft.world.entity.item.ItemEntity.class,
                new AABB(center).m_82400_(radius),
                entity -> isBookItem(entity.m_32055_()))) {
            item.m_20331_(true);
            item.m_20095_();
            // Runs on every tick of a ritual for books within 12 blocks, so this value is set
            // again each tick.
            item.m_7311_(0);
        }
    }

    /**
     * Takes items from the stacks in the order given. Any entity whose stack becomes empty is
     * discarded, and the loop stops once amount items are gone.
     */
    private void consumeBooks(List<net.minecraft.world.entity.item.ItemEntity> books, int amount) {
        int remaining = amount;
        for (net.minecraft.world.entity.item.ItemEntity book : books) {
            ItemStack stack = book.m_32055_();
            // take never exceeds what the stack holds, so remaining never goes below zero.
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
            if (stack.m_41619_()) {
                book.m_146870_();
            }
            if (remaining <= 0) {
                return;
            }
        }
    }

    /**
     * Fills the three-high column with shelf blocks and snapshots each previous state.
     * Long.MAX_VALUE marks entries that only restoreRitualShelf or discardLiveShelf handle, never
     * cleanupTemporaryBlocks.
     */
    private void placeRitualShelf(ServerLevel level, ExitRitual ritual) {
        ritual.previousStates.clear();
        for (int dy = 0; dy < 3; dy++) {
            BlockPos pos = ritual.shelfBase.m_6630_(dy);
            ritual.previousStates.add(new TemporaryBlock(pos, level.m_8055_(pos), Long.MAX_VALUE));
            level.m_7731_(pos, Blocks.f_50078_.m_49966_(), 2);
        }
    }

    /**
     * Any position that is no longer a shelf block, for example because a player broke it, is left
     * as it is.
     */
    private void restoreRitualShelf(ServerLevel level, ExitRitual ritual) {
        for (TemporaryBlock previous : ritual.previousStates) {
            if (level.m_8055_(previous.pos()).m_60713_(Blocks.f_50078_)) {
                level.m_7731_(previous.pos(), previous.previousState(), 2);
            }
        }
        ritual.previousStates.clear();
    }

    /**
     * Builds a 5-wide by 4-tall f_50470_ frame five blocks ahead of the player across the facing
     * direction. It leaves two cells for the door, then adds a sign, and returns the lower door
     * position.
     */
    private BlockPos placeExitDoor(ServerLevel level, ServerPlayer player) {
        Direction facing = Direction.m_122364_(player.m_146908_());
        BlockPos door = player.m_20183_().m_5484_(facing, 5);
        // The chunk at the door is loaded before any block is set there.
        level.m_6325_(door.m_123341_() >> 4, door.m_123343_() >> 4);
        // side is the axis across the facing, so sx from -2 to 2 spreads the frame sideways.
        Direction side = facing.m_122427_();

        for (int sx = -2; sx <= 2; sx++) {
            for (int y = 0; y <= 3; y++) {
                BlockPos pos = door.m_5484_(side, sx).m_6630_(y);
                // These two cells are skipped so the door halves can be placed there.
                if (sx == 0 && (y == 0 || y == 1)) {
                    continue;
                }
                level.m_7731_(pos, Blocks.f_50470_.m_49966_(), 2);
            }
        }

        // Flag 3 adds neighbour updates to the client sync that flag 2 gives; the door and sign
        // use it, while the frame uses 2.
        level.m_7731_(door, Blocks.f_50154_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 3);
        level.m_7731_(door.m_7494_(), Blocks.f_50154_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);

        // The sign sits one step along m_122424_ of the facing, at the frame row two above the
        // door base.
        BlockPos signPos = door.m_6630_(2).m_121945_(facing.m_122424_());
        level.m_7731_(signPos, Blocks.f_50158_.m_49966_()
                .m_61124_(WallSignBlock.f_58064_, facing.m_122424_()), 3);
        if (level.m_7702_(signPos) instanceof SignBlockEntity sign) {
            sign.m_59732_(0, Component.m_237115_("message.no_one_here.library.exit_sign"));
            sign.m_6596_();
        }
        level.m_5594_(null, door, SoundEvents.f_12627_, SoundSource.BLOCKS, 1.0F, 0.7F);
        return door;
    }

    /**
     * Called every tick of the exile. It zeroes velocity, sets f_19864_, and reapplies a 10-tick
     * f_19597_ at amplifier 255 so the effect never runs out.
     */
    private void freezePlayerInFinalHall(ServerLevel level, ServerPlayer player, FinalExile finalExile) {
        BlockPos center = finalExile.center;
        player.m_20334_(0.0D, 0.0D, 0.0D);
        player.f_19864_ = true;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 255, false, false));
        net.minecraft.world.phys.Vec3 target = new net.minecraft.world.phys.Vec3(
                center.m_123341_() + 0.5D,
                center.m_123342_(),
                center.m_123343_() + 0.5D);
        // Teleports only when more than 0.6 blocks off centre (squared 0.36), keeping the current
        // yaw and pitch so the view is not reset.
        if (player.m_20182_().m_82557_(target) > 0.6D * 0.6D) {
            player.m_8999_(level, target.f_82479_, target.f_82480_, target.f_82481_, player.m_146908_(), player.m_146909_());
        }
    }

    /**
     * Public and static so other code can check the flag without this instance.
     */
    public static boolean isLibraryBanned(ServerPlayer player) {
        return player.getPersistentData().m_128471_(LIBRARY_BANNED_TAG);
    }

    /**
     * Each player always gets the same centre. Bits 0 to 9 of the UUID hash choose the x slot and
     * bits 10 to 19 the z slot, each 0 to 1023 at 32-block spacing, so centres fall within 20000
     * to 52736 at Y 10.
     */
    private BlockPos findFinalHallCenter(ServerLevel level, ServerPlayer player) {
        // Example: a hash of 3077 gives baseX = 3077 & 1023 = 5 and baseZ = 3077 >> 10 = 3, so x =
        // 20160 and z = 20096.
        int baseX = player.m_20148_().hashCode() & 1023;
        int baseZ = (player.m_20148_().hashCode() >> 10) & 1023;
        int x = 20000 + baseX * 32;
        int z = 20000 + baseZ * 32;
        int y = 10;
        // Only the centre's chunk is loaded here before the hall is written.
        level.m_6325_(x >> 4, z >> 4);
        return new BlockPos(x, y, z);
    }

    /**
     * Writes a box 21 by 21 by 9 around the centre. The shell is f_50470_ and everything inside is
     * cleared to f_50016_, so anything already there is overwritten.
     */
    private void prepareFinalHall(ServerLevel level, BlockPos center) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -FINAL_HALL_RADIUS; dx <= FINAL_HALL_RADIUS; dx++) {
            for (int dz = -FINAL_HALL_RADIUS; dz <= FINAL_HALL_RADIUS; dz++) {
                for (int dy = -1; dy <= FINAL_HALL_HEIGHT; dy++) {
                    pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    boolean floor = dy == -1;
                    boolean ceiling = dy == FINAL_HALL_HEIGHT;
                    // With a centre at Y 10 the floor is at Y 9, the walls at ±10 on x or z, and
                    // the ceiling at Y 17.
                    boolean wall = Math.abs(dx) == FINAL_HALL_RADIUS || Math.abs(dz) == FINAL_HALL_RADIUS;
                    if (floor || ceiling || wall) {
                        level.m_7731_(pos, Blocks.f_50470_.m_49966_(), 2);
                    } else {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }
        // Two f_50682_ blocks with LanternBlock.f_153459_ set, on diagonally opposite sides one
        // level below the ceiling.
        net.minecraft.world.level.block.state.BlockState lantern = Blocks.f_50682_.m_49966_()
                .m_61124_(LanternBlock.f_153459_, true);
        level.m_7731_(center.m_7918_(-3, 6, -3), lantern, 3);
        level.m_7731_(center.m_7918_(3, 6, 3), lantern, 3);
    }

    /**
     * Snapshots then overwrites each shelf's column; each shelf's list is cleared first, so it
     * holds only its latest column.
     */
    private void placeFinalShelves(ServerLevel level, FinalExile finalExile) {
        for (FinalShelf shelf : finalExile.shelves) {
            shelf.previousStates.clear();
            for (int dy = 0; dy < 3; dy++) {
                BlockPos pos = shelf.base.m_6630_(dy);
                shelf.previousStates.add(new TemporaryBlock(pos, level.m_8055_(pos), Long.MAX_VALUE));
                level.m_7731_(pos, Blocks.f_50078_.m_49966_(), 2);
            }
        }
    }

    private void restoreFinalShelves(ServerLevel level, FinalExile finalExile) {
        for (FinalShelf shelf : finalExile.shelves) {
            for (TemporaryBlock previous : shelf.previousStates) {
                if (level.m_8055_(previous.pos()).m_60713_(Blocks.f_50078_)) {
                    level.m_7731_(previous.pos(), previous.previousState(), 2);
                }
            }
            shelf.previousStates.clear();
        }
    }

    /**
     * The Y range of 9 to 14 keeps a three-high column inside the hall's interior at Y 10 to 16.
     * The cell below must not be empty, so shelves stay on the floor.
     */
    private boolean canFinalShelfOccupy(ServerLevel level, BlockPos base) {
        if (base.m_123342_() < 9 || base.m_123342_() > 14 || level.m_8055_(base.m_7495_()).m_60795_()) {
            return false;
        }
        // Shelf blocks are accepted as well as empty cells, since another final shelf may have
        // just moved through.
        for (int dy = 0; dy < 3; dy++) {
            net.minecraft.world.level.block.state.BlockState state = level.m_8055_(base.m_6630_(dy));
            if (!state.m_60795_() && !state.m_60713_(Blocks.f_50078_)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks every inventory slot and sets matching slots to ItemStack.f_41583_.
     */
    private void clearPlayerBooks(ServerPlayer player) {
        net.minecraft.world.entity.player.Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_150930_(Items.f_42517_) || stack.m_150930_(Items.f_42614_) || stack.m_150930_(Items.f_42615_)) {
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Drops the complaint book at the player's feet in the wheat field; both pages are filled with
     * the player's name.
     */
    private void dropComplaintBook(ServerLevel level, BlockPos pos, ServerPlayer player) {
        ItemStack stack = new ItemStack(Items.f_42615_);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("title", Component.m_237115_("book.no_one_here.library_complaint.title").getString());
        tag.m_128359_("author", Component.m_237115_("book.no_one_here.library_complaint.author").getString());
        ListTag pages = new ListTag();
        String name = player.m_36316_().getName();
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237110_("book.no_one_here.library_complaint.page1", name))));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237110_("book.no_one_here.library_complaint.page2", name))));
        tag.m_128365_("pages", pages);
        net.minecraft.world.entity.item.ItemEntity book = new net.minecraft.world.entity.item.ItemEntity(level,
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.15D, pos.m_123343_() + 0.5D, stack);
        // Zero velocity keeps the book in place at the player's feet.
        book.m_20334_(0.0D, 0.0D, 0.0D);
        level.m_7967_(book);
    }

    /**
     * Tries steps in order. First, any horizontal neighbour that strictly lowers the squared
     * distance. Then breaking (exile), breaking player-placed blocks, or bridging, straight toward
     * the player. Then counting a generic obstruction. Last, a two-step detour. Returning null
     * makes the caller think.
     */
    private BlockPos chooseLiveShelfStep(ServerLevel level, LibraryPlayerState state, LiveShelf shelf, BlockPos target, long gameTime) {
        BlockPos current = shelf.base;
        Direction bestDirection = null;
        double bestDistance = current.m_123331_(target);

        // Only strictly better neighbours replace the best, so on a tie the first direction in
        // Plane.HORIZONTAL order wins.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = current.m_121945_(direction);
            if (!canLiveShelfOccupy(level, candidate)) {
                continue;
            }
            double distance = candidate.m_123331_(target);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestDirection = direction;
            }
        }
        // Normal greedy moves never touch obstruction or bridge state.
        if (bestDirection != null) {
            return current.m_121945_(bestDirection);
        }

        // Only one direction is tried for breaking or bridging: the larger horizontal axis toward
        // the player, or null when the two share x and z.
        Direction bridgeDirection = directionToward(current, target);
        if (bridgeDirection != null && canExileShelfBreakAnyBarrier(shelf, gameTime, level, current.m_121945_(bridgeDirection))) {
            BlockPos blocked = current.m_121945_(bridgeDirection);
            breakAnyBarrierForShelf(level, blocked);
            shelf.pendingObstaclePos = null;
            return canLiveShelfOccupyAfterBreaking(level, blocked) ? blocked : null;
        }
        // A normal shelf hesitates once at each new barrier. The first sighting sets
        // pendingObstaclePos, counts an obstruction and thinks; the next attempt at the same
        // position skips that block and breaks the barrier.
        if (bridgeDirection != null && canBreakPlayerBarrierForShelf(level, current.m_121945_(bridgeDirection))) {
            BlockPos blocked = current.m_121945_(bridgeDirection);
            // Example: at the fifth distinct barrier the count reaches 5, so the shelf enrages and
            // breaks it at once; from then on it never hesitates.
            if (!shelf.enraged && (shelf.pendingObstaclePos == null || !shelf.pendingObstaclePos.equals(blocked))) {
                shelf.pendingObstaclePos = blocked;
                shelf.obstructionCount++;
                if (shelf.obstructionCount < LIVE_SHELF_ENRAGE_OBSTRUCTIONS) {
                    startShelfThinking(level, shelf, gameTime);
                    return null;
                }
                shelf.enraged = true;
            }
            breakPlayerBarrierForShelf(level, blocked);
            shelf.pendingObstaclePos = null;
            return canLiveShelfOccupy(level, blocked) ? blocked : null;
        }
        // A gap means the step cell and the cells above and below it are all empty. An enraged
        // shelf bridges at once.
        if (bridgeDirection != null && canBridgeForShelf(level, current.m_121945_(bridgeDirection))) {
            if (shelf.enraged) {
                return buildBridgeForShelf(level, state, current, bridgeDirection, gameTime);
            }
            // The second attempt in the same direction, after a think has run (thinkingUntilTick
            // is no longer 0), builds the bridge and clears both markers.
            if (shelf.pendingBridgeDirection == bridgeDirection && shelf.thinkingUntilTick != 0L) {
                shelf.pendingBridgeDirection = null;
                shelf.thinkingUntilTick = 0L;
                return buildBridgeForShelf(level, state, current, bridgeDirection, gameTime);
            }
            // The first sighting of a gap only records its direction and thinks.
            shelf.pendingBridgeDirection = bridgeDirection;
            startShelfThinking(level, shelf, gameTime);
            return null;
        }

        // The direct step is blocked by something none of the earlier cases handle, such as a wall
        // the generator placed.
        BlockPos direct = bridgeDirection == null ? null : current.m_121945_(bridgeDirection);
        if (direct != null && !canLiveShelfOccupy(level, direct)) {
            // Counts each new blocked position once. Seeing the same position again clears the
            // marker and goes on to the detour instead of thinking again.
            if (shelf.pendingObstaclePos == null || !shelf.pendingObstaclePos.equals(direct)) {
                shelf.pendingObstaclePos = direct;
                shelf.obstructionCount++;
                if (shelf.obstructionCount >= LIVE_SHELF_ENRAGE_OBSTRUCTIONS) {
                    shelf.enraged = true;
                }
                if (!shelf.enraged) {
                    startShelfThinking(level, shelf, gameTime);
                    return null;
                }
            }
            // Reached by an enraged shelf or on a repeat sighting; the marker is cleared so the
            // next new barrier counts again.
            shelf.pendingObstaclePos = null;
        }

        // null here makes tickLiveShelf call startShelfThinking.
        Direction detour = chooseDetourStep(level, shelf, current, target);
        return detour == null ? null : current.m_121945_(detour);
    }

    /**
     * Looks two steps ahead and returns the first step whose best follow-up lands nearest the
     * target, even if that is farther than now. Returns null when no pair of steps is open.
     */
    private Direction chooseDetourStep(ServerLevel level, LiveShelf shelf, BlockPos current, BlockPos target) {
        Direction bestDirection = null;
        double bestDistance = Double.MAX_VALUE;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos first = current.m_121945_(direction);
            // A non-enraged shelf may not step back onto its last base, nor return to where it
            // stands now. This stops it moving back and forth between two cells; an enraged shelf
            // may.
            if (!canLiveShelfOccupy(level, first) || (!shelf.enraged && first.equals(shelf.lastBase))) {
                continue;
            }
            for (Direction secondDirection : Direction.Plane.HORIZONTAL) {
                BlockPos second = first.m_121945_(secondDirection);
                if (!canLiveShelfOccupy(level, second) || (!shelf.enraged && second.equals(current))) {
                    continue;
                }
                double distance = second.m_123331_(target);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestDirection = direction;
                }
            }
        }
        return bestDirection;
    }

    /**
     * Clears any think and makes the shelf due to move now. tickLiveShelf goes on to move in the
     * same call, using the enraged interval.
     */
    private void enrageLiveShelf(ServerLevel level, ServerPlayer player, LiveShelf shelf) {
        shelf.enraged = true;
        shelf.thinkingUntilTick = 0L;
        shelf.nextMoveTick = level.m_46467_();
        player.m_5661_(Component.m_237115_("message.no_one_here.library.weakness"), true);
        level.m_5594_(null, shelf.base, SoundEvents.f_11713_, SoundSource.BLOCKS, 1.8F, 0.25F);
    }

    /**
     * Picks one horizontal step along the larger axis; equal axes choose z. Example: dx 3 and dz
     * -3 give NORTH. Y is ignored, and the same x and z give null.
     */
    private Direction directionToward(BlockPos from, BlockPos to) {
        int dx = to.m_123341_() - from.m_123341_();
        int dz = to.m_123343_() - from.m_123343_();
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? Direction.EAST : Direction.WEST;
        }
        if (dz != 0) {
            return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        }
        return null;
    }

    /**
     * Requires the chunk to pass m_5563_ and the cell, the one above and the one below to be
     * empty. The third cell of the column is checked later, by canLiveShelfOccupy after the bridge
     * is placed.
     */
    private boolean canBridgeForShelf(ServerLevel level, BlockPos candidate) {
        if (!level.m_7726_().m_5563_(candidate.m_123341_() >> 4, candidate.m_123343_() >> 4)) {
            return false;
        }
        return level.m_8055_(candidate).m_60795_()
                && level.m_8055_(candidate.m_7494_()).m_60795_()
                && level.m_8055_(candidate.m_7495_()).m_60795_();
    }

    /**
     * The exile, time and barrier conditions must all hold; the barrier check is only reached once
     * the other two pass.
     */
    private boolean canExileShelfBreakAnyBarrier(LiveShelf shelf, long gameTime, ServerLevel level, BlockPos candidate) {
        return shelf.exile
                && gameTime - shelf.startedTick >= LIVE_SHELF_EXILE_BREAK_ANY_AFTER_TICKS
                && hasBreakableBarrierForShelf(level, candidate);
    }

    /**
     * True when the step cell has something under it and at least one of its three cells holds a
     * block other than f_50752_, which nothing here breaks.
     */
    private boolean hasBreakableBarrierForShelf(ServerLevel level, BlockPos candidate) {
        if (!level.m_7726_().m_5563_(candidate.m_123341_() >> 4, candidate.m_123343_() >> 4)) {
            return false;
        }
        if (level.m_8055_(candidate.m_7495_()).m_60795_()) {
            return false;
        }
        for (int dy = 0; dy < 3; dy++) {
            BlockState state = level.m_8055_(candidate.m_6630_(dy));
            if (!state.m_60795_() && !state.m_60713_(Blocks.f_50752_)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Breaks every non-empty, non-f_50752_ cell of the column with m_46961_(pos, false) and drops
     * those positions from playerPlacedBlocks. The sound plays only if something was broken.
     */
    private void breakAnyBarrierForShelf(ServerLevel level, BlockPos candidate) {
        boolean brokeAny = false;
        for (int dy = 0; dy < 3; dy++) {
            BlockPos pos = candidate.m_6630_(dy);
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_)) {
                continue;
            }
            playerPlacedBlocks.remove(pos);
            level.m_46961_(pos, false);
            brokeAny = true;
        }
        if (brokeAny) {
            level.m_5594_(null, candidate, SoundEvents.f_12630_, SoundSource.BLOCKS, 1.8F, 0.35F);
        }
    }

    /**
     * Same as canLiveShelfOccupy but without the generator's walkable-air test, so an exile shelf
     * can enter the space it just broke open.
     */
    private boolean canLiveShelfOccupyAfterBreaking(ServerLevel level, BlockPos base) {
        if (!level.m_7726_().m_5563_(base.m_123341_() >> 4, base.m_123343_() >> 4)) {
            return false;
        }
        if (level.m_8055_(base.m_7495_()).m_60795_()) {
            return false;
        }
        for (int dy = 0; dy < 3; dy++) {
            BlockState state = level.m_8055_(base.m_6630_(dy));
            if (!state.m_60795_() && !state.m_60713_(Blocks.f_50078_)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only cells still recorded as player-placed and still non-empty count. A recorded cell that
     * has since been emptied does not.
     */
    private boolean canBreakPlayerBarrierForShelf(ServerLevel level, BlockPos candidate) {
        if (!level.m_7726_().m_5563_(candidate.m_123341_() >> 4, candidate.m_123343_() >> 4)) {
            return false;
        }
        for (int dy = 0; dy < 3; dy++) {
            BlockPos pos = candidate.m_6630_(dy);
            if (playerPlacedBlocks.contains(pos) && !level.m_8055_(pos).m_60795_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each recorded cell is dropped from the set whether or not it still holds a block; the sound
     * plays even when nothing was broken.
     */
    private void breakPlayerBarrierForShelf(ServerLevel level, BlockPos candidate) {
        for (int dy = 0; dy < 3; dy++) {
            BlockPos pos = candidate.m_6630_(dy);
            if (playerPlacedBlocks.remove(pos) && !level.m_8055_(pos).m_60795_()) {
                level.m_46961_(pos, false);
            }
        }
        // Played even when no block broke, since this method only runs after
        // canBreakPlayerBarrierForShelf found one.
        level.m_5594_(null, candidate, SoundEvents.f_12630_, SoundSource.BLOCKS, 1.4F, 0.55F);
    }

    /**
     * Places a shelf block under the next cell for 180 ticks and returns that cell if the shelf
     * can then stand there. Returns null without building if the bridge cell is not empty.
     */
    private BlockPos buildBridgeForShelf(ServerLevel level, LibraryPlayerState state, BlockPos current, Direction direction, long gameTime) {
        BlockPos next = current.m_121945_(direction);
        BlockPos bridge = next.m_7495_();
        if (!level.m_8055_(bridge).m_60795_()) {
            return null;
        }
        // The previous state is recorded as f_50016_ default, not the state read above; that state
        // was empty by the check before.
        state.temporaryBlocks.add(new TemporaryBlock(bridge, Blocks.f_50016_.m_49966_(), gameTime + 180L));
        level.m_7731_(bridge, Blocks.f_50078_.m_49966_(), 2);
        level.m_5594_(null, bridge, SoundEvents.f_12635_, SoundSource.BLOCKS, 1.3F, 0.7F);
        // If the column is still unfit, the bridge stays until it expires and the shelf thinks.
        return canLiveShelfOccupy(level, next) ? next : null;
    }

    /**
     * Does nothing while a think is running, so repeated calls do not extend it.
     */
    private void startShelfThinking(ServerLevel level, LiveShelf shelf, long gameTime) {
        if (gameTime < shelf.thinkingUntilTick) {
            return;
        }
        // Lasts 20 to 40 ticks inclusive (bound 21). Example: gameTime 1000 and a roll of 7 give
        // 1027.
        shelf.thinkingUntilTick = gameTime + LIVE_SHELF_THINK_MIN_TICKS + level.f_46441_.m_188503_(LIVE_SHELF_THINK_MAX_TICKS - LIVE_SHELF_THINK_MIN_TICKS + 1);
        shelf.nextMoveTick = shelf.thinkingUntilTick;
        level.m_5594_(null, shelf.base, SoundEvents.f_11713_, SoundSource.BLOCKS, 1.0F, 0.4F);
    }

    /**
     * Jumps six blocks toward the player's height. The ceiling above or the floor below is cleared
     * first, even when the jump then fails.
     */
    private BlockPos chooseLiveShelfVerticalStep(ServerLevel level, LibraryPlayerState state, LiveShelf shelf, BlockPos target, long gameTime) {
        int diff = target.m_123342_() - shelf.base.m_123342_();
        // Example: a shelf at Y 12 and a player at Y 18 give a diff of 6, so the candidate is Y
        // 18; a diff of 4 returns null and the horizontal step runs instead.
        if (Math.abs(diff) < 5) {
            return null;
        }

        int step = diff > 0 ? 6 : -6;
        BlockPos candidate = shelf.base.m_7918_(0, step, 0);
        if (diff > 0) {
            openCeilingForShelf(level, state, shelf.base, gameTime);
        } else {
            breakFloorUnderShelf(level, state, shelf.base, gameTime);
        }

        if (canLiveShelfOccupy(level, candidate)) {
            return candidate;
        }
        // Tries neighbouring cells one or two steps away when the exact landing column is unfit.
        BlockPos adjusted = nudgeAwayFromWalls(level, candidate);
        if (adjusted != null && canLiveShelfOccupy(level, adjusted)) {
            return adjusted;
        }
        return null;
    }

    /**
     * Temporarily clears cells 3 to 8 above the base, keeping f_50752_, and props up an empty cell
     * under the base with a shelf block. All of these are restored after 100 ticks.
     */
    private void openCeilingForShelf(ServerLevel level, LibraryPlayerState state, BlockPos base, long gameTime) {
        for (int dy = 3; dy <= 8; dy++) {
            BlockPos pos = base.m_6630_(dy);
            BlockState blockState = level.m_8055_(pos);
            if (blockState.m_60795_() || blockState.m_60713_(Blocks.f_50752_)) {
                continue;
            }
            state.temporaryBlocks.add(new TemporaryBlock(pos, blockState, gameTime + 100L));
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        // The support keeps the shelf standing while the ceiling is open; its previous state is
        // recorded as f_50016_ default.
        BlockPos support = base.m_7495_();
        if (level.m_8055_(support).m_60795_()) {
            state.temporaryBlocks.add(new TemporaryBlock(support, Blocks.f_50016_.m_49966_(), gameTime + 100L));
            level.m_7731_(support, Blocks.f_50078_.m_49966_(), 2);
        }
    }

    /**
     * Removes only the cell directly under the base, unless it is already empty or is f_50752_; it
     * is put back after 100 ticks.
     */
    private void breakFloorUnderShelf(ServerLevel level, LibraryPlayerState state, BlockPos base, long gameTime) {
        BlockPos floor = base.m_7495_();
        BlockState blockState = level.m_8055_(floor);
        if (blockState.m_60795_() || blockState.m_60713_(Blocks.f_50752_)) {
            return;
        }
        state.temporaryBlocks.add(new TemporaryBlock(floor, blockState, gameTime + 100L));
        level.m_7731_(floor, Blocks.f_50016_.m_49966_(), 2);
        level.m_5594_(null, floor, SoundEvents.f_12630_, SoundSource.BLOCKS, 1.4F, 0.6F);
    }

    /**
     * Searches behind the player's horizontal look direction first, then falls back to 64 random
     * spots 14 to 20 blocks away. Either way the result must be at least 10 blocks away in 3D and
     * fit a shelf.
     */
    private BlockPos findLiveShelfSpawn(ServerLevel level, ServerPlayer player) {
        BlockPos origin = player.m_20183_();
        net.minecraft.world.phys.Vec3 look = player.m_20154_();
        double backX = -look.f_82479_;
        double backZ = -look.f_82481_;
        // The 0.001 floor avoids dividing by zero when looking straight up or down. The tiny back
        // vector then keeps candidates near the player, and the 10-block test rejects them.
        double length = Math.max(0.001D, Math.sqrt(backX * backX + backZ * backZ));
        backX /= length;
        backZ /= length;
        // Example: looking toward +z gives back = (0, -1). At distance 12 the base is 12 blocks
        // toward -z, and side offsets -2 to 2 shift x by the same amount.
        for (int distance = 12; distance <= 18; distance++) {
            int baseX = origin.m_123341_() + (int) Math.round(backX * distance);
            int baseZ = origin.m_123343_() + (int) Math.round(backZ * distance);
            for (int side = -2; side <= 2; side++) {
                // The sideways vector (-backZ, backX) lies at right angles to the back vector.
                int x = baseX + (int) Math.round(-backZ * side);
                int z = baseZ + (int) Math.round(backX * side);
                BlockPos pos = findWalkableAt(level, x, origin.m_123342_(), z);
                // Squared distance against 100 (10 blocks), measured in 3D from the player's
                // block.
                if (pos != null && pos.m_123331_(origin) >= 10.0D * 10.0D && canLiveShelfOccupy(level, pos)) {
                    BlockPos nudged = nudgeAwayFromWalls(level, pos);
                    return nudged != null && canLiveShelfOccupy(level, nudged) ? nudged : pos;
                }
            }
        }
        // Each random try may still land under 10 blocks away, since findNearbyWalkable samples a
        // square, so the distance test is repeated here.
        for (int attempt = 0; attempt < 64; attempt++) {
            BlockPos pos = findNearbyWalkable(level, origin, 14, 20);
            if (pos == null || pos.m_123331_(origin) < 10.0D * 10.0D || !canLiveShelfOccupy(level, pos)) {
                continue;
            }
            BlockPos nudged = nudgeAwayFromWalls(level, pos);
            return nudged != null && canLiveShelfOccupy(level, nudged) ? nudged : pos;
        }
        return null;
    }

    /**
     * Like findLiveShelfSpawn, but scans 100 to 112 blocks behind the player in steps of 2, with
     * side offsets -8 to 8 in steps of 2 (63 columns). The fallback of 90 to 110 blocks has no
     * distance test.
     */
    private BlockPos findExileShelfSpawn(ServerLevel level, ServerPlayer player) {
        BlockPos origin = player.m_20183_();
        net.minecraft.world.phys.Vec3 look = player.m_20154_();
        double backX = -look.f_82479_;
        double backZ = -look.f_82481_;
        double length = Math.max(0.001D, Math.sqrt(backX * backX + backZ * backZ));
        backX /= length;
        backZ /= length;
        for (int distance = 100; distance <= 112; distance += 2) {
            int baseX = origin.m_123341_() + (int) Math.round(backX * distance);
            int baseZ = origin.m_123343_() + (int) Math.round(backZ * distance);
            for (int side = -8; side <= 8; side += 2) {
                int x = baseX + (int) Math.round(-backZ * side);
                int z = baseZ + (int) Math.round(backX * side);
                // Each candidate chunk is loaded first, since these columns are usually beyond the
                // area around the player.
                level.m_6325_(x >> 4, z >> 4);
                BlockPos pos = findWalkableAt(level, x, origin.m_123342_(), z);
                // Squared distance against 10000 (100 blocks).
                if (pos != null && pos.m_123331_(origin) >= 100.0D * 100.0D && canLiveShelfOccupy(level, pos)) {
                    BlockPos nudged = nudgeAwayFromWalls(level, pos);
                    return nudged != null && canLiveShelfOccupy(level, nudged) ? nudged : pos;
                }
            }
        }
        // The fallback drops the distance check, so a square sample can land closer than 90
        // blocks.
        for (int attempt = 0; attempt < 64; attempt++) {
            BlockPos pos = findNearbyWalkable(level, origin, 90, 110);
            if (pos == null || !canLiveShelfOccupy(level, pos)) {
                continue;
            }
            BlockPos nudged = nudgeAwayFromWalls(level, pos);
            return nudged != null && canLiveShelfOccupy(level, nudged) ? nudged : pos;
        }
        return null;
    }

    /**
     * Returns the position with the most open space among pos itself and the cells one or two
     * steps away on each side that fit a shelf. A candidate must beat the best so far to replace
     * it, so ties keep the earlier one, and pos is returned unchanged if nothing beats it.
     */
    private BlockPos nudgeAwayFromWalls(ServerLevel level, BlockPos pos) {
        BlockPos best = pos;
        int bestSpace = wallClearance(level, pos);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos one = pos.m_121945_(direction);
            if (canLiveShelfOccupy(level, one)) {
                int space = wallClearance(level, one);
                // Strictly greater, so the original position wins ties.
                if (space > bestSpace) {
                    best = one;
                    bestSpace = space;
                }
            }
            BlockPos two = one.m_121945_(direction);
            if (canLiveShelfOccupy(level, two)) {
                int space = wallClearance(level, two);
                if (space > bestSpace) {
                    best = two;
                    bestSpace = space;
                }
            }
        }
        return best;
    }

    /**
     * Counts empty cells up to two out in each horizontal direction, stopping at the first
     * non-empty one, so the result runs from 0 to 8. Only the base level is checked.
     */
    private int wallClearance(ServerLevel level, BlockPos pos) {
        int clear = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int distance = 1; distance <= 2; distance++) {
                BlockPos check = pos.m_5484_(direction, distance);
                if (!level.m_8055_(check).m_60795_()) {
                    break;
                }
                clear++;
            }
        }
        return clear;
    }

    /**
     * Scans from the top down, so the highest spot within ±4 of the reference height wins. A spot
     * must be walkable per the generator, empty at the spot and the cell above, and not empty
     * below.
     */
    private BlockPos findWalkableAt(ServerLevel level, int x, int referenceY, int z) {
        long seed = level.m_7328_();
        // The range is clamped to Y 9 to 36. Example: reference 10 scans 14 down to 9.
        int minY = Math.max(9, referenceY - 4);
        int maxY = Math.min(36, referenceY + 4);
        for (int y = maxY; y >= minY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.m_7726_().m_5563_(x >> 4, z >> 4)
                    && EndlessLibraryGenerator.isWalkableLibraryAir(seed, x, y, z)
                    && level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7494_()).m_60795_()
                    && !level.m_8055_(pos.m_7495_()).m_60795_()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Needs a chunk that passes m_5563_, walkable generator air at the base, something underneath,
     * and a three-high column of empty or shelf blocks.
     */
    private boolean canLiveShelfOccupy(ServerLevel level, BlockPos base) {
        if (!level.m_7726_().m_5563_(base.m_123341_() >> 4, base.m_123343_() >> 4)) {
            return false;
        }
        if (!EndlessLibraryGenerator.isWalkableLibraryAir(level.m_7328_(), base.m_123341_(), base.m_123342_(), base.m_123343_())) {
            return false;
        }
        if (level.m_8055_(base.m_7495_()).m_60795_()) {
            return false;
        }
        for (int dy = 0; dy < 3; dy++) {
            BlockPos pos = base.m_6630_(dy);
            BlockState state = level.m_8055_(pos);
            // Shelf blocks count as free, so the shelf's own or another shelf's column does not
            // block it.
            if (!state.m_60795_() && !state.m_60713_(Blocks.f_50078_)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The snapshot list is cleared first, so it always describes only the column currently placed.
     */
    private void placeLiveShelf(ServerLevel level, LiveShelf shelf) {
        shelf.previousStates.clear();
        for (int dy = 0; dy < 3; dy++) {
            BlockPos pos = shelf.base.m_6630_(dy);
            shelf.previousStates.add(new TemporaryBlock(pos, level.m_8055_(pos), Long.MAX_VALUE));
            level.m_7731_(pos, Blocks.f_50078_.m_49966_(), 2);
        }
    }

    /**
     * Restores only cells that are still shelf blocks, so a cell the player has since changed
     * keeps its new block.
     */
    private void restoreLiveShelf(ServerLevel level, LiveShelf shelf) {
        for (TemporaryBlock previous : shelf.previousStates) {
            if (level.m_8055_(previous.pos()).m_60713_(Blocks.f_50078_)) {
                level.m_7731_(previous.pos(), previous.previousState(), 2);
            }
        }
        shelf.previousStates.clear();
    }

    /**
     * Expired entries are restored only if their cell is still a shelf block or empty, so a block
     * a player placed there meanwhile is kept. The entry is dropped either way.
     */
    private void cleanupTemporaryBlocks(ServerLevel level, LibraryPlayerState state, long gameTime) {
        Iterator<TemporaryBlock> iterator = state.temporaryBlocks.iterator();
        while (iterator.hasNext()) {
            TemporaryBlock temporary = iterator.next();
            if (gameTime < temporary.expireTick()) {
                continue;
            }
            // The empty case covers opened ceilings and removed floors, whose cells were set to
            // f_50016_.
            if (level.m_8055_(temporary.pos()).m_60713_(Blocks.f_50078_) || level.m_8055_(temporary.pos()).m_60795_()) {
                level.m_7731_(temporary.pos(), temporary.previousState(), 2);
            }
            iterator.remove();
        }
    }

    /**
     * Music sources sit at Y 38 on multiples of 50 on x and z. The nearest grid point is chosen in
     * 3D, its chunk is loaded, and the STILL_LIFE_PLAYER block is placed there if missing.
     */
    private BlockPos findOrCreateNearbyMusicSource(ServerLevel level, BlockPos origin) {
        int ceilingY = 38;
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Example: origin x 73 gives floorDiv(23, 50) * 50 = 0 and floorDiv(123, 50) * 50 = 100,
        // so candidates are 0, 50 and 100, and 50 is nearest.
        int minX = Math.floorDiv(origin.m_123341_() - 50, 50) * 50;
        int maxX = Math.floorDiv(origin.m_123341_() + 50, 50) * 50;
        int minZ = Math.floorDiv(origin.m_123343_() - 50, 50) * 50;
        int maxZ = Math.floorDiv(origin.m_123343_() + 50, 50) * 50;
        for (int x = minX; x <= maxX; x += 50) {
            for (int z = minZ; z <= maxZ; z += 50) {
                BlockPos pos = new BlockPos(x, ceilingY, z);
                double distance = pos.m_123331_(origin);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = pos;
                }
            }
        }
        // The scanned range always holds at least one grid point, so best is never null here.
        if (best != null) {
            level.m_6325_(best.m_123341_() >> 4, best.m_123343_() >> 4);
            if (!level.m_8055_(best).m_60713_(No_one_here.STILL_LIFE_PLAYER.get())) {
                level.m_7731_(best, No_one_here.STILL_LIFE_PLAYER.get().m_49966_(), 2);
            }
        }
        return best;
    }

    /**
     * Makes 36 random tries at a single height, the origin Y clamped to 9 to 36. Each try uses the
     * same walkable test as findWalkableAt; null means every try failed.
     */
    private BlockPos findNearbyWalkable(ServerLevel level, BlockPos origin, int minRadius, int maxRadius) {
        long seed = level.m_7328_();
        int y = Math.max(9, Math.min(origin.m_123342_(), 36));
        for (int attempt = 0; attempt < 36; attempt++) {
            // A radius is drawn from min to max, then x and z are spread uniformly over a square
            // of that radius. A spot can therefore land closer than minRadius, or farther than
            // maxRadius diagonally.
            int radius = minRadius + level.f_46441_.m_188503_(Math.max(1, maxRadius - minRadius + 1));
            int x = origin.m_123341_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
            int z = origin.m_123343_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
            BlockPos pos = new BlockPos(x, y, z);
            if (level.m_7726_().m_5563_(x >> 4, z >> 4)
                    && EndlessLibraryGenerator.isWalkableLibraryAir(seed, x, y, z)
                    && level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7494_()).m_60795_()
                    && !level.m_8055_(pos.m_7495_()).m_60795_()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Per-player runtime state. The tick fields hold absolute game times, and 0 means due at once.
     */
    private static final class LibraryPlayerState {
        /**
         * At 0 the music plays on the first tick in the library.
         */
        long nextStillLifeTick;
        BlockPos lastStillLifeSource;
        boolean stillLifeFar;
        long nextEchoTick;
        /**
         * Absolute game times, so they only delay worlds whose clock is still under 600 and 1200.
         */
        long nextBookTick = 600L;
        long nextReaderTick = 1200L;
        long nextSprintPunishTick;
        int sprintTicks;
        HimEntity reader;
        int sprintViolations;
        /**
         * Set when a normal shelf catches the player; the next shelf from the sprint rule is then
         * an exile shelf.
         */
        boolean shelfEncountered;
        LiveShelf liveShelf;
        FinalExile finalExile;
        ExitRitual exitRitual;
        /**
         * Blocks from the sprint wall, bridges, and opened ceilings and floors, each restored
         * after its expiry by cleanupTemporaryBlocks or all at once by discardLiveShelf.
         */
        final List<TemporaryBlock> temporaryBlocks = new ArrayList<>();

        /**
         * Removes the reader only if it still exists; the field itself is left set, since the
         * whole state is being thrown away.
         */
        void discardReader() {
            if (reader != null && !reader.m_213877_()) {
                reader.m_146870_();
            }
        }

        /**
         * Restores shelf, final-shelf and ritual blocks alike, restoring only those still shelf
         * blocks, then pending temporary blocks under the same rule as cleanup.
         */
        void discardLiveShelf(ServerLevel level) {
            if (liveShelf != null) {
                for (TemporaryBlock previous : liveShelf.previousStates) {
                    if (level.m_8055_(previous.pos()).m_60713_(Blocks.f_50078_)) {
                        level.m_7731_(previous.pos(), previous.previousState(), 2);
                    }
                }
                liveShelf = null;
            }
            if (finalExile != null) {
                for (FinalShelf shelf : finalExile.shelves) {
                    for (TemporaryBlock previous : shelf.previousStates) {
                        if (level.m_8055_(previous.pos()).m_60713_(Blocks.f_50078_)) {
                            level.m_7731_(previous.pos(), previous.previousState(), 2);
                        }
                    }
                }
                finalExile = null;
            }
            if (exitRitual != null) {
                for (TemporaryBlock previous : exitRitual.previousStates) {
                    if (level.m_8055_(previous.pos()).m_60713_(Blocks.f_50078_)) {
                        level.m_7731_(previous.pos(), previous.previousState(), 2);
                    }
                }
                exitRitual = null;
            }
            // Walks backwards so that when two entries share a cell, the oldest previous state is
            // written last and wins.
            for (int i = temporaryBlocks.size() - 1; i >= 0; i--) {
                TemporaryBlock temporary = temporaryBlocks.get(i);
                BlockState current = level.m_8055_(temporary.pos());
                if (current.m_60713_(Blocks.f_50078_) || current.m_60795_()) {
                    level.m_7731_(temporary.pos(), temporary.previousState(), 2);
                }
            }
            temporaryBlocks.clear();
        }
    }

    /**
     * A moving three-high shelf column. The base is its lowest cell, and previousStates holds what
     * the column replaced.
     */
    private static final class LiveShelf {
        BlockPos base;
        long nextMoveTick;
        long startedTick;
        /**
         * 0 means the shelf has never thought; chooseLiveShelfStep uses a non-zero value as proof
         * that the bridge hesitation took place.
         */
        long thinkingUntilTick;
        /**
         * The direction of a gap seen once; a second sighting in this direction builds the bridge.
         */
        net.minecraft.core.Direction pendingBridgeDirection;
        /**
         * Where the shelf stood before its last move; a non-enraged detour may not step back
         * there.
         */
        BlockPos lastBase;
        /**
         * The last blocked position counted as an obstruction, so the same barrier is counted only
         * once in a row.
         */
        BlockPos pendingObstaclePos;
        /**
         * Never reset, so distinct obstructions add up over the shelf's whole life.
         */
        int obstructionCount;
        boolean enraged;
        final boolean exile;
        final List<TemporaryBlock> previousStates = new ArrayList<>();

        LiveShelf(BlockPos base, long startedTick, boolean exile) {
            this.base = base;
            this.startedTick = startedTick;
            this.exile = exile;
            // Exile shelves start enraged, so they never hesitate at barriers or gaps.
            this.enraged = exile;
        }
    }

    /**
     * A cell to put back. expireTick is Long.MAX_VALUE for shelf snapshots, which are restored
     * only when their owner moves or is discarded.
     */
    private record TemporaryBlock(BlockPos pos, net.minecraft.world.level.block.state.BlockState previousState, long expireTick) {
    }

    /**
     * The exile in progress: the hall centre, the tick of the next shelf move, and the eight
     * shelves closing in.
     */
    private static final class FinalExile {
        final BlockPos center;
        long nextMoveTick;
        final List<FinalShelf> shelves = new ArrayList<>();

        FinalExile(BlockPos center, long nextMoveTick) {
            this.center = center;
            this.nextMoveTick = nextMoveTick;
        }
    }

    /**
     * One of the final shelves; its list snapshots the column it currently covers.
     */
    private static final class FinalShelf {
        BlockPos base;
        final List<TemporaryBlock> previousStates = new ArrayList<>();

        FinalShelf(BlockPos base) {
            this.base = base;
        }
    }

    /**
     * stage counts the ritual steps done, from 0 to 2, before the door is placed.
     */
    private static final class ExitRitual {
        final BlockPos shelfBase;
        final long startedTick;
        int stage;
        final List<TemporaryBlock> previousStates = new ArrayList<>();

        ExitRitual(BlockPos shelfBase, long startedTick) {
            this.shelfBase = shelfBase;
            this.startedTick = startedTick;
        }
    }


}
