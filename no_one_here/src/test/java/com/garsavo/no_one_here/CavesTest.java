package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.entity.DoppelgangerEntity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.service.RadioSignalService;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

/** The endless caves' events and the doppelganger, in one shared game: each test puts Dev where it needs him. */
class CavesTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("saves").resolve("world"));
    }

    // Out for a tick and back in, so the caves' per-stay timers start afresh.
    private static ServerLevel enterCaves(double x, double y, double z) {
        game.run("/tp minecraft:overworld 0.5 4 0.5");
        game.run("tick 1");
        game.run("/tp no_one_here:endless_caves " + x + " " + y + " " + z);
        return game.getPlayer().m_9236_();
    }

    private static List<DoppelgangerEntity> doppelgangers() {
        return game.getPlayer().f_19853_.m_45976_(DoppelgangerEntity.class, new AABB(game.getPlayer().m_20183_()).m_82400_(12));
    }

    @Test
    void createcloneBringsACloneBehindThePlayerTenSecondsLater() {
        game.run("/tp minecraft:overworld 300.5 4 300.5"); // facing south
        assertTrue(game.run("/createclone").contains("[chat] Spawning a clone."));
        game.run("tick 199");
        assertTrue(doppelgangers().isEmpty());
        game.run("tick 1");
        DoppelgangerEntity clone = doppelgangers().get(0);
        assertTrue(clone.m_20189_() < game.getPlayer().m_20189_() && clone.m_20270_(game.getPlayer()) <= 2.5, "behind, at " + clone.m_20182_());
        game.run("/tp ~ ~ ~ 180 0"); // turned to it: seen, it flees and is gone
        game.run("tick 260");
        assertTrue(clone.m_213877_());
        game.run("/createclone");
        game.run("tick 200");
        assertFalse(doppelgangers().isEmpty(), "a later clone comes");
    }

    @Test
    void theCaveScreamerEndsWithADoppelgangerOnAboutHalfItsRuns() {
        enterCaves(0.5, 4, 0.5);
        boolean with = false, without = false;
        // Lights out, ten steps, the portal sound, then 200 ticks on the roll; thirty runs all alike once in 500 million.
        for (int run = 0; run < 30 && !(with && without); run++) {
            assertTrue(game.run("/cavescreamer").contains("[chat] Cave screamer triggered."));
            assertTrue(game.run("tick 245").contains("[sound] no_one_here:portal_broken"));
            if (doppelgangers().isEmpty()) without = true;
            else with = true;
            doppelgangers().forEach(DoppelgangerEntity::m_146870_);
        }
        assertTrue(with && without);
    }

    @Test
    void theJukeboxRoomComesIntoACorridorAndPlaysDisc13WhenThePlayerIsNear() {
        ServerLevel caves = game.getServer().m_129880_(ModDimensions.ENDLESS_CAVES_LEVEL);
        // The host's caves are one flat floor: a corridor floor at y 19 all around, as a mineshaft would give.
        for (int x = -70; x <= 70; x++) for (int z = -70; z <= 70; z++) caves.m_7731_(new BlockPos(x, 19, z), Blocks.f_50069_.m_49966_(), 2);
        game.run("login Alice"); // stays in the overworld all along
        enterCaves(0.5, 20, 0.5);
        game.run("tick 601"); // half a minute in
        BlockPos jukebox = null;
        for (int x = -70; x <= 70; x++) for (int z = -70; z <= 70; z++)
            if (caves.m_8055_(new BlockPos(x, 19, z)).m_60713_(Blocks.f_50131_)) jukebox = new BlockPos(x, 19, z);
        assertNotNull(jukebox);
        assertTrue(Math.hypot(jukebox.m_123341_(), jukebox.m_123343_()) >= 30, "placed away from the player");
        game.run("/tp no_one_here:endless_caves " + (jukebox.m_123341_() + 0.5) + " 20 " + (jukebox.m_123343_() + 5.5));
        game.run("tick 40");
        assertTrue(((JukeboxBlockEntity) caves.m_7702_(jukebox)).record().m_150930_(Items.f_42752_));
        // Its noise brings a radio's signal down to 4, until the jukebox is broken.
        assertEquals(4, RadioSignalService.getSignal(game.getPlayer()));
        game.run("break " + jukebox.m_123341_() + " 19 " + jukebox.m_123343_());
        assertTrue(RadioSignalService.getSignal(game.getPlayer()) >= 6);
        game.run("logout Alice");
    }

    @Test
    void ambientSoundsComeByThemselvesFromThreeMinutesIn() {
        enterCaves(-200.5, 4, 0.5);
        assertFalse(game.run("tick 3600").contains("[sound] no_one_here:ambient_"));
        String out = "";
        // Each comes 3 to 8 minutes after the last; a far boom is out of hearing, but the next is never a far boom again.
        for (int i = 0; i < 160 && !out.contains("[sound] no_one_here:ambient_"); i++) out = game.run("tick 100");
        assertTrue(out.contains("[sound] no_one_here:ambient_"));
    }

    @Test
    void aMineshaftRoomNearThePlayerGetsAnExitFrameAndANoteAndFarOutAWarning() {
        // One hint per player, in the first room in reach: a newcomer, as Dev may have had his; the caves' house anomaly is a room too.
        game.run("login Ann");
        game.run("as Ann /tp no_one_here:endless_caves 200.5 4 200.5");
        game.run("as Ann place 202 4 202 minecraft:torch");
        game.run("as Ann place 198 4 202 minecraft:torch");
        game.run("tick 120"); // each player's search comes once in 120 ticks
        ServerPlayer ann = game.getServer().m_6846_().m_11314_().stream().filter(p -> p.m_36316_().getName().equals("Ann")).findFirst().orElseThrow();
        ServerLevel caves = ann.m_9236_();
        List<ItemEntity> notes = caves.m_45976_(ItemEntity.class, new AABB(ann.m_20183_()).m_82400_(128)).stream()
                .filter(item -> item.m_32055_().m_150930_(Items.f_42615_) && item.m_32055_().m_41783_().m_128461_("title").equals("Note")).toList();
        assertEquals(1, notes.size());
        BlockPos note = notes.get(0).m_20183_();
        int frame = 0;
        for (int x = -6; x <= 6; x++) for (int y = -1; y <= 6; y++) for (int z = -6; z <= 6; z++) {
            BlockPos p = note.m_7918_(x, y, z);
            if (caves.m_8055_(p).m_60713_(No_one_here.RUSTY_IRON_BLOCK.get()) || caves.m_8055_(p).m_60713_(Blocks.f_50075_)) frame++;
        }
        assertEquals(14, frame, "the frame beside the note");

        game.run("as Ann /tp no_one_here:endless_caves 600.5 4 0.5");
        assertTrue(game.run("tick 40").contains("[actionbar] to Ann: You walked past the way out."));
        game.run("logout Ann");
    }
}
