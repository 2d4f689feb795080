/*
 * Keeps, for each player UUID, the set of broadcaster block positions whose sound that player has
 * been told to play, and sends ExternalRadioSoundPacket start or stop messages as that set
 * changes. tickPlayer scans around the player, compares the result with the set stored in the
 * static ACTIVE_BY_PLAYER map, sends the differences and stores the new set. Leaving ROOMS_LEVEL
 * stops and forgets every stored position. stopForNearbyPlayers is static and edits the same
 * shared map, so it can be called without an instance. Every packet here carries frequency 0.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.network.ExternalRadioSoundPacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.registry.ModDimensions;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class RoomsBroadcasterSoundService {
    private static final int SCAN_INTERVAL_TICKS = 20;
    private static final int SCAN_RADIUS = 24;
    private static final double SOUND_RANGE_SQR = 64.0D * 64.0D;
    /**
     * Shared by all instances. A player with nothing in range has no entry at all rather than an
     * empty set.
     */
    private static final Map<UUID, Set<BlockPos>> ACTIVE_BY_PLAYER = new ConcurrentHashMap<>();

    public void tickPlayer(ServerPlayer player) {
        // The scan only runs when player.f_19797_ is a multiple of 20. Every other call returns
        // without sending anything.
        if (player.f_19797_ % SCAN_INTERVAL_TICKS != 0) {
            return;
        }
        // Outside the rooms dimension, every position started earlier gets a stop, so no sound is
        // left playing after a dimension change.
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL || !(player.f_19853_ instanceof ServerLevel serverLevel)) {
            stopAll(player);
            return;
        }

        // Start sounds for newly found broadcasters and stop those no longer in range.
        Set<BlockPos> current = findNearbyBroadcasters(serverLevel, player.m_20183_());
        Set<BlockPos> previous = ACTIVE_BY_PLAYER.getOrDefault(player.m_20148_(), Set.of());
        // Stops for positions that dropped out are sent before starts for new ones. A position
        // found in both scans gets no packet.
        for (BlockPos pos : previous) {
            if (!current.contains(pos)) {
                send(player, pos, false);
            }
        }
        for (BlockPos pos : current) {
            if (!previous.contains(pos)) {
                send(player, pos, true);
            }
        }
        // Removing the entry instead of storing an empty set lets stopAll treat a missing entry as
        // "nothing to stop".
        if (current.isEmpty()) {
            ACTIVE_BY_PLAYER.remove(player.m_20148_());
        } else {
            ACTIVE_BY_PLAYER.put(player.m_20148_(), current);
        }
    }

    /**
     * Only forgets the set. No stop packets are sent.
     */
    public void onPlayerLoggedOut(ServerPlayer player) {
        ACTIVE_BY_PLAYER.remove(player.m_20148_());
    }

    /**
     * Sends a stop for pos to players in level whose m_20275_ to the block centre is at most 4096
     * (64 squared), and removes pos from their sets. If the block is still there, the next scan
     * finds pos missing from the set and sends a start again.
     */
    public static void stopForNearbyPlayers(ServerLevel level, BlockPos pos) {
        ExternalRadioSoundPacket packet = new ExternalRadioSoundPacket(pos, false, 0);
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= SOUND_RANGE_SQR) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
                Set<BlockPos> active = ACTIVE_BY_PLAYER.get(player.m_20148_());
                if (active != null) {
                    active.remove(pos);
                }
            }
        }
    }

    /**
     * Checks a 49 x 17 x 49 box around center (±24 horizontally, ±8 vertically), which is 40,817
     * block lookups per scan.
     */
    private Set<BlockPos> findNearbyBroadcasters(ServerLevel level, BlockPos center) {
        Set<BlockPos> result = new HashSet<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -SCAN_RADIUS; x <= SCAN_RADIUS; x++) {
            for (int y = -8; y <= 8; y++) {
                for (int z = -SCAN_RADIUS; z <= SCAN_RADIUS; z++) {
                    pos.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                    if (level.m_8055_(pos).m_60713_(No_one_here.ROOMS_BROADCASTER.get())) {
                        result.add(pos.m_7949_());
                    }
                }
            }
        }
        return result;
    }

    private void stopAll(ServerPlayer player) {
        Set<BlockPos> previous = ACTIVE_BY_PLAYER.remove(player.m_20148_());
        if (previous == null) {
            return;
        }
        for (BlockPos pos : previous) {
            send(player, pos, false);
        }
    }

    private void send(ServerPlayer player, BlockPos pos, boolean playing) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ExternalRadioSoundPacket(pos, playing, 0));
    }
}
