/*
 * Sends a player on to one of five mod dimensions they have not visited yet, or to the overworld
 * when none qualifies. Visits are stored as boolean flags in the player's persistent data.
 * teleportToRandomUnvisitedOrOverworld picks a candidate with chooseUnvisitedDimension and enters
 * it through the matching Goto command's entry method. It marks that dimension visited only after
 * the entry reports success, so the flags written by markVisited are the ones hasVisited reads on
 * later calls.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.command.GotoCavesCommand;
import com.garsavo.no_one_here.command.GotoLibraryCommand;
import com.garsavo.no_one_here.command.GotoRoomsCommand;
import com.garsavo.no_one_here.command.GotoStructureCommand;
import com.garsavo.no_one_here.command.GotoWheatFieldCommand;
import com.garsavo.no_one_here.registry.ModDimensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class DimensionRouteService {
    public static final String WHEAT_NIGHT_ESCAPE_PENDING_KEY = "no_one_here.wheat_night_escape_pending";

    /**
     * Each flag key is this prefix followed by the dimension key's m_135782_ value, as built in
     * visitedKey.
     */
    private static final String VISITED_DIMENSION_PREFIX = "no_one_here.visited_dimension.";

    private DimensionRouteService() {
    }

    public static void markCurrentDimensionVisited(ServerPlayer player) {
        markVisited(player, player.f_19853_.m_46472_());
    }

    /**
     * The overworld is the fallback in two cases: no candidate qualified, or the chosen
     * dimension's entry returned false. In the second case no visit flag is set.
     */
    public static void teleportToRandomUnvisitedOrOverworld(ServerLevel source, ServerPlayer player) {
        ResourceKey<Level> targetDimension = chooseUnvisitedDimension(source, player);
        if (targetDimension != null && enterThroughOwnFlow(player, targetDimension)) {
            markVisited(player, targetDimension);
            return;
        }

        teleportToOverworld(source, player);
    }

    private static ResourceKey<Level> chooseUnvisitedDimension(ServerLevel source, ServerPlayer player) {
        List<ResourceKey<Level>> candidates = new ArrayList<>();
        candidates.add(ModDimensions.ENDLESS_CAVES_LEVEL);
        candidates.add(ModDimensions.ENDLESS_LIBRARY_LEVEL);
        candidates.add(ModDimensions.WHEAT_FIELD_LEVEL);
        candidates.add(ModDimensions.STRUCTURE_LEVEL);
        candidates.add(ModDimensions.ROOMS_LEVEL);
        // Shuffling gives a random order, so the first candidate that passes below is a random
        // pick among those that qualify.
        Collections.shuffle(candidates);

        for (ResourceKey<Level> dimension : candidates) {
            // The level the player is already in is skipped even without a flag. A candidate is
            // also skipped when the server has no level for it or DimensionAccessService.canEnter
            // refuses it.
            if (dimension != player.f_19853_.m_46472_() && !hasVisited(player, dimension)) {
                ServerLevel target = source.m_7654_().m_129880_(dimension);
                if (target != null && DimensionAccessService.canEnter(player, target)) {
                    return dimension;
                }
            }
        }

        return null;
    }

    /**
     * The wheat field counts as entered once its begin call is made. The other four count only
     * when their enter method returns a non-null position.
     */
    private static boolean enterThroughOwnFlow(ServerPlayer player, ResourceKey<Level> dimension) {
        BlockPos pos = null;
        if (dimension == ModDimensions.WHEAT_FIELD_LEVEL) {
            ServerLevel target = player.f_8924_.m_129880_(ModDimensions.WHEAT_FIELD_LEVEL);
            // Access is checked again here because beginWheatFieldTeleport returns nothing that
            // could be tested.
            if (target != null && DimensionAccessService.canEnter(player, target)) {
                GotoWheatFieldCommand.beginWheatFieldTeleport(player, false, true);
                return true;
            }
            return false;
        }

        if (dimension == ModDimensions.ENDLESS_CAVES_LEVEL) {
            pos = GotoCavesCommand.enterCaves(player);
        } else if (dimension == ModDimensions.ENDLESS_LIBRARY_LEVEL) {
            pos = GotoLibraryCommand.enterLibrary(player);
        } else if (dimension == ModDimensions.STRUCTURE_LEVEL) {
            pos = GotoStructureCommand.enterStructure(player);
        } else if (dimension == ModDimensions.ROOMS_LEVEL) {
            pos = GotoRoomsCommand.enterRooms(player);
        }

        return pos != null;
    }

    /**
     * Nothing happens if the server has no overworld. The reference passed on is not used for the
     * overworld, since teleportAndSetRespawn picks the spot from the bed or the remembered spawn.
     */
    private static void teleportToOverworld(ServerLevel source, ServerPlayer player) {
        ServerLevel overworld = source.m_7654_().m_129880_(Level.f_46428_);
        if (overworld == null) {
            return;
        }

        DimensionSafetyService.teleportAndSetRespawn(player, overworld, overworld.m_220360_());
    }

    private static void markVisited(ServerPlayer player, ResourceKey<Level> dimension) {
        // Only the five mod dimensions get a flag, so visits to other levels add nothing to
        // persistent data.
        if (isTrackedDimension(dimension)) {
            player.getPersistentData().m_128379_(visitedKey(dimension), true);
        }
    }

    private static boolean hasVisited(ServerPlayer player, ResourceKey<Level> dimension) {
        return player.getPersistentData().m_128471_(visitedKey(dimension));
    }

    private static boolean isTrackedDimension(ResourceKey<Level> dimension) {
        return dimension == ModDimensions.ENDLESS_CAVES_LEVEL
                || dimension == ModDimensions.ENDLESS_LIBRARY_LEVEL
                || dimension == ModDimensions.WHEAT_FIELD_LEVEL
                || dimension == ModDimensions.STRUCTURE_LEVEL
                || dimension == ModDimensions.ROOMS_LEVEL;
    }

    private static String visitedKey(ResourceKey<Level> dimension) {
        return VISITED_DIMENSION_PREFIX + dimension.m_135782_();
    }
}
