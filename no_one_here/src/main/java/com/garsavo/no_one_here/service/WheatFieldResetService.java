package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.state.WorldAnomalyState;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Ends the wheat-field run after the Crossign catches a player: every player whose escape is
 * pending leaves through DimensionRouteService, then the field's shared state starts over.
 */
public final class WheatFieldResetService {
    private WheatFieldResetService() {
    }

    public static void resetAfterCrossignCatch(ServerLevel level) {
        // A copy, because routing a player out removes them from the level's list.
        for (ServerPlayer player : List.copyOf(level.m_6907_())) {
            if (player.getPersistentData().m_128471_(DimensionRouteService.WHEAT_NIGHT_ESCAPE_PENDING_KEY)) {
                player.getPersistentData().m_128473_(DimensionRouteService.WHEAT_NIGHT_ESCAPE_PENDING_KEY);
                DimensionRouteService.markCurrentDimensionVisited(player);
                DimensionRouteService.teleportToRandomUnvisitedOrOverworld(level, player);
            }
        }
        WorldAnomalyState.get(level).resetWheatFieldState();
    }
}
