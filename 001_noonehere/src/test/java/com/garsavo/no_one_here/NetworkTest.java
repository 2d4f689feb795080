package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.client.NightGogglesOverlay;
import com.garsavo.no_one_here.client.WheatTransitionOverlay;
import com.garsavo.no_one_here.entity.WheatFriendEntity;
import com.garsavo.no_one_here.item.RadioItem;
import com.garsavo.no_one_here.network.*;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.service.RoomsDugaStationService;
import com.garsavo.no_one_here.service.RoomsScreamerService;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Launcher;
import standin.Session;

// Each packet on ModNetwork.CHANNEL, from its send site (or sent as its send site sends it) to what the other side does.
class NetworkTest {
    private static Session s;
    private static Minecraft mc;
    private static final List<String> hud = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        s = Launcher.start(Files.createTempDirectory("world"));
        mc = s.getMinecraft();
        // Drawing does nothing in the host: a font that keeps what it is asked to draw shows the HUD and screens.
        Field font = Minecraft.class.getDeclaredField("f_91062_");
        font.setAccessible(true);
        font.set(mc, new Font() {
            @Override
            public int m_92883_(PoseStack pose, String text, float x, float y, int color) {
                hud.add(text);
                return super.m_92883_(pose, text, x, y, color);
            }
        });
    }

    @BeforeEach
    void closeScreen() {
        mc.m_91152_(null);
        hud.clear();
    }

    private static void send(Object packet) {
        ServerPlayer p = s.getPlayer();
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
    }

    private static boolean playingAt(int x, int y, int z) {
        return mc.m_91106_().playing.stream().anyMatch(i -> i.m_7772_() == x + 0.5D && i.m_7780_() == y + 0.5D && i.m_7778_() == z + 0.5D);
    }

    private static Object field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    void blindnessToggleTurnsTheStructureFogOffAndOnForThisClient() {
        s.run("/tp no_one_here:structure 0.5 4 0.5");
        s.run("tick 1");
        assertEquals(32.0F, mc.f_91063_.fogEnd, "black fog 32 blocks out");
        assertTrue(s.run("/blindnesstoggle").contains("StructureFogTogglePacket"));
        s.run("tick 1");
        assertEquals(mc.f_91066_.renderDistance * 16.0F, mc.f_91063_.fogEnd);
        s.run("/blindnesstoggle");
        s.run("tick 1");
        assertEquals(32.0F, mc.f_91063_.fogEnd);
    }

    @Test
    void theExternalRadioScreenRetunesTheRadioAndShowsTheSignalTheServerAnswers() {
        ServerLevel rooms = s.getServer().m_129880_(ModDimensions.ROOMS_LEVEL);
        BlockPos station = RoomsDugaStationService.stationPos(rooms.m_7328_());
        int x = station.m_123341_(), y = station.m_123342_(), z = station.m_123343_();
        s.run("/tp no_one_here:rooms " + (x + 0.5) + " " + y + " " + (z + 0.5)); // at the station: full signal
        s.run("place " + (x + 7) + " " + y + " " + z + " no_one_here:external_radio");
        assertTrue(s.run("use " + (x + 7) + " " + y + " " + z).contains("[screen] ExternalRadioScreen"));
        s.run("tick 1");
        assertTrue(hud.contains("FREQ 0") && hud.contains("SIGNAL 100%"), hud.toString());

        s.run("/tp no_one_here:rooms " + (x + 13.5) + " " + y + " " + (z + 0.5)); // 13 blocks off, still by the radio
        Screen screen = mc.f_91080_;
        mc.mouseClicked(screen.f_96543_ / 2 + 40, screen.f_96544_ / 2 + 20, 0); // ">"
        hud.clear();
        String out = s.run("tick 1");
        assertTrue(out.contains("ExternalRadioFrequencyPacket") && out.contains("ExternalRadioSignalPacket"), out);
        assertTrue(s.run("block " + (x + 7) + " " + y + " " + z).contains("frequency=1"));
        assertTrue(hud.contains("FREQ 1") && hud.contains("SIGNAL 99%"), hud.toString());
    }

    @Test
    void anExternalRadioSoundsWhileOnAndFallsSilentWhenTurnedOff() {
        s.run("/tp minecraft:overworld 40.5 4 40.5");
        s.run("place 42 4 40 no_one_here:external_radio");
        s.run("use 42 4 40");
        assertTrue(playingAt(42, 4, 40));
        mc.m_91152_(null);
        assertTrue(s.run("use 42 4 40").contains("ExternalRadioSoundPacket"));
        assertFalse(playingAt(42, 4, 40), "the stop packet stops the radio's sound");
    }

    @Test
    void aPoweredWallRadioPlaysAndStopsWhenItLosesPower() {
        s.run("/tp minecraft:overworld 60.5 4 60.5");
        s.run("place 62 4 61 minecraft:stone");
        s.run("place 61 4 60 minecraft:redstone_block");
        s.run("place 62 4 60 no_one_here:wall_radio");
        assertTrue(playingAt(62, 4, 60));
        assertTrue(s.run("break 61 4 60").contains("WallRadioSoundPacket"));
        assertFalse(playingAt(62, 4, 60), "the stop packet stops the wall radio's track");
    }

    @Test
    void inBetweenMusicStartsAndStops() {
        send(new InBetweenMusicPacket(true));
        assertEquals(1, mc.m_91106_().playing.stream().filter(i -> i.m_7904_().toString().equals("no_one_here:red_sun")).count());
        send(new InBetweenMusicPacket(false));
        assertEquals(0, mc.m_91106_().playing.stream().filter(i -> i.m_7904_().toString().equals("no_one_here:red_sun")).count(),
                "the stop packet stops red_sun");
    }

    @Test
    void shiftScrollWithARadioInHandRetunesTheServersRadio() {
        s.run("/give no_one_here:radio");
        for (int i = 0; i < 9; i++) if (s.getPlayer().m_150109_().m_8020_(i).m_150930_(ModItems.RADIO.get())) s.run("select " + i);
        s.run("tick 1"); // the client's copy of the hand
        int before = RadioItem.getFrequency(s.getPlayer().m_21205_());

        mc.keyPressed(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertTrue(mc.mouseScrolled(1.0D), "the scroll is taken");
        mc.keyReleased(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals(before % RadioItem.MAX_FREQUENCY + 1, RadioItem.getFrequency(s.getPlayer().m_21205_()));
        assertFalse(mc.mouseScrolled(1.0D), "without shift the scroll is the game's");
        assertEquals(before % RadioItem.MAX_FREQUENCY + 1, RadioItem.getFrequency(s.getPlayer().m_21205_()));
    }

    @Test
    void gotoWheatFieldBlacksOutTheScreenUntilTheFieldIsReached() {
        s.run("/tp minecraft:overworld 0.5 4 0.5");
        assertTrue(s.run("/gotowheatfield").contains("WheatOverlayPacket"));
        s.run("tick 1");
        assertTrue(hud.contains("WHEAT"), hud.toString());
        assertTrue(s.run("tick 3").contains("[teleport] no_one_here:wheat_field"));
        hud.clear();
        s.run("tick 1");
        assertFalse(hud.contains("WHEAT"), hud.toString());
        s.run("/tp minecraft:overworld 0.5 4 0.5");
    }

    @Test
    void theClientReportsItsPerspectiveWhenItChanges() {
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        assertTrue(s.run("tick 1").contains("ClientPerspectivePacket"));
        assertTrue(ClientPerspectivePacket.isThirdPerson(s.getPlayer()));
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        s.run("tick 1");
        assertFalse(ClientPerspectivePacket.isThirdPerson(s.getPlayer()));
    }

    @Test
    void theCrossignLockScreenOpensAfterItsDelay() {
        send(new CrossignLockPacket(24)); // as CrossignEntity sends it
        assertFalse(s.run("tick 24").contains("CrossignLockScreen"));
        assertTrue(s.run("tick 1").contains("[screen] CrossignLockScreen"));
    }

    @Test
    void anInBetweenTitleShowsTheTranslationOfItsKey() {
        send(new InBetweenTitleOverlayPacket("translate:title.no_one_here.in_between.2", 40, 120, 40)); // as RoomsExitEventService
        s.run("tick 60");
        assertTrue(hud.contains("The sun is red here."), hud.toString());
    }

    @Test
    void reactorGhostModeLetsTheClientPlayerPassThroughBlocksUntilTurnedOff() {
        send(new ReactorGhostPacket(true)); // as ReactorService.setGhostMode
        s.run("tick 1");
        assertTrue(mc.f_91074_.f_19794_);
        send(new ReactorGhostPacket(false));
        s.run("tick 1");
        assertFalse(mc.f_91074_.f_19794_);
    }

    @Test
    void nightGogglesInfoTrackAndBatteryPacketsReachTheGogglesHud() throws Exception {
        s.run("/tp no_one_here:structure 0.5 4 0.5");
        ServerPlayer p = s.getPlayer();
        NightGogglesInfoPacket.send(p, Component.m_237115_("gui.no_one_here.night_goggles.still_life_tracking"), 7269375, 100, 1.0F, false);
        assertTrue(s.run("tick 1").contains("[sound] no_one_here:beep"));
        assertTrue(hud.contains("TRACKING"), hud.toString());

        send(new NightGogglesTrackPacket(p.m_19879_(), 100)); // as StructureDimensionService
        assertEquals(p.m_19879_(), field(NightGogglesOverlay.class, "trackedEntityId"));

        send(new NightGogglesBatteryPacket(false)); // a recharge shows nothing
        s.run("tick 10");
        assertFalse(hud.contains("BATTERY DEPLETED"), hud.toString());
        send(new NightGogglesBatteryPacket(true));
        s.run("tick 10");
        assertTrue(hud.contains("BATTERY DEPLETED"), hud.toString());
    }

    @Test
    void touchingLze007ShowsTheGlitchedAnomalyWarningFor400Ticks() {
        s.run("/tp no_one_here:structure 100.5 4 100.5");
        assertTrue(s.run("/summon no_one_here:lze007 100.5 4 101.5").contains("Summoned"));
        assertTrue(s.run("tick 1").contains("LzeContactPacket"));
        assertTrue(hud.contains("ANOMALY NEAR"), hud.toString());
        s.run("/tp minecraft:overworld 100.5 4 100.5"); // the warning counts down anywhere, and ticks run faster here
        s.run("tick 397");
        s.run("/tp no_one_here:structure 100.5 4 100.5");
        hud.clear();
        s.run("tick 1"); // the 399th tick since the contact
        assertTrue(hud.contains("ANOMALY NEAR"), hud.toString());
        hud.clear();
        s.run("tick 1");
        assertFalse(hud.contains("ANOMALY NEAR"), hud.toString());
    }

    @Test
    void theTimeLoopCinematicHidesTheHudUntilItsEndOrItsTicksRunOut() {
        send(new RoomsTimeLoopCinematicPacket(60, true)); // as RoomsTimeLoopService
        assertTrue(mc.f_91066_.f_92062_);
        send(new RoomsTimeLoopCinematicPacket(0, false));
        assertFalse(mc.f_91066_.f_92062_);
        send(new RoomsTimeLoopCinematicPacket(5, true)); // the end packet never comes
        s.run("tick 4");
        assertTrue(mc.f_91066_.f_92062_);
        s.run("tick 1");
        assertFalse(mc.f_91066_.f_92062_);
    }

    @Test
    void aLiminalReleaseBlacksOutTheScreenForItsTicks() throws Exception {
        send(new LiminalReleasePacket(100)); // as CrossignEntity
        s.run("tick 99");
        assertEquals(true, field(WheatTransitionOverlay.class, "visible"));
        s.run("tick 1");
        assertEquals(false, field(WheatTransitionOverlay.class, "visible"));
    }

    @Test
    void pointingAtTheRoomsScreamerWithTwoAttacksSendsItAway() throws Exception {
        s.run("/tp minecraft:overworld 0.5 4 0.5");
        s.run("/gotorooms");
        s.run("tick 1"); // the rooms around are built
        ServerPlayer p = s.getPlayer();
        // It comes by itself 3 to 8 minutes in (seen from the start); the service's own trigger skips the wait.
        assertTrue(((RoomsScreamerService) field(RoomsScreamerService.class, "activeInstance")).forceTrigger(p));
        Entity ghost = p.m_9236_().m_6443_(WheatFriendEntity.class, new AABB(p.m_20183_()).m_82400_(12.0D), e -> true).get(0);
        p.m_146922_((float) Math.toDegrees(Math.atan2(ghost.m_20189_() - p.m_20189_(), ghost.m_20185_() - p.m_20185_())) - 90.0F); // turn to it
        p.m_146926_(0.0F);
        String out = s.run("tick 70");
        assertTrue(out.contains("Hello?"), out);

        mc.f_91077_ = BlockHitResult.m_82426_(p.m_146892_(), Direction.UP, p.m_20183_()); // the host never picks; the game's pick finds nothing here
        for (int i = 0; i < 2; i++) {
            mc.mouseClicked(0, 0, 0); // attack
            mc.mouseReleased(0);
            out += s.run("tick 1");
        }
        assertTrue(out.contains("RoomsScreamerPointPacket") && out.contains("Thank you."), out);
        s.run("/tp minecraft:overworld 0.5 4 0.5");
    }
}
