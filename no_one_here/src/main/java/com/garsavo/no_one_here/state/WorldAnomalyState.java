/*
 * Keeps the mod's per-world progress as a SavedData object: the mob extinction phase and its start
 * tick, saved pet records, counters and ticks for "him", rift and return-spawn flags, the steps of
 * the wheat field flow, reactor records, and the chunks already reworked. Every mutator changes
 * its field or fields and then calls m_77762_. m_7176_ writes each field under a string key, and
 * the private load reads the same keys back into a new instance built from the field defaults. get
 * looks this object up under DATA_NAME in the overworld's storage, so callers in any dimension
 * normally share one instance.
 */
package com.garsavo.no_one_here.state;

import com.garsavo.no_one_here.util.DebugLogger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class WorldAnomalyState extends SavedData {
    
    /**
     * Key handed to m_164861_ in get; if it changed, a world saved under the old key would start
     * again from the constructor's defaults.
     */
    private static final String DATA_NAME = "no_one_here_state";
    
    /**
     * Saved with name() and restored with valueOf, so renaming a constant sends older saves back
     * to NONE; isMobSpawningDisabled compares ordinals, so every constant from SPAWNING_OFF onward
     * must stay after NONE.
     */
    public enum MobExtinctionPhase {
        NONE,
        SPAWNING_OFF,
        WAVE_HOSTILE,
        WAVE_COWS,
        WAVE_SHEEP,
        WAVE_PIGS,
        WAVE_CHICKENS,
        WAVE_ALL,
        COMPLETED
    }
    
    
    private MobExtinctionPhase phase = MobExtinctionPhase.NONE;
    /**
     * Stays -1 until setExtinctionStartTick is called; load takes whatever the tag holds.
     */
    private long extinctionStartTick = -1;
    /**
     * Overrides the phase in isMobSpawningDisabled: once true, spawning counts as enabled whatever
     * the phase is.
     */
    private boolean spawningRestored = false;
    /**
     * Entries are the CompoundTags passed to addSavedPet; load only replaces this list when the
     * saved key holds a list, read as compounds.
     */
    private ListTag savedPets = new ListTag();
    private int himAppearances = 0;
    private long himNextSpawnTick = 0;
    private boolean himHomeSpawned = false;
    private boolean riftsDisabled = false;
    private boolean overworldReturnSpawnStored = false;
    private int overworldReturnSpawnX = 0;
    /**
     * Y starts at 64 while X and Z start at 0, and load keeps 64 whenever the saved Y is not an
     * int tag.
     */
    private int overworldReturnSpawnY = 64;
    private int overworldReturnSpawnZ = 0;
    private boolean visitedWheatField = false;
    /**
     * Set by setWheatWaitingTarget; the placed, book and train flags below track later steps and
     * are cleared each time a new waiting target is set.
     */
    private boolean wheatWaitingPlanned = false;
    private boolean wheatWaitingPlaced = false;
    private boolean wheatStationBookDropped = false;
    private boolean wheatTrainPlaced = false;
    private int wheatWaitingX = 0;
    private int wheatWaitingZ = 0;
    /**
     * The house moves from planned to placed; wheatHouseY stays 0 until setWheatHousePlaced
     * supplies a real height.
     */
    private boolean wheatHousePlanned = false;
    private boolean wheatHousePlaced = false;
    private boolean wheatHouseMapPlaced = false;
    private int wheatHouseX = 0;
    private int wheatHouseY = 0;
    private int wheatHouseZ = 0;
    
    
    private ListTag activeReactors = new ListTag();  // Список активных реакторов с координатами
    private boolean roomsBroadcasterBroken = false;
    private boolean roomsDugaLostPlayed = false;     // Реплика дуги уже сыграла
    /**
     * Far Lands chunks already rewritten (by DistortionService's key) and caves chunks already
     * given ores or their bedrock shell, kept with the world so a chunk that loads again after a
     * restart is left as is.
     */
    private final Set<String> distortedChunks = ConcurrentHashMap.newKeySet();
    /**
     * Chunk keys are longs here but strings in distortedChunks. All three are concurrent key sets,
     * so they can be read and marked from more than one thread without extra locking.
     */
    private final Set<Long> oreSeededChunks = ConcurrentHashMap.newKeySet();
    private final Set<Long> shelledCaveChunks = ConcurrentHashMap.newKeySet();
    
    
    
    public static final long WAVE_HOSTILE_DELAY = 0;       // Немедленно
    public static final long WAVE_COWS_DELAY = 2400;       // +2 минуты (2400 тиков)
    public static final long WAVE_SHEEP_DELAY = 4800;      // +4 минуты
    public static final long WAVE_PIGS_DELAY = 7200;       // +6 минут
    public static final long WAVE_CHICKENS_DELAY = 9600;   // +8 минут
    /**
     * Offsets in ticks. The last gap is shorter: chickens to all is 10800 - 9600 = 1200 ticks,
     * half the 2400 between the earlier waves.
     */
    public static final long WAVE_ALL_DELAY = 10800;       // +9 минут
    
    
    public MobExtinctionPhase getPhase() {
        return phase;
    }
    
    public void setPhase(MobExtinctionPhase phase) {
        this.phase = phase;
        this.m_77762_();
        DebugLogger.debug("Mob extinction phase changed to {}", phase);
    }
    
    public long getExtinctionStartTick() {
        return extinctionStartTick;
    }
    
    public void setExtinctionStartTick(long tick) {
        this.extinctionStartTick = tick;
        this.m_77762_();
    }
    
    
    public boolean isMobSpawningDisabled() {
        // Example: phase WAVE_PIGS has ordinal 5, which is at least SPAWNING_OFF's 1, so spawning
        // reads as disabled until spawningRestored is true; NONE, ordinal 0, never does.
        return !this.spawningRestored && this.phase.ordinal() >= MobExtinctionPhase.SPAWNING_OFF.ordinal();
    }
    
    public boolean isSpawningRestored() {
        return spawningRestored;
    }
    
    public void setSpawningRestored(boolean restored) {
        this.spawningRestored = restored;
        this.m_77762_();
        DebugLogger.debug("Mob spawning restored flag set to {}", restored);
    }
    
    
    /**
     * Checks only the phase; a COMPLETED world still reports spawning disabled from
     * isMobSpawningDisabled until setSpawningRestored(true).
     */
    public boolean isFullyCompleted() {
        return this.phase == MobExtinctionPhase.COMPLETED;
    }
    
    
    public void addSavedPet(CompoundTag petData) {
        // Appends without looking for an equal entry, so saving the same pet twice keeps two
        // copies.
        this.savedPets.add(petData);
        this.m_77762_();
        DebugLogger.debug("Saved tamed pet for caves rescue (total: {})", this.savedPets.size());
    }
    
    public ListTag getSavedPets() {
        // Returns the stored list itself, so a caller that edits it directly does not get the
        // m_77762_ call the mutators make.
        return this.savedPets;
    }
    
    public boolean hasSavedPets() {
        return !this.savedPets.isEmpty();
    }
    
    public void removePet(Tag petTag) {
        // Uses the list's remove(Object), which drops the first equal element; when none matches
        // nothing is removed, yet m_77762_ still runs.
        this.savedPets.remove(petTag);
        this.m_77762_();
    }
    
    
    public int getHimAppearances() {
        return himAppearances;
    }
    
    public void setHimAppearances(int count) {
        this.himAppearances = count;
        this.m_77762_();
    }
    
    public void incrementHimAppearances() {
        // No upper bound; the count only changes here or through setHimAppearances.
        this.himAppearances++;
        this.m_77762_();
    }
    
    public long getHimNextSpawnTick() {
        return himNextSpawnTick;
    }
    
    public void setHimNextSpawnTick(long tick) {
        this.himNextSpawnTick = tick;
        this.m_77762_();
    }
    
    public boolean isHimHomeSpawned() {
        return himHomeSpawned;
    }
    
    public void setHimHomeSpawned(boolean spawned) {
        this.himHomeSpawned = spawned;
        this.m_77762_();
        // Only the true case is logged; clearing the flag is silent.
        if (spawned) {
            DebugLogger.debug("Him home spawned flag set to true");
        }
    }
    
    
    public boolean areRiftsDisabled() {
        return riftsDisabled;
    }
    
    public void setRiftsDisabled(boolean disabled) {
        this.riftsDisabled = disabled;
        this.m_77762_();
        DebugLogger.debug("Rifts disabled flag set to {}", disabled);
    }
    
    // ===== Overworld return spawn =====

    public boolean hasOverworldReturnSpawn() {
        return overworldReturnSpawnStored;
    }

    public BlockPos getOverworldReturnSpawn() {
        // Built fresh from the stored ints on each call; without a prior setOverworldReturnSpawn
        // it yields 0, 64, 0, so callers check hasOverworldReturnSpawn first.
        return new BlockPos(overworldReturnSpawnX, overworldReturnSpawnY, overworldReturnSpawnZ);
    }

    public void setOverworldReturnSpawn(BlockPos pos) {
        // The coordinates are copied into ints, so later changes to a mutable position passed in
        // do not reach the stored spawn.
        this.overworldReturnSpawnStored = true;
        this.overworldReturnSpawnX = pos.m_123341_();
        this.overworldReturnSpawnY = pos.m_123342_();
        this.overworldReturnSpawnZ = pos.m_123343_();
        this.m_77762_();
        DebugLogger.debug("Overworld return spawn stored at [{}, {}, {}]", pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    // ===== Wheat field celebration flow =====

    public boolean hasVisitedWheatField() {
        return visitedWheatField;
    }

    public void setVisitedWheatField(boolean visited) {
        this.visitedWheatField = visited;
        this.m_77762_();
        DebugLogger.debug("Visited Wheat Field flag set to {}", visited);
    }

    public boolean isWheatWaitingPlanned() {
        return wheatWaitingPlanned;
    }

    public boolean isWheatWaitingPlaced() {
        return wheatWaitingPlaced;
    }

    public void setWheatWaitingPlaced(boolean placed) {
        this.wheatWaitingPlaced = placed;
        this.m_77762_();
    }

    public boolean isWheatStationBookDropped() {
        return wheatStationBookDropped;
    }

    public void setWheatStationBookDropped(boolean dropped) {
        this.wheatStationBookDropped = dropped;
        this.m_77762_();
    }

    public boolean isWheatTrainPlaced() {
        return wheatTrainPlaced;
    }

    public void setWheatTrainPlaced(boolean placed) {
        this.wheatTrainPlaced = placed;
        this.m_77762_();
    }

    public int getWheatWaitingX() {
        return wheatWaitingX;
    }

    public int getWheatWaitingZ() {
        return wheatWaitingZ;
    }

    public void setWheatWaitingTarget(int x, int z) {
        // A new target restarts the waiting steps: placed, book and train go back to false so each
        // happens again at the new X and Z.
        this.wheatWaitingPlanned = true;
        this.wheatWaitingPlaced = false;
        this.wheatStationBookDropped = false;
        this.wheatTrainPlaced = false;
        this.wheatWaitingX = x;
        this.wheatWaitingZ = z;
        this.m_77762_();
        DebugLogger.debug("Wheat waiting target set to [{}, {}]", x, z);
    }

    public boolean isWheatHousePlanned() {
        return wheatHousePlanned;
    }

    public boolean isWheatHousePlaced() {
        return wheatHousePlaced;
    }

    public boolean isWheatHouseMapPlaced() {
        return wheatHouseMapPlaced;
    }

    public void setWheatHouseMapPlaced(boolean placed) {
        this.wheatHouseMapPlaced = placed;
        this.m_77762_();
    }

    public int getWheatHouseX() {
        return wheatHouseX;
    }

    public int getWheatHouseY() {
        return wheatHouseY;
    }

    public int getWheatHouseZ() {
        return wheatHouseZ;
    }

    public void setWheatHouseTarget(int x, int z) {
        this.wheatHousePlanned = true;
        this.wheatHousePlaced = false;
        this.wheatHouseMapPlaced = false;
        this.wheatHouseX = x;
        // The height is not known while only planned; it stays 0 until setWheatHousePlaced writes
        // it.
        this.wheatHouseY = 0;
        this.wheatHouseZ = z;
        this.m_77762_();
        DebugLogger.debug("Wheat house target set to [{}, {}]", x, z);
    }

    public void setWheatHousePlaced(int x, int y, int z) {
        // Also sets planned, so a placement can be recorded without an earlier
        // setWheatHouseTarget; the map flag is left as it was.
        this.wheatHousePlanned = true;
        this.wheatHousePlaced = true;
        this.wheatHouseX = x;
        this.wheatHouseY = y;
        this.wheatHouseZ = z;
        this.m_77762_();
        DebugLogger.debug("Wheat house placed at [{}, {}, {}]", x, y, z);
    }

    public void clearWheatHouseTarget() {
        // Puts every house field back to its field default, including the map flag and all three
        // coordinates.
        this.wheatHousePlanned = false;
        this.wheatHousePlaced = false;
        this.wheatHouseMapPlaced = false;
        this.wheatHouseX = 0;
        this.wheatHouseY = 0;
        this.wheatHouseZ = 0;
        this.m_77762_();
    }

    public void resetWheatFieldState() {
        // Clears only the visit and waiting fields; the house fields need clearWheatHouseTarget
        // separately.
        this.visitedWheatField = false;
        this.wheatWaitingPlanned = false;
        this.wheatWaitingPlaced = false;
        this.wheatStationBookDropped = false;
        this.wheatTrainPlaced = false;
        this.wheatWaitingX = 0;
        this.wheatWaitingZ = 0;
        this.m_77762_();
    }
    
    
    public ListTag getActiveReactors() {
        // Returns the stored list itself, as getSavedPets does, so direct edits bypass m_77762_.
        return activeReactors;
    }
    
    public void setActiveReactors(ListTag activeReactors) {
        // Keeps the caller's list object as the stored one.
        this.activeReactors = activeReactors;
        this.m_77762_();
    }
    
    public void addActiveReactor(CompoundTag reactor) {
        this.activeReactors.add(reactor);
        this.m_77762_();
    }
    
    public boolean isRoomsBroadcasterBroken() {
        return roomsBroadcasterBroken;
    }
    
    public void setRoomsBroadcasterBroken(boolean broken) {
        this.roomsBroadcasterBroken = broken;
        this.m_77762_();
    }
    
    public boolean isRoomsDugaLostPlayed() {
        return roomsDugaLostPlayed;
    }
    
    public void setRoomsDugaLostPlayed(boolean played) {
        this.roomsDugaLostPlayed = played;
        this.m_77762_();
    }
    
    public boolean isChunkDistorted(String key) {
        return distortedChunks.contains(key);
    }
    
    public void markChunkDistorted(String key) {
        // Adding a key already in the set leaves it unchanged, yet m_77762_ still runs.
        this.distortedChunks.add(key);
        this.m_77762_();
    }
    
    public boolean isCaveChunkSeeded(long chunk) {
        return oreSeededChunks.contains(chunk);
    }
    
    public void markCaveChunkSeeded(long chunk) {
        this.oreSeededChunks.add(chunk);
        this.m_77762_();
    }
    
    public boolean isCaveChunkShelled(long chunk) {
        return shelledCaveChunks.contains(chunk);
    }
    
    public void markCaveChunkShelled(long chunk) {
        this.shelledCaveChunks.add(chunk);
        this.m_77762_();
    }
    
    /**
     * For caves made afresh: their new chunks get ores and the shell again.
     */
    public void resetCaveChunks() {
        // distortedChunks is left alone, so Far Lands chunks already rewritten stay skipped after
        // the caves are reset.
        this.oreSeededChunks.clear();
        this.shelledCaveChunks.clear();
        this.m_77762_();
    }
    
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // The phase goes out by name rather than ordinal, so reordering the enum does not change
        // how saves read.
        tag.m_128359_("phase", this.phase.name());
        tag.m_128356_("extinctionStartTick", this.extinctionStartTick);
        tag.m_128379_("spawningRestored", this.spawningRestored);
        tag.m_128365_("savedPets", this.savedPets.m_6426_());
        tag.m_128405_("himAppearances", this.himAppearances);
        tag.m_128356_("himNextSpawnTick", this.himNextSpawnTick);
        tag.m_128379_("himHomeSpawned", this.himHomeSpawned);
        tag.m_128379_("riftsDisabled", this.riftsDisabled);
        tag.m_128379_("overworldReturnSpawnStored", this.overworldReturnSpawnStored);
        tag.m_128405_("overworldReturnSpawnX", this.overworldReturnSpawnX);
        tag.m_128405_("overworldReturnSpawnY", this.overworldReturnSpawnY);
        tag.m_128405_("overworldReturnSpawnZ", this.overworldReturnSpawnZ);
        tag.m_128379_("visitedWheatField", this.visitedWheatField);
        tag.m_128379_("wheatWaitingPlanned", this.wheatWaitingPlanned);
        tag.m_128379_("wheatWaitingPlaced", this.wheatWaitingPlaced);
        tag.m_128379_("wheatStationBookDropped", this.wheatStationBookDropped);
        tag.m_128379_("wheatTrainPlaced", this.wheatTrainPlaced);
        tag.m_128405_("wheatWaitingX", this.wheatWaitingX);
        tag.m_128405_("wheatWaitingZ", this.wheatWaitingZ);
        tag.m_128379_("wheatHousePlanned", this.wheatHousePlanned);
        tag.m_128379_("wheatHousePlaced", this.wheatHousePlaced);
        tag.m_128379_("wheatHouseMapPlaced", this.wheatHouseMapPlaced);
        tag.m_128405_("wheatHouseX", this.wheatHouseX);
        tag.m_128405_("wheatHouseY", this.wheatHouseY);
        tag.m_128405_("wheatHouseZ", this.wheatHouseZ);
        tag.m_128365_("activeReactors", this.activeReactors.m_6426_());
        tag.m_128379_("roomsBroadcasterBroken", this.roomsBroadcasterBroken);
        tag.m_128379_("roomsDugaLostPlayed", this.roomsDugaLostPlayed);
        // Strings go out as a list of string tags while the two long sets go out as long arrays,
        // which is why load reads them back by different means; the order of set elements is not
        // kept.
        ListTag distorted = new ListTag();
        for (String key : this.distortedChunks) {
            distorted.add(StringTag.m_129297_(key));
        }
        tag.m_128365_("distortedChunks", distorted);
        tag.m_128388_("oreSeededChunks", this.oreSeededChunks.stream().mapToLong(Long::longValue).toArray());
        tag.m_128388_("shelledCaveChunks", this.shelledCaveChunks.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }
    
    
    /**
     * Starts from a new instance with the field defaults and overwrites each field from the tag;
     * the list fields keep their empty defaults unless their key holds a list.
     */
    private static WorldAnomalyState load(CompoundTag tag) {
        WorldAnomalyState state = new WorldAnomalyState();
        
        String phaseName = tag.m_128461_("phase");
        try {
            // A saved name matching no constant falls back to NONE instead of failing the whole
            // load.
            state.phase = MobExtinctionPhase.valueOf(phaseName);
        } catch (IllegalArgumentException e) {
            state.phase = MobExtinctionPhase.NONE;
        }
        
        state.extinctionStartTick = tag.m_128454_("extinctionStartTick");
        state.spawningRestored = tag.m_128471_("spawningRestored");
        
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("savedPets", 9)) {
            // Replaced only when the key is a list tag; otherwise the empty ListTag from the field
            // initializer stays.
            state.savedPets = tag.m_128437_("savedPets", 10);
        }
        
        state.himAppearances = tag.m_128451_("himAppearances");
        state.himNextSpawnTick = tag.m_128454_("himNextSpawnTick");
        state.himHomeSpawned = tag.m_128471_("himHomeSpawned");
        state.riftsDisabled = tag.m_128471_("riftsDisabled");
        state.overworldReturnSpawnStored = tag.m_128471_("overworldReturnSpawnStored");
        state.overworldReturnSpawnX = tag.m_128451_("overworldReturnSpawnX");
        // 3 = int tag
        state.overworldReturnSpawnY = tag.m_128425_("overworldReturnSpawnY", 3) ? tag.m_128451_("overworldReturnSpawnY") : 64;
        state.overworldReturnSpawnZ = tag.m_128451_("overworldReturnSpawnZ");
        state.visitedWheatField = tag.m_128471_("visitedWheatField");
        state.wheatWaitingPlanned = tag.m_128471_("wheatWaitingPlanned");
        state.wheatWaitingPlaced = tag.m_128471_("wheatWaitingPlaced");
        state.wheatStationBookDropped = tag.m_128471_("wheatStationBookDropped");
        state.wheatTrainPlaced = tag.m_128471_("wheatTrainPlaced");
        state.wheatWaitingX = tag.m_128451_("wheatWaitingX");
        state.wheatWaitingZ = tag.m_128451_("wheatWaitingZ");
        state.wheatHousePlanned = tag.m_128471_("wheatHousePlanned");
        state.wheatHousePlaced = tag.m_128471_("wheatHousePlaced");
        state.wheatHouseMapPlaced = tag.m_128471_("wheatHouseMapPlaced");
        state.wheatHouseX = tag.m_128451_("wheatHouseX");
        state.wheatHouseY = tag.m_128451_("wheatHouseY");
        state.wheatHouseZ = tag.m_128451_("wheatHouseZ");
        
        if (tag.m_128425_("activeReactors", 9)) {
            state.activeReactors = tag.m_128437_("activeReactors", 10);
        }
        state.roomsBroadcasterBroken = tag.m_128471_("roomsBroadcasterBroken");
        state.roomsDugaLostPlayed = tag.m_128471_("roomsDugaLostPlayed");
        // 8 = string tag
        ListTag distorted = tag.m_128437_("distortedChunks", 8);
        for (int i = 0; i < distorted.size(); i++) {
            state.distortedChunks.add(distorted.m_128778_(i));
        }
        // Each stored long is added back one by one; a value repeated in the array collapses into
        // one set entry.
        for (long chunk : tag.m_128467_("oreSeededChunks")) {
            state.oreSeededChunks.add(chunk);
        }
        for (long chunk : tag.m_128467_("shelledCaveChunks")) {
            state.shelledCaveChunks.add(chunk);
        }
        
        DebugLogger.debug("Loaded WorldAnomalyState: phase={}, himAppearances={}, himHomeSpawned={}, riftsDisabled={}, visitedWheatField={}", 
            state.phase, state.himAppearances, state.himHomeSpawned, state.riftsDisabled, state.visitedWheatField);
        
        return state;
    }
    
    
    public static WorldAnomalyState get(ServerLevel level) {
        // The state lives in the overworld's storage so every dimension shares one object; if the
        // overworld lookup returns null the caller's own level is used, giving that level a
        // separate state under the same key.
        ServerLevel overworld = level.m_7654_().m_129880_(Level.f_46428_);
        if (overworld == null) {
            overworld = level;
        }
        
        // m_164861_ receives load for saved data, the constructor for a fresh state, and DATA_NAME
        // as the key under which both are kept.
        return overworld.m_8895_().m_164861_(WorldAnomalyState::load, WorldAnomalyState::new, DATA_NAME);
    }
}
