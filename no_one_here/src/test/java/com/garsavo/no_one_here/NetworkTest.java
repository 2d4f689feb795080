/*
 * Tests the mod's packets end to end in one shared game: server-side commands, blocks and entities
 * cause the sends, and each test reads the logged packet names and the client's fog, screen, text,
 * sound and teleport lines from the output of each run. Some client state is read directly from
 * the Minecraft instance instead. A few packets go out through send() the way their usual senders
 * send them. Before each test Escape is pressed and released, so a screen left open by an earlier
 * test does not catch the next input.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.entity.WheatFriendEntity;
import com.garsavo.no_one_here.item.RadioItem;
import com.garsavo.no_one_here.network.*;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.service.RoomsDugaStationService;
import com.garsavo.no_one_here.service.RoomsScreamerService;

import java.lang.reflect.Field;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

// Each packet on ModNetwork.CHANNEL, from its send site (or sent as its send site sends it) to what the other side does; the client
// is driven and read through input and output lines.
class NetworkTest {
    /**
     * One session shared by every test; state such as position, dimension and inventory carries
     * over between them.
     */
    private static Session s;
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        s = Launcher.start(Files.createTempDirectory("world"));
        mc = s.getMinecraft();
    }

    @BeforeEach
    void closeScreen() {
        s.run("press escape");
        s.run("release escape");
    }

    private static void send(Object packet) {
        ServerPlayer p = s.getPlayer();
        // Addressed to this one player's connection only.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
    }

    private static boolean playingAt(int x, int y, int z) {
        // A block's sound sits at its centre, so each coordinate is compared with the block
        // position plus 0.5.
        return mc.m_91106_().playing.stream().anyMatch(i -> i.m_7772_() == x + 0.5D && i.m_7780_() == y + 0.5D && i.m_7778_() == z + 0.5D);
    }

    private static void hold(Item item) {
        // If several hotbar slots hold the item, the last one stays selected; if none does, the
        // selection is unchanged.
        for (int i = 0; i < 9; i++) if (s.getPlayer().m_150109_().m_8020_(i).m_150930_(item)) s.run("select " + i);
    }

    @Test
    void blindnessToggleTurnsTheStructureFogOffAndOnForThisClient() {
        s.run("/tp minecraft:overworld 0.5 4 0.5");
        s.run("tick 1");
        s.run("/tp no_one_here:structure 0.5 4 0.5");
        // In the structure level the fog runs from 8 to 32 blocks; toggled off it runs from 172.8
        // to 192, the start at 90% of the end.
        assertTrue(s.run("tick 1").contains("[fog] start 8.0 end 32.0"), "black fog 32 blocks out");
        assertTrue(s.run("/blindnesstoggle").contains("StructureFogTogglePacket"));
        assertTrue(s.run("tick 1").contains("[fog] start 172.79999 end 192.0"));
        s.run("/blindnesstoggle");
        assertTrue(s.run("tick 1").contains("[fog] start 8.0 end 32.0"));
    }

    @Test
    void theExternalRadioScreenRetunesTheRadioAndShowsTheSignalTheServerAnswers() {
        ServerLevel rooms = s.getServer().m_129880_(ModDimensions.ROOMS_LEVEL);
        // Taken from the service, so the test follows wherever the station lies in this world.
        BlockPos station = RoomsDugaStationService.stationPos(rooms.m_7328_());
        int x = station.m_123341_(), y = station.m_123342_(), z = station.m_123343_();
        s.run("/tp no_one_here:rooms " + (x + 0.5) + " " + y + " " + (z + 0.5)); // at the station: full signal
        // Seven blocks east of the station, within the player's reach.
        s.run("place " + (x + 7) + " " + y + " " + z + " no_one_here:external_radio");
        String out = s.run("use " + (x + 7) + " " + y + " " + z) + s.run("tick 1");
        assertTrue(out.contains("[screen] ExternalRadioScreen") && out.contains("[widget] > at 243 130"), out);
        assertTrue(out.contains("[text] FREQ 0 | SIGNAL 100%"), out);

        // Thirteen blocks from the station costs one point of signal, 100 down to 99.
        s.run("/tp no_one_here:rooms " + (x + 13.5) + " " + y + " " + (z + 0.5)); // 13 blocks off, still by the radio
        // The > button drawn at 243,130 is clicked 10 pixels right of and below that point, inside
        // its bounds.
        out = s.run("click left 253 140");
        assertTrue(out.contains("ExternalRadioFrequencyPacket") && out.contains("ExternalRadioSignalPacket"), out);
        assertTrue(out.contains("[text] FREQ 1 | SIGNAL 99%"), out);
        // The server-side block state holds the new frequency too, not just the screen.
        assertTrue(s.run("block " + (x + 7) + " " + y + " " + z).contains("frequency=1"));
    }

    @Test
    void anExternalRadioSoundsWhileOnAndFallsSilentWhenTurnedOff() {
        s.run("/tp minecraft:overworld 40.5 4 40.5");
        s.run("place 42 4 40 no_one_here:external_radio");
        // The first use turns the radio on; Escape closes the screen that opens, so the second use
        // reaches the block again.
        s.run("use 42 4 40");
        assertTrue(playingAt(42, 4, 40));
        s.run("press escape");
        assertTrue(s.run("use 42 4 40").contains("ExternalRadioSoundPacket"));
        assertFalse(playingAt(42, 4, 40), "the stop packet stops the radio's sound");
    }

    @Test
    void aPoweredWallRadioPlaysAndStopsWhenItLosesPower() {
        s.run("/tp minecraft:overworld 60.5 4 60.5");
        s.run("place 62 4 61 minecraft:stone");
        // The redstone block next to it powers the wall radio as soon as it is placed, and
        // breaking it cuts the power.
        s.run("place 61 4 60 minecraft:redstone_block");
        s.run("place 62 4 60 no_one_here:wall_radio");
        assertTrue(playingAt(62, 4, 60));
        assertTrue(s.run("break 61 4 60").contains("WallRadioSoundPacket"));
        assertFalse(playingAt(62, 4, 60), "the stop packet stops the wall radio's track");
    }

    @Test
    void shiftScrollWithARadioInHandRetunesTheServersRadio() {
        s.run("/give no_one_here:radio");
        hold(ModItems.RADIO.get());
        s.run("tick 1"); // the client's copy of the hand
        int before = RadioItem.getFrequency(s.getPlayer().m_21205_());

        s.run("press left.shift");
        String out = s.run("scroll 1");
        s.run("release left.shift");
        assertTrue(out.contains("RadioFrequencyPacket"), out);
        // The frequency wraps: at MAX_FREQUENCY the next is 1, otherwise it goes up by one, so 3
        // becomes 4.
        assertEquals(before % RadioItem.MAX_FREQUENCY + 1, RadioItem.getFrequency(s.getPlayer().m_21205_()));
        assertTrue(s.run("scroll 1").contains("[select]"), "without shift the scroll is the game's");
    }

    @Test
    void gotoWheatFieldBlacksOutTheScreenUntilTheFieldIsReached() {
        s.run("/tp minecraft:overworld 0.5 4 0.5");
        assertTrue(s.run("/gotowheatfield").contains("WheatOverlayPacket"));
        String out = s.run("tick 1");
        assertTrue(out.contains("[text] WHEAT\n"), "drawn once a frame: " + out);
        // After four more ticks the player stands in the wheat field and the overlay text is gone.
        out = s.run("tick 3") + s.run("tick 1");
        assertTrue(out.contains("[teleport] no_one_here:wheat_field") && out.contains("[text] (none)"), out);
        // Back in the overworld for the tests that follow.
        s.run("/tp minecraft:overworld 0.5 4 0.5");
    }

    @Test
    void theClientReportsItsPerspectiveWhenItChanges() {
        s.run("press f5");
        s.run("release f5");
        // One F5 press moves to third person; the client reports it, and the server's record reads
        // true.
        assertTrue(s.run("tick 1").contains("ClientPerspectivePacket"));
        assertTrue(ClientPerspectivePacket.isThirdPerson(s.getPlayer()));
        // Two more presses run through the remaining view and back to first person.
        for (int i = 0; i < 2; i++) {
            s.run("press f5");
            s.run("release f5");
        }
        s.run("tick 1");
        assertFalse(ClientPerspectivePacket.isThirdPerson(s.getPlayer()));
    }

    @Test
    void theCrossignLockScreenOpensAfterItsDelay() {
        send(new CrossignLockPacket(24)); // as CrossignEntity sends it
        // The packet's delay is 24 ticks: no screen after 24 ticks, the screen on the 25th.
        assertFalse(s.run("tick 24").contains("CrossignLockScreen"));
        assertTrue(s.run("tick 1").contains("[screen] CrossignLockScreen"));
        assertFalse(s.run("press escape").contains("[screen]"), "Esc does not close it");
        s.run("logout Dev"); // rejoining is the way out
        s.run("login Dev");
    }

    @Test
    void theReactorTakesItsOwnerIntoGhostModeAndOutAtTheSend() {
        s.run("/tp no_one_here:structure 201.5 4 200.5");
        s.run("place 202 4 200 no_one_here:reactor_core");
        s.run("use 202 4 200");
        s.run("/give no_one_here:async_crystal");
        hold(ModItems.ASYNC_CRYSTAL.get());
        s.run("press q"); // dropped by the core
        s.run("release q");
        // 211 ticks after the drop the core has taken the crystal and announced the send in chat.
        String out = s.run("tick 1") + s.run("tick 210"); // warmed up, it takes the crystal
        assertTrue(out.contains("[drop]") && out.contains("[chat] Sending to"), out);
        out = s.run("tick 100");
        // 100 ticks later the client has no physics; another 100 ends ghost mode with a teleport
        // and physics back on.
        assertTrue(out.contains("ReactorGhostPacket") && s.run("status").contains("client noPhysics true"), out);
        out = s.run("tick 100");
        assertTrue(out.contains("ReactorGhostPacket") && out.contains("[teleport]"), out);
        assertTrue(s.run("status").contains("client noPhysics false"));
    }

    @Test
    void nightGogglesInfoShowsOnTheGogglesHudWithItsBeep() {
        s.run("/tp no_one_here:structure 0.5 4 0.5");
        // Sent through the packet's own helper; on the next tick the client plays the beep and
        // shows the tracking text.
        NightGogglesInfoPacket.send(s.getPlayer(), Component.m_237115_("gui.no_one_here.night_goggles.still_life_tracking"), 7269375, 100, 1.0F, false);
        String out = s.run("tick 1");
        assertTrue(out.contains("[sound] no_one_here:beep") && out.contains("TRACKING"), out);
    }

    @Test
    void touchingLze007ShowsTheGlitchedAnomalyWarningFor400Ticks() {
        s.run("/tp no_one_here:structure 100.5 4 100.5");
        assertTrue(s.run("/summon no_one_here:lze007 100.5 4 101.5").contains("Summoned"));
        // Summoning it right beside the player counts as contact.
        String out = s.run("tick 1");
        assertTrue(out.contains("LzeContactPacket") && out.contains("ANOMALY NEAR"), out);
        s.run("/tp minecraft:overworld 100.5 4 100.5"); // the warning counts down anywhere, and ticks run faster here
        s.run("tick 397");
        s.run("/tp no_one_here:structure 100.5 4 100.5");
        assertTrue(s.run("tick 1").contains("ANOMALY NEAR"), "the 399th tick since the contact");
        // One tick later, the 400th since the contact tick, the warning is gone.
        assertFalse(s.run("tick 1").contains("ANOMALY NEAR"));
    }

    @Test
    void aLiminalReleaseBlacksOutTheScreenForItsTicks() {
        send(new LiminalReleasePacket(100)); // as CrossignEntity
        // For its 100 ticks the overlay draws empty text; once they are over it is gone.
        assertTrue(s.run("tick 99").contains("[text] \"\""));
        assertTrue(s.run("tick 1").contains("[text] (none)"));
    }

    @Test
    void pointingAtTheRoomsScreamerWithTwoAttacksSendsItAway() throws Exception {
        s.run("/tp minecraft:overworld 0.5 4 0.5");
        s.run("/gotorooms");
        s.run("tick 1"); // the rooms around are built
        ServerPlayer p = s.getPlayer();
        // It comes by itself 3 to 8 minutes in (seen from the start); the service's own trigger skips the wait.
        Field instance = RoomsScreamerService.class.getDeclaredField("activeInstance");
        instance.setAccessible(true);
        // activeInstance is a private static field reached by reflection; forceTrigger returns
        // true once the screamer has been triggered for this player.
        assertTrue(((RoomsScreamerService) instance.get(null)).forceTrigger(p));
        // The screamer shows up as a WheatFriendEntity within 12 blocks of the player.
        Entity ghost = p.m_9236_().m_6443_(WheatFriendEntity.class, new AABB(p.m_20183_()).m_82400_(12.0D), e -> true).get(0);
        // Yaw needed to face it: atan2 of dz over dx gives the angle from the +x axis, minus 90
        // gives the game's yaw, and the current yaw is subtracted to get the turn.
        float turn = (float) Math.toDegrees(Math.atan2(ghost.m_20189_() - p.m_20189_(), ghost.m_20185_() - p.m_20185_())) - 90.0F - p.m_146908_();
        // The mouse is taken to turn the view by 0.15 degrees per pixel, so the turn divided by
        // 0.15 gives the pixels, and the vertical move brings the pitch back to 0.
        s.run("move " + (mc.mouseX + turn / 0.15F) + " " + (mc.mouseY - p.m_146909_() / 0.15F)); // turn to it
        String out = s.run("tick 70");
        assertTrue(out.contains("Hello?"), out);

        for (int i = 0; i < 2; i++) out += s.run("click left") + s.run("tick 1"); // an attack that hits nothing
        assertTrue(out.contains("RoomsScreamerPointPacket") && out.contains("Thank you."), out);
        // Leaves the rooms so later tests start from the overworld.
        s.run("/tp minecraft:overworld 0.5 4 0.5");
    }
}
