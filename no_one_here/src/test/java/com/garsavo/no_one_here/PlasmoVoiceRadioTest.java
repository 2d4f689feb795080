/*
 * Drives one shared session, started with the plasmo voice host, through the radio addon from end
 * to end: loading, which listeners get a speaker's frames, and the hand and connect sounds around
 * a broadcast. Each test logs in its own players through join and gives them a radio on a
 * frequency that no other test uses. It then speaks through the session's speak command or
 * straight through StandInPlasmoVoiceHost, and reads back what each listener heard. tone and pcm
 * turn frames into raw samples, so a heard frame can be compared with the same tone run through
 * RadioAudioEffectService.apply.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.compat.PlasmoVoiceCompat;
import com.garsavo.no_one_here.item.RadioItem;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.service.RadioAudioEffectService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
import su.plo.voice.StandInPlasmoVoiceHost;

/** Plasmo Voice loaded from the start: the radio addon. Each test uses its own players and frequency. */
class PlasmoVoiceRadioTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        // Set before Launcher.start, because the session is created only there and every test
        // needs the plasmo host to be present from that point.
        System.setProperty("standin.voice", "plasmo");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @Test
    void addonLoadsOnceAndARadioHolderIsHeardFilteredOnTheSameFrequency() {
        // System.err is swapped for a buffer only around tryLoad, so its error output can be
        // searched. The finally block restores it, so a throwing load does not leave later output
        // going into the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            PlasmoVoiceCompat.tryLoad();
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString().contains("Failed to load PlasmoVoice radio addon"), log.toString());
        // One entry in the host's lines is expected after a single tryLoad; a second load, or
        // none, would change this count.
        assertEquals(1, StandInPlasmoVoiceHost.get().lines.size());

        assertTrue(game.run("/give no_one_here:radio").contains("Gave 1 [no_one_here:radio] to Dev"));
        ServerPlayer dev = game.getPlayer();
        // Steps through slot indexes from 0 until the stack there matches ModItems.RADIO, the one
        // the /give added. If no slot matches, the index runs past the list and get throws.
        int slot = 0;
        while (!dev.m_150109_().f_35974_.get(slot).m_150930_(ModItems.RADIO.get())) slot++;
        game.run("select " + slot);
        // After select, the stack that m_21205_ returns is put on frequency 3, the same frequency
        // as Bob's radio.
        RadioItem.setFrequency(dev.m_21205_(), 3);
        ServerPlayer bob = join("Bob", 3, false);

        // Two speak commands make two activations. Each should give Bob one frame and one end
        // marker, so the list should read frame, end, frame, end: 4 entries.
        String reply = game.run("speak Dev") + game.run("speak Dev");
        assertTrue(reply.contains("Dev speaks (Plasmo Voice): HANDLED"), reply);
        // Each activation starts from fresh filter state, and a reopened codec still filters.
        short[] filtered = tone();
        // The expected samples. apply's return value is ignored and filtered is what gets
        // compared, so the test relies on apply changing the array in place, starting from a new
        // FilterState.
        RadioAudioEffectService.apply(filtered, new RadioAudioEffectService.FilterState());
        List<StandInPlasmoVoiceHost.Heard> heard = StandInPlasmoVoiceHost.get().heard(bob);
        assertEquals(4, heard.size(), heard.toString());
        // Indexes 0 and 2 are the frames. Both must differ from the raw tone, yet both must equal
        // the one filtered array, which fails if the second activation carried on from the first
        // one's filter state. Each frame's next entry is its end marker.
        for (int i : new int[] {0, 2}) {
            assertEquals("Radio 3", heard.get(i).source());
            assertFalse(Arrays.equals(tone(), pcm(heard.get(i).frame())));
            assertArrayEquals(filtered, pcm(heard.get(i).frame()));
            assertTrue(heard.get(i + 1).end());
        }
    }

    @Test
    void listenersOnAnotherFrequencyOrWithoutARadioHearNothing() {
        // Frequency 1 is also what a missing radio would read as.
        join("Hal", 1, true);
        ServerPlayer ivy = join("Ivy", 1, false), eve = join("Eve", 7, false), fay = join("Fay", 0, false);
        assertTrue(game.run("speak Hal").contains("HANDLED"));
        // Ivy is on Hal's frequency 1 with her radio only in slot 8, and still gets one frame and
        // one end. Eve on 7 and Fay with no radio get nothing.
        assertEquals(2, StandInPlasmoVoiceHost.get().heard(ivy).size());
        assertEquals(0, StandInPlasmoVoiceHost.get().heard(eve).size());
        assertEquals(0, StandInPlasmoVoiceHost.get().heard(fay).size());
    }

    @Test
    void aRadioThatIsNotHeldDoesNotTransmit() {
        join("Gus", 8, false);
        ServerPlayer jan = join("Jan", 8, false);
        String reply = game.run("speak Gus");
        // Gus's radio is in slot 8, not in hand, so the speech comes back IGNORED, no radio_hand
        // sound is played and Jan on frequency 8 hears nothing.
        assertTrue(reply.contains("Gus speaks (Plasmo Voice): IGNORED"), reply);
        assertFalse(reply.contains("radio_hand"), reply);
        assertEquals(0, StandInPlasmoVoiceHost.get().heard(jan).size());
    }

    @Test
    void transmitSoundStaysWhileSpeakingAndConnectPlaysWhenSpeechEnds() {
        ServerPlayer kim = join("Kim", 9, true);
        // 1920 bytes hold tone's 960 samples at two bytes each. Little-endian order matches what
        // pcm reads back.
        ByteBuffer frame = ByteBuffer.allocate(1920).order(ByteOrder.LITTLE_ENDIAN);
        frame.asShortBuffer().put(tone());
        StringBuilder talk = new StringBuilder();
        long sequence = 0;
        // Twelve frames with rising sequence numbers and one tick after each keep Kim speaking
        // through the loop. The hand sound must appear during it and the connect sound must not.
        for (int i = 0; i < 12; i++) {
            StandInPlasmoVoiceHost.get().speak(kim, frame.array(), sequence++, false);
            talk.append(game.run("tick 1"));
        }
        assertTrue(talk.toString().contains("[sound] to Kim: no_one_here:radio_hand"), talk.toString());
        assertFalse(talk.toString().contains("to Kim: no_one_here:radio_connect"), talk.toString());
        // stopSpeaking gets the next unused sequence number, 12 here. Within the next 20 ticks the
        // connect sound must play exactly once, counted as pieces minus one. The -1 limit keeps
        // trailing empty pieces, so "x" followed by the sound splits into 2 pieces and counts 1.
        StandInPlasmoVoiceHost.get().stopSpeaking(kim, sequence);
        String end = game.run("tick 20");
        assertEquals(1, end.split("to Kim: no_one_here:radio_connect", -1).length - 1, end);
    }
    @Test
    void aSpeakerWhoPutsTheRadioAwayStillEndsTheBroadcast() {
        ServerPlayer lee = join("Lee", 10, true), mia = join("Mia", 10, false);
        ByteBuffer frame = ByteBuffer.allocate(1920).order(ByteOrder.LITTLE_ENDIAN);
        frame.asShortBuffer().put(tone());
        assertEquals("HANDLED", StandInPlasmoVoiceHost.get().speak(lee, frame.array(), 0, false).name());
        // Moves the index that join used for the held radio on by one, with 8 wrapping to 0. The
        // radio is then out of hand before stopSpeaking, yet Mia must still get the end marker and
        // Lee the connect sound.
        lee.m_150109_().f_35977_ = (lee.m_150109_().f_35977_ + 1) % 9;
        StandInPlasmoVoiceHost.get().stopSpeaking(lee, 1);
        List<StandInPlasmoVoiceHost.Heard> heard = StandInPlasmoVoiceHost.get().heard(mia);
        assertEquals(2, heard.size(), heard.toString());
        assertTrue(heard.get(1).end());
        assertTrue(game.run("tick 1").contains("to Lee: no_one_here:radio_connect"));
    }

    /** Logs NAME in; frequency 0 means no radio, else a radio on that frequency, in hand or in the last hotbar slot. */
    private static ServerPlayer join(String name, int frequency, boolean held) {
        game.run("login " + name);
        // Finds the player who just logged in by name among the server's players; orElseThrow
        // fails the test if the login did not take.
        ServerPlayer p = game.getServer().m_6846_().m_11314_().stream().filter(x -> x.m_36316_().getName().equals(name)).findFirst().orElseThrow();
        if (frequency > 0) {
            ItemStack radio = new ItemStack(ModItems.RADIO.get());
            RadioItem.setFrequency(radio, frequency);
            // held puts the radio at the index named by m_150109_().f_35977_, otherwise at index
            // 8. Frequency 0 skips the radio, as with Fay.
            p.m_150109_().f_35974_.set(held ? p.m_150109_().f_35977_ : 8, radio);
        }
        return p;
    }

    /** The 20 ms tone that `speak` sends. */
    private static short[] tone() {
        short[] pcm = new short[960];
        // 960 samples at 48000 Hz is 20 ms (48000 * 0.02). Amplitude 8000 keeps the 440 Hz sine
        // well inside the short range of -32768 to 32767.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        return pcm;
    }

    /** The stand-in Opus bytes are plain little-endian 16-bit PCM. */
    private static short[] pcm(byte[] data) {
        // An odd byte count drops the last byte, since length / 2 rounds down.
        short[] pcm = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }
}
