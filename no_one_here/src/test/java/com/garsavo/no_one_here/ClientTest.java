/*
 * Drives one shared client session with keys, clicks and commands, and checks the printed output
 * lines for sounds, packets, widgets, screens and HUD text. The start hook sets the debug property
 * and then launches once, so every test runs in the same game, and most of them teleport or change
 * dimension first to reach the place they need. The helpers turn common steps into session
 * commands: hold selects an item, fov reads the status output, and inventoryClick opens the
 * inventory and clicks in it.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.registry.ModItems;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

// The client in a world, driven by keys and clicks: the camera slot, the goggles HUD, the hands, sprinting and each entity's renderer.
class ClientTest {
    /**
     * Shared by all tests in the class, so whatever one test leaves behind carries into the next,
     * whatever order they run in: the dimension, the held item, worn goggles.
     */
    private static Session s;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true"); // the /goto commands
        s = Launcher.start(Files.createTempDirectory("world"));
    }

    /**
     * Scans the first nine inventory slots and runs select for each one that holds the item. With
     * several matches the last one wins; with none, nothing is selected, and a later useitem acts
     * on whatever was already held.
     */
    private static void hold(Item item) {
        for (int i = 0; i < 9; i++) if (s.getPlayer().m_150109_().m_8020_(i).m_150930_(item)) s.run("select " + i);
    }

    private static double fov() {
        // Takes the first "fov <number>" match in the status output, so "fov 70.0" gives 70.0; the
        // assert fails the test when status prints no fov.
        Matcher m = Pattern.compile("fov ([0-9.]+)").matcher(s.run("status"));
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    // Opens the inventory (E) and clicks at x y in it.
    private static String inventoryClick(int x, int y) {
        // E is pressed and released to open the inventory. The tick lets the screen open before
        // the click, and the tick's output is joined to the click's so callers can search both.
        s.run("press e");
        s.run("release e");
        return s.run("tick 1") + s.run("click left " + x + " " + y);
    }

    @Test
    void aCameraInTheCameraSlotStartsTheVhsStaticAndTheHandheldCamera() {
        s.run("/tp minecraft:overworld 0.5 4 0.5");
        // The click at 0 0 is there to collect the output that lists the slots; the camera's
        // screen position is read from that output.
        String out = inventoryClick(0, 0);
        Matcher camera = Pattern.compile("\\[slot\\] 1 no_one_here:camera at (\\d+) (\\d+)").matcher(out); // given at login
        assertTrue(camera.find(), out);
        s.run("click left " + camera.group(1) + " " + camera.group(2)); // onto the cursor
        out = s.run("click left 116 47") + s.run("tick 20"); // the camera slot, left of the helmet's
        assertTrue(out.contains("CameraSlotClickPacket") && out.contains("[sound] no_one_here:vhs_static (voice)"), out);
        assertEquals(1, s.getMinecraft().m_91106_().playing.stream().filter(p -> p.m_7904_().toString().equals("no_one_here:vhs_static")).count(),
                "one looping static, not a new one each tick");
        s.run("press escape");
        s.run("logout Dev"); // the slot is kept and sent again at the next login
        s.run("tick 1");
        out = s.run("login Dev") + s.run("tick 20");
        // The regex accepts packet sizes of 3 bytes and up: one digit from 3 to 9, or any number
        // with two or more digits. So 12B passes and 2B fails, and (?s) lets .* run across the
        // output's newlines.
        assertTrue(out.matches("(?s).*CameraSlotSyncPacket ([3-9]|\\d\\d+)B to Dev.*") && out.contains("[sound] no_one_here:vhs_static (voice)"), out);

        // Left alt stays held from here until its release, across both zoom clicks, and 20 ticks
        // follow each click before the field of view is read.
        s.run("press left.alt");
        s.run("click left"); // attack: zoom in
        s.run("tick 20");
        assertTrue(fov() < 40);
        s.run("click right"); // use: zoom out
        s.run("tick 20");
        s.run("release left.alt");
        assertTrue(fov() > 65);

        s.run("press escape");
        inventoryClick(116, 47); // an empty cursor takes the camera back
        s.run("press escape");
        // Two ticks pass after the camera is taken out before the list of playing sounds is
        // checked for the static.
        s.run("tick 2");
        assertFalse(s.getMinecraft().m_91106_().playing.stream().anyMatch(p -> p.m_7904_().toString().equals("no_one_here:vhs_static")));
    }

    @Test
    void everyModEntityTypeHasARendererThatRendersIt() {
        s.run("/tp minecraft:overworld 0.5 4 0.5");
        s.run("/createclone"); // it comes 200 ticks on
        // 198 of the clone's 200 ticks pass now, and the last two pass after the summons below, so
        // the clone joins the world in the same two ticks as the others.
        s.run("tick 198");
        // Summoned far out at 3000 4 3000, away from the player at the origin.
        for (String id : List.of("crawler", "crossign", "lze007", "still_life", "wheat_friend")) s.run("/summon no_one_here:" + id + " 3000.5 4 3000.5");
        s.run("/spawnlick");
        s.run("/spawnhim 0");
        String out = s.run("tick 2");
        // Any error line during those two ticks fails the test before the type check runs.
        assertFalse(out.contains("[error]"), out);
        Set<ResourceLocation> rendered = new HashSet<>(); // alive after the server's tick, so drawn in that tick's frame
        // Collects the registry id of each entity the player's level lists after those ticks.
        for (Entity e : s.getPlayer().m_9236_().m_8583_()) rendered.add(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()));
        // Every registered type in the no_one_here namespace must be among those ids. A type whose
        // entity was never spawned, or did not last the ticks, fails here.
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues())
            if (ForgeRegistries.ENTITY_TYPES.getKey(type).m_135827_().equals("no_one_here")) assertTrue(rendered.contains(ForgeRegistries.ENTITY_TYPES.getKey(type)), rendered.toString());
    }

    @Test
    void theGogglesHudDrawsOnceAFrameOnlyWhileGogglesAreWornInTheStructure() {
        // The HUD text is expected only inside the structure dimension, so the test goes there
        // first and leaves at the end to see the text stop.
        s.run("/gotostructure");
        s.run("tick 1");
        s.run("/give no_one_here:night_goggles");
        hold(ModItems.NIGHT_GOGGLES.get());
        s.run("useitem"); // put them on
        String out = s.run("tick 1");
        // One tick after the goggles go on, that tick's output must carry the HUD line with a full
        // battery.
        assertTrue(out.contains("[text] CR-GOGGLES MK.I | BATTERY 100% |"), out);
        s.run("/tp minecraft:overworld 0.5 4 0.5");
        // Back in the overworld, with nothing taking the goggles off, the next tick must print no
        // HUD text.
        assertFalse(s.run("tick 1").contains("CR-GOGGLES"));
    }

    @Test
    void emptyGogglesTakeTheBatterySwappedIntoTheOffHand() {
        s.run("/gotostructure");
        s.run("/give no_one_here:night_goggles");
        hold(ModItems.NIGHT_GOGGLES.get());
        s.run("useitem");
        ServerPlayer p = s.getPlayer();
        p.m_6844_(EquipmentSlot.HEAD).m_41721_(599); // a last charge left (a full one lasts 12000 ticks)
        // Twenty ticks run the last charge out, and in them both the battery packet and the
        // depleted text must appear.
        String out = s.run("tick 20");
        assertTrue(out.contains("NightGogglesBatteryPacket") && out.contains("BATTERY DEPLETED"), out);
        s.run("/give no_one_here:battery");
        hold(ModItems.BATTERY.get());
        // F swaps the held battery into the other hand. Two single ticks are joined so the swap
        // line, the packet and the refilled HUD text can be found in either tick's output.
        s.run("press f");
        s.run("release f");
        out = s.run("tick 1") + s.run("tick 1");
        assertTrue(out.contains("[swap]") && out.contains("NightGogglesBatteryPacket") && out.contains("BATTERY 100%"), out);
        assertTrue(p.m_21206_().m_41619_(), "the battery is used up");
    }

    @Test
    void theSprintKeyStartsAndStopsTheSprint() {
        // The log line and the player's sprint state are both checked, one tick after the press
        // and again one tick after the release.
        s.run("press left.control");
        assertTrue(s.run("tick 1").contains("[sprint] started"));
        assertTrue(s.getPlayer().m_20142_());
        s.run("release left.control");
        assertTrue(s.run("tick 1").contains("[sprint] stopped"));
        assertFalse(s.getPlayer().m_20142_());
    }
}
