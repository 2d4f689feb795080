/*
 * Wipes one of four exclusive dimensions when a different player enters after the last occupant
 * left. notePlayerLeft records the departing player in a shared concurrent map keyed by dimension,
 * but only when nobody else remains there. resetBeforeDifferentPlayerEnter consumes that entry,
 * removes the level's entities, clears anomaly state for the wheat field and caves, and deletes
 * the dimension's folder. A reset needs notePlayerLeft to have run first, and the same player
 * returning keeps the world as it was.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.state.WorldAnomalyState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public final class ExclusiveDimensionResetService {
    /**
     * One entry per dimension, holding the last player to leave; a later departure overwrites it.
     */
    private static final Map<ResourceKey<Level>, UUID> PENDING_RESETS = new ConcurrentHashMap<>();

    private ExclusiveDimensionResetService() {
    }

    public static boolean isExclusiveDimension(ResourceKey<Level> dimension) {
        return dimension == ModDimensions.ENDLESS_CAVES_LEVEL
                || dimension == ModDimensions.ENDLESS_LIBRARY_LEVEL
                || dimension == ModDimensions.WHEAT_FIELD_LEVEL
                || dimension == ModDimensions.ROOMS_LEVEL;
    }

    public static void notePlayerLeft(ServerPlayer player, ResourceKey<Level> dimension) {
        if (!isExclusiveDimension(dimension)) {
            return;
        }
        // The leaving player is excluded, so only other players still in the dimension count.
        if (!hasPlayersIn(player.f_8924_, dimension, player.m_20148_())) {
            PENDING_RESETS.put(dimension, player.m_20148_());
        }
    }

    public static void resetBeforeDifferentPlayerEnter(ServerPlayer player, ServerLevel target) {
        ResourceKey<Level> dimension = target.m_46472_();
        UUID previousPlayer = PENDING_RESETS.get(dimension);
        // With no entry, or the same player returning, the entry is kept, so a later different
        // player still triggers the reset.
        if (previousPlayer == null || previousPlayer.equals(player.m_20148_())) {
            return;
        }
        // Removing the entry first makes the reset happen once per recorded departure.
        PENDING_RESETS.remove(dimension);
        // This flag is raised for the whole reset and lowered again once the folder is gone.
        target.f_8564_ = true;
        target.m_8583_().forEach(Entity::m_146870_);
        resetSharedState(target);
        deleteDimensionFolder(target);
        target.f_8564_ = false;
        No_one_here.LOGGER.info("Reset exclusive dimension {} before {} entered", dimension.m_135782_(), player.m_36316_().getName());
    }

    private static boolean hasPlayersIn(MinecraftServer server, ResourceKey<Level> dimension, UUID ignoredPlayer) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_20148_().equals(ignoredPlayer) && player.f_19853_.m_46472_() == dimension) {
                return true;
            }
        }
        return false;
    }

    private static void resetSharedState(ServerLevel level) {
        if (level.m_46472_() == ModDimensions.WHEAT_FIELD_LEVEL) {
            WorldAnomalyState.get(level).resetWheatFieldState();
        } else if (level.m_46472_() == ModDimensions.ENDLESS_CAVES_LEVEL) {
            WorldAnomalyState.get(level).resetCaveChunks();
        }
    }

    private static void deleteDimensionFolder(ServerLevel level) {
        // Path is world root, then dimensions, then namespace, then path; for example a key
        // no_one_here:rooms resolves to dimensions/no_one_here/rooms.
        Path dimensionPath = level.m_7654_()
                .m_129843_(LevelResource.f_78182_)
                .resolve("dimensions")
                .resolve(level.m_46472_().m_135782_().m_135827_())
                .resolve(level.m_46472_().m_135782_().m_135815_());
        if (!Files.exists(dimensionPath)) {
            return;
        }

        try (Stream<Path> paths = Files.walk(dimensionPath)) {
            // Reverse order puts children before their parents, for example region/r.0.0.mca
            // before region, so each directory is empty when deleted; a failed path is logged and
            // the rest continue.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException e) {
                    No_one_here.LOGGER.warn("Failed to delete dimension path {}", path, e);
                }
            });
        } catch (IOException e) {
            // Walk failures are only logged, so the caller's reset still completes.
            No_one_here.LOGGER.warn("Failed to delete dimension folder {}", dimensionPath, e);
        }
    }
}
