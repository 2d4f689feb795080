/*
 * Checks that a stay in the endless caves lets chunk loading settle and that teleporting away lets
 * the old chunks unload. Two Forge listeners, filtered through caves(), keep a running count of
 * chunk loads and the set of caves chunks loaded right now.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.registry.ModDimensions;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

class LongStayTest {
    @Test
    void aLongCavesStayLoadsNoEndlessChunksAndUnloadsWhatThePlayerLeaves() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        Session game = Launcher.start(Files.createTempDirectory("world"));
        // Keyed by a long taken from each chunk's position; a load adds the key and an unload
        // removes it.
        Set<Long> loaded = new HashSet<>();
        AtomicInteger loads = new AtomicInteger();
        MinecraftForge.EVENT_BUS.addListener(ChunkEvent.Load.class, e -> {
            if (caves(e)) loads.incrementAndGet();
            if (caves(e)) loaded.add(e.getChunk().m_7697_().m_45588_());
        });
        MinecraftForge.EVENT_BUS.addListener(ChunkEvent.Unload.class, e -> {
            if (caves(e)) loaded.remove(e.getChunk().m_7697_().m_45588_());
        });

        game.run("/gotocaves");
        game.run("tick 300");
        // The first 300 ticks may load the area; fewer than 10 loads in the next 300 ticks show
        // that standing still does not keep loading chunks.
        int settled = loads.get();
        game.run("tick 300");
        assertTrue(loads.get() - settled < 10, "chunk loads while standing still: " + (loads.get() - settled));

        game.run("/tp 400 4 400");
        game.run("tick 5");
        // A 23 by 23 chunk square is the limit; a larger set would mean chunks around the old spot
        // stayed loaded.
        assertTrue(loaded.size() <= 23 * 23, "loaded: " + loaded.size());
    }

    private static boolean caves(ChunkEvent e) {
        // Chunk events from any other level are ignored.
        return e.getLevel() instanceof Level level && level.m_46472_() == ModDimensions.ENDLESS_CAVES_LEVEL;
    }
}
