/*
 * Tests the radio relay under Simple Voice Chat in one shared game. `join` logs players in with
 * radios on chosen frequencies. `speak` sends a tone frame as a player. Each listener's received
 * packets are read back from the voice host pulled out of the Session. Packet bytes are decoded to
 * samples and compared with a tone filtered locally through `RadioAudioEffectService`. Because
 * every test shares the game and the host's received lists, each test uses its own names and
 * frequencies so that counts from other tests cannot leak in.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.item.RadioItem;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.service.RadioAudioEffectService;

import de.maxhenkel.voicechat.StandInVoicechatHost;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

/** Simple Voice Chat loaded from the start: the radio bridge. Each test uses its own players and frequency. */
class SimpleVoiceChatRadioTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        // Set before `Launcher.start` so the session is built with the voice host in place;
        // setting it later would not affect this game.
        System.setProperty("standin.voice", "svc");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @Test
    void radioHolderIsHeardFilteredOncePerPacketByListenersOnTheSameFrequency() throws Exception {
        assertTrue(game.run("/give no_one_here:radio").contains("Gave 1 [no_one_here:radio] to Dev"));
        ServerPlayer dev = game.getPlayer();
        int slot = 0;
        while (!dev.m_150109_().f_35974_.get(slot).m_150930_(ModItems.RADIO.get())) slot++;
        game.run("select " + slot);
        // Frequency 3 matches Bob, whose radio is in the last hotbar slot, and Cid, who holds his.
        // Both must hear Dev.
        RadioItem.setFrequency(dev.m_21205_(), 3);
        ServerPlayer bob = join("Bob", 3, false), cid = join("Cid", 3, true);

        String first = game.run("speak Dev");
        assertTrue(first.contains("Dev speaks (Simple Voice Chat), packet cancelled"), first);
        assertTrue(first.contains("[sound] no_one_here:radio_hand"), first);
        // A second frame is sent so the test can check that filter memory carries from one packet
        // to the next.
        game.run("speak Dev");

        // Both listeners get the same frames: the effect ran once per packet, its memory carried to the second frame.
        RadioAudioEffectService.FilterState state = new RadioAudioEffectService.FilterState();
        short[] once = tone(), twice = tone();
        RadioAudioEffectService.apply(once, state);
        RadioAudioEffectService.apply(twice, state);
        for (ServerPlayer listener : List.of(bob, cid)) {
            List<LocationalSoundPacket> heard = host().received(listener.m_20148_());
            // Exactly two packets, one per `speak`. A listener getting the same frame twice would
            // fail here. The name is the failure message.
            assertEquals(2, heard.size(), listener.m_36316_().getName());
            // Checks that the received audio differs from the raw tone, so the equality checks
            // below cannot pass just because no filtering happened.
            assertFalse(Arrays.equals(tone(), pcm(heard.get(0))));
            assertArrayEquals(once, pcm(heard.get(0)));
            assertArrayEquals(twice, pcm(heard.get(1)));
        }
    }

    @Test
    void listenersOnAnotherFrequencyOrWithoutARadioHearNothing() throws Exception {
        // Frequency 1 is also what a missing radio would read as.
        ServerPlayer hal = join("Hal", 1, true), ivy = join("Ivy", 1, false), eve = join("Eve", 7, false), fay = join("Fay", 0, false);
        // Hal holds his radio, so his voice packet is cancelled and relayed instead. Ivy on
        // frequency 1 hears him once even though her radio is not held. Eve on 7, Fay with no
        // radio, and Hal himself get nothing.
        assertTrue(game.run("speak Hal").contains("packet cancelled"));
        assertEquals(1, host().received(ivy.m_20148_()).size());
        assertEquals(0, host().received(eve.m_20148_()).size());
        assertEquals(0, host().received(fay.m_20148_()).size());
        assertEquals(0, host().received(hal.m_20148_()).size());
    }

    @Test
    void aRadioThatIsNotHeldDoesNotTransmit() throws Exception {
        // Gus's radio sits in slot 8, not in hand, so his voice goes out unchanged and Jan, on the
        // same frequency, receives nothing.
        join("Gus", 8, false);
        ServerPlayer jan = join("Jan", 8, false);
        String reply = game.run("speak Gus");
        assertFalse(reply.contains("packet cancelled"), reply);
        assertFalse(reply.contains("radio_hand"), reply);
        assertEquals(0, host().received(jan.m_20148_()).size());
    }

    @Test
    void transmitSoundStaysWhileSpeakingAndConnectPlaysOnceOnTheSeventhSilentTick() {
        join("Kim", 9, true);
        StringBuilder talk = new StringBuilder();
        for (int i = 0; i < 12; i++) talk.append(game.run("speak Kim")).append(game.run("tick 1"));
        assertTrue(talk.toString().contains("[sound] to Kim: no_one_here:radio_hand"), talk.toString());
        assertFalse(talk.toString().contains("to Kim: no_one_here:radio_connect"), talk.toString());
        // The loop's last `tick 1` is silent tick 1, so this covers silent ticks 2–6 with no
        // connect sound. The next single tick is the seventh, where it plays, and the following 20
        // ticks must not repeat it.
        assertFalse(game.run("tick 5").contains("to Kim: no_one_here:radio_connect"));
        assertTrue(game.run("tick 1").contains("to Kim: no_one_here:radio_connect"));
        assertFalse(game.run("tick 20").contains("to Kim: no_one_here:radio_connect"));
    }

    /** Logs NAME in; frequency 0 means no radio, else a radio on that frequency, in hand or in the last hotbar slot. */
    private static ServerPlayer join(String name, int frequency, boolean held) {
        game.run("login " + name);
        // Looks the player up by name among the server's players; `orElseThrow` fails the test if
        // the login did not produce one.
        ServerPlayer p = game.getServer().m_6846_().m_11314_().stream().filter(x -> x.m_36316_().getName().equals(name)).findFirst().orElseThrow();
        if (frequency > 0) {
            ItemStack radio = new ItemStack(ModItems.RADIO.get());
            RadioItem.setFrequency(radio, frequency);
            // The radio overwrites whatever stack was in the chosen slot.
            p.m_150109_().f_35974_.set(held ? p.m_150109_().f_35977_ : 8, radio);
        }
        return p;
    }

    /** The 20 ms tone that `speak` sends. */
    private static short[] tone() {
        short[] pcm = new short[960];
        // A 440 Hz sine of amplitude 8000 at 48 kHz; 960 samples / 48000 per second = 0.02 s.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        return pcm;
    }

    /** The stand-in Opus bytes are plain little-endian 16-bit PCM. */
    private static short[] pcm(LocationalSoundPacket packet) {
        // Two bytes per sample, so an odd trailing byte would be dropped.
        short[] pcm = new short[packet.opusEncodedData().length / 2];
        ByteBuffer.wrap(packet.opusEncodedData()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    private static StandInVoicechatHost host() throws ReflectiveOperationException {
        // Reads Session's private field named `svc` by reflection; renaming that field makes every
        // `host()` call throw `NoSuchFieldException`.
        Field svc = Session.class.getDeclaredField("svc");
        svc.setAccessible(true);
        return (StandInVoicechatHost) svc.get(game);
    }
}
