/*
 * Computes a radio signal strength for a player. It is a fixed 10 outside ENDLESS_CAVES_LEVEL;
 * otherwise it is hashed from the player's cell and lowered to 4 near a registered jukebox that
 * still stands. Registered positions live in one static concurrent set shared by all callers, and
 * each lookup prunes stale entries as it goes.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.registry.ModDimensions;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class RadioSignalService {
    private static final int JUKEBOX_INTERFERENCE_RADIUS = 48;
    private static final int JUKEBOX_INTERFERENCE_RADIUS_SQR = JUKEBOX_INTERFERENCE_RADIUS * JUKEBOX_INTERFERENCE_RADIUS;

    private static final Set<BlockPos> ENDLESS_CAVES_JUKEBOXES = ConcurrentHashMap.newKeySet();

    private RadioSignalService() {
    }

    /**
     * Outside ENDLESS_CAVES_LEVEL the signal is always 10. Inside, it is 6 to 8, capped at 4 near
     * a registered jukebox that still stands.
     */
    public static int getSignal(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) {
            return 10;
        }

        int signal = endlessCavesSignal(player.m_20183_());
        if (isNearJukeboxInterference(player.f_19853_, player.m_20183_())) {
            signal = Math.min(signal, 4);
        }
        return signal;
    }

    public static void registerEndlessCavesJukebox(BlockPos pos) {
        // Stores the value m_7949_ returns for pos, and equal positions collapse into one entry.
        ENDLESS_CAVES_JUKEBOXES.add(pos.m_7949_());
    }

    // Deterministic per-cell signal strength in the range 6..8.
    private static int endlessCavesSignal(BlockPos pos) {
        // Cells span 64 by 32 by 64 blocks, and floorDiv rounds toward negative infinity, so x =
        // -1 lands in cell -1 rather than 0.
        int cellX = Math.floorDiv(pos.m_123341_(), 64);
        int cellY = Math.floorDiv(pos.m_123342_(), 32);
        int cellZ = Math.floorDiv(pos.m_123343_(), 64);
        long hash = cellX * 341873128712L ^ cellY * 132897987541L ^ cellZ * 42317861L;
        // The shift, multiply and second shift spread the mixed bits so that neighbouring cells
        // differ.
        hash ^= hash >>> 33;
        hash *= -49064778989728563L;
        hash ^= hash >>> 33;
        // floorMod keeps even a negative hash within 0..2, which gives 6..8.
        return 6 + (int) Math.floorMod(hash, 3L);
    }

    private static boolean isNearJukeboxInterference(Level level, BlockPos pos) {
        for (BlockPos jukebox : ENDLESS_CAVES_JUKEBOXES) {
            // The squared distance is compared with 2304 (48 squared), so no square root is
            // needed.
            if (jukebox.m_123331_(pos) <= JUKEBOX_INTERFERENCE_RADIUS_SQR) {
                // A jukebox that is no longer there (broken, or another world's) is forgotten.
                if (level.m_8055_(jukebox).m_60713_(Blocks.f_50131_)) {
                    return true;
                }
                // Removing during iteration is allowed here because ConcurrentHashMap key-set
                // iterators are weakly consistent and never throw ConcurrentModificationException.
                ENDLESS_CAVES_JUKEBOXES.remove(jukebox);
            }
        }
        return false;
    }
}
