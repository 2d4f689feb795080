/*
 * Counts per-player gameplay events and stores them as one nested tag in each player's persistent
 * data. The events are blocks mined from two fixed sets, blocks placed from a third set, animal
 * and mob kills, and a one-time below-threshold flag. Each event handler gets the player's
 * Activities through getActivities, which reads the stored tag once per UUID and then returns the
 * cached object. The handler changes a field, then writes the whole record back through
 * saveActivities, so the cache and persistent data agree after each handler returns.
 */
package com.garsavo.no_one_here.state;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Tracks player activities, persisted in the player's NBT data.
 */
public class PlayerActivityTracker {

    /**
     * Combined with "data" to form the single key under which the whole record is both written and
     * read.
     */
    private static final String NBT_PREFIX = "no_one_here_activity_";
    
    // Per-player cache of loaded activities
    private final Map<UUID, Activities> cache = new ConcurrentHashMap<>();

    /**
     * Plain mutable record of the counters; load and save use the same six key names, so a record
     * that is saved and loaded back keeps its values.
     */
    public static class Activities {
        public int minedWood = 0;
        public int builtStructures = 0;
        public int killedAnimals = 0;
        public int killedMobs = 0;
        public int minedOres = 0;
        public boolean exploredCaves = false;

        /**
         * Assigns every field from the tag, so nothing from this instance's earlier values
         * survives a load.
         */
        public void load(CompoundTag tag) {
            this.minedWood = tag.m_128451_("minedWood");
            this.builtStructures = tag.m_128451_("builtStructures");
            this.killedAnimals = tag.m_128451_("killedAnimals");
            this.killedMobs = tag.m_128451_("killedMobs");
            this.minedOres = tag.m_128451_("minedOres");
            this.exploredCaves = tag.m_128471_("exploredCaves");
        }

        public void save(CompoundTag tag) {
            tag.m_128405_("minedWood", minedWood);
            tag.m_128405_("builtStructures", builtStructures);
            tag.m_128405_("killedAnimals", killedAnimals);
            tag.m_128405_("killedMobs", killedMobs);
            tag.m_128405_("minedOres", minedOres);
            tag.m_128379_("exploredCaves", exploredCaves);
        }
    }

    public Activities getActivities(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        // On a hit the stored tag is not read again, so changes made to persistent data by other
        // code after the first call are not seen here.
        Activities cached = cache.get(uuid);
        if (cached != null) return cached;

        Activities acts = new Activities();
        CompoundTag data = player.getPersistentData();
        // With no stored record the new object keeps its field defaults of zero and false, as for
        // a player seen for the first time.
        if (data.m_128441_(NBT_PREFIX + "data")) {
            acts.load(data.m_128469_(NBT_PREFIX + "data"));
        }
        
        // Caching the same instance that the handlers mutate is what lets them increment it in
        // place before saving.
        cache.put(uuid, acts);
        return acts;
    }

    private void saveActivities(ServerPlayer player, Activities acts) {
        // A fresh tag is filled with all six fields each time, so the stored record is rebuilt in
        // full rather than patched.
        CompoundTag newTag = new CompoundTag();
        acts.save(newTag);
        player.getPersistentData().m_128365_(NBT_PREFIX + "data", newTag);
    }

    public void onBlockMined(ServerPlayer player, Block block) {
        Activities acts = getActivities(player);
        
        // The wood set has 7 blocks and the ore set 16, with none shared, so one mined block
        // raises at most one counter.
        if (block == Blocks.f_49999_ || block == Blocks.f_50001_ || block == Blocks.f_50000_ || 
            block == Blocks.f_50004_ || block == Blocks.f_50002_ || block == Blocks.f_50003_ || 
            block == Blocks.f_220832_) {
            acts.minedWood++;
        }
        
        if (block == Blocks.f_49997_ || block == Blocks.f_152469_ || 
            block == Blocks.f_49996_ || block == Blocks.f_152468_ ||
            block == Blocks.f_49995_ || block == Blocks.f_152467_ ||
            block == Blocks.f_50089_ || block == Blocks.f_152474_ ||
            block == Blocks.f_50264_ || block == Blocks.f_152479_ ||
            block == Blocks.f_50059_ || block == Blocks.f_152472_ ||
            block == Blocks.f_50173_ || block == Blocks.f_152473_ ||
            block == Blocks.f_152505_ || block == Blocks.f_152506_) {
            acts.minedOres++;
        }
        
        // Runs even when the block matched neither set, so every mined block causes a write.
        saveActivities(player, acts);
    }
    
    public void onBlockPlaced(ServerPlayer player, Block block) {
        Activities acts = getActivities(player);
        
        // Any of these 14 blocks counts as building; f_49999_ is also in the wood set of
        // onBlockMined, so mining and placing that block raise different counters.
        if (block == Blocks.f_50705_ || block == Blocks.f_50742_ || 
            block == Blocks.f_50741_ || block == Blocks.f_50745_ || 
            block == Blocks.f_50743_ || block == Blocks.f_50744_ ||
            block == Blocks.f_50652_ || block == Blocks.f_50222_ ||
            block == Blocks.f_50076_ || block == Blocks.f_49999_ ||
            block == Blocks.f_50058_ || block == Blocks.f_50154_ ||
            block == Blocks.f_50091_ || block == Blocks.f_50094_) {
            acts.builtStructures++;
        }

        saveActivities(player, acts);
    }
    
    public void onAnimalKilled(ServerPlayer player) {
        Activities acts = getActivities(player);
        // No check on the victim is made here, so each call adds exactly one.
        acts.killedAnimals++;
        saveActivities(player, acts);
    }
    
    public void onMobKilled(ServerPlayer player) {
        Activities acts = getActivities(player);
        acts.killedMobs++;
        saveActivities(player, acts);
    }

    public void onPlayerMove(ServerPlayer player) {
        // Simple logic to detect underground exploration.
        if (player.m_20186_() < 40) {
            Activities acts = getActivities(player);
            if (!acts.exploredCaves) {
                acts.exploredCaves = true;
                saveActivities(player, acts);
            }
        }
    }
}
