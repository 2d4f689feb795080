/*
 * Relays Simple Voice Chat microphone packets over the radio. A packet from a player holding a
 * radio is cancelled and sent instead as a locational sound to each other player who has a radio
 * on the same frequency, a positive shared signal and a connected voice chat with the mod
 * installed. Each sound is placed at that listener's coordinates, with the y value raised by
 * m_20192_. Audio is decoded, filtered by RadioAudioEffectService and re-encoded with per-sender
 * codec state held in a concurrent map, which is dropped when the player disconnects.
 */
package com.garsavo.no_one_here.compat;

import com.garsavo.no_one_here.item.RadioItem;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.service.RadioAudioEffectService;
import com.garsavo.no_one_here.service.RadioSignalService;
import com.garsavo.no_one_here.service.RadioVoiceSoundService;
import com.garsavo.no_one_here.util.DebugLogger;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

@ForgeVoicechatPlugin
public class SimpleVoiceChatRadioPlugin implements VoicechatPlugin {
    private final AtomicLong debugCounter = new AtomicLong();
    /**
     * Created on a sender's first delivered packet and removed only on disconnect, so the state
     * persists across separate transmissions.
     */
    private final Map<UUID, CodecState> codecStates = new ConcurrentHashMap<>();

    @Override
    public String getPluginId() {
        return "no_one_here_radio";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket, 100);
        registration.registerEvent(PlayerDisconnectedEvent.class, this::onPlayerDisconnected);
        DebugLogger.info("Simple Voice Chat radio bridge registered");
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        VoicechatConnection senderConnection = event.getSenderConnection();
        // Packets without a connection or player are left untouched and not cancelled.
        if (senderConnection == null || senderConnection.getPlayer() == null) {
            return;
        }

        if (!(senderConnection.getPlayer().getPlayer() instanceof ServerPlayer sender)) {
            return;
        }

        ItemStack senderRadio = findHeldRadio(sender);
        // Without a held radio the packet goes through normally.
        if (senderRadio.m_41619_()) {
            return;
        }

        // The event stays cancelled even when the signal check below fails.
        RadioVoiceSoundService.markSimpleVoicePacket(sender);
        event.cancel();

        int senderSignal = getRadioSignal(sender);
        if (senderSignal <= 0) {
            return;
        }

        int frequency = RadioItem.getFrequency(senderRadio);
        int delivered = 0;
        // Stays null until the first qualifying listener, so the codec is never touched when
        // nobody receives the packet.
        byte[] radioAudio = null;
        for (ServerPlayer target : sender.f_8924_.m_6846_().m_11314_()) {
            if (target == sender) {
                continue;
            }

            ItemStack targetRadio = findRadio(target);
            if (targetRadio.m_41619_() || RadioItem.getFrequency(targetRadio) != frequency) {
                continue;
            }

            // The weaker of the two signals decides whether this target hears anything.
            int signal = Math.min(senderSignal, getRadioSignal(target));
            if (signal <= 0) {
                continue;
            }

            VoicechatConnection targetConnection = event.getVoicechat().getConnectionOf(target.m_20148_());
            if (targetConnection == null || !targetConnection.isConnected() || !targetConnection.isInstalled()) {
                continue;
            }

            // The effect runs once per packet, on the first delivered listener, so the sender's
            // codec and filter state advance one frame at a time.
            if (radioAudio == null) {
                radioAudio = applyRadioEffect(sender, event);
            }
            // Copies the original packet's fields into a locational packet at the listener, then
            // replaces only its Opus data with the filtered audio.
            LocationalSoundPacket original = event.getPacket().toLocationalSoundPacket(
                event.getVoicechat().createPosition(target.m_20185_(), target.m_20186_() + target.m_20192_(), target.m_20189_())
            );
            LocationalSoundPacket packet = original.locationalSoundPacketBuilder()
                .opusEncodedData(radioAudio)
                .build();
            event.getVoicechat().sendLocationalSoundPacketTo(targetConnection, packet);
            delivered++;
        }

        // A count of 0 is always logged, as are the first packet and every 100th packet.
        logDelivery(sender, frequency, delivered);
    }

    /**
     * Frees the sender's codecs; does nothing for players who never delivered radio audio.
     */
    private void onPlayerDisconnected(PlayerDisconnectedEvent event) {
        CodecState state = codecStates.remove(event.getPlayerUuid());
        if (state != null) {
            state.decoder.close();
            state.encoder.close();
        }
    }

    /**
     * Codecs are created once per sender and never rebuilt. Any Exception from decoding, filtering
     * or encoding makes the method return the original Opus data unchanged.
     */
    private byte[] applyRadioEffect(ServerPlayer sender, MicrophonePacketEvent event) {
        CodecState state = codecStates.computeIfAbsent(
            sender.m_20148_(),
            uuid -> new CodecState(event.getVoicechat().createDecoder(), event.getVoicechat().createEncoder())
        );

        try {
            short[] decoded = state.decoder.decode(event.getPacket().getOpusEncodedData());
            RadioAudioEffectService.apply(decoded, state.filter);
            return state.encoder.encode(decoded);
        } catch (Exception exception) {
            DebugLogger.debug("SimpleVoice radio effect failed for {}", sender.m_36316_().getName());
            return event.getPacket().getOpusEncodedData();
        }
    }

    private void logDelivery(ServerPlayer sender, int frequency, int delivered) {
        long count = debugCounter.incrementAndGet();
        if (count == 1 || count % 100L == 0L || delivered == 0) {
            DebugLogger.debug("SimpleVoice radio packet from {} on frequency {} delivered to {} listener(s)", sender.m_36316_().getName(), frequency, delivered);
        }
    }

    private ItemStack findHeldRadio(ServerPlayer player) {
        ItemStack mainHand = player.m_21205_();
        if (mainHand.m_150930_(ModItems.RADIO.get())) {
            return mainHand;
        }

        ItemStack offhand = player.m_21206_();
        return offhand.m_150930_(ModItems.RADIO.get()) ? offhand : ItemStack.f_41583_;
    }

    /**
     * Same search order as in the PlasmoVoice addon: f_35974_ first, then f_35976_, and the first
     * radio found wins.
     */
    private ItemStack findRadio(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.RADIO.get())) {
                return stack;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(ModItems.RADIO.get())) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    private int getRadioSignal(ServerPlayer player) {
        return RadioSignalService.getSignal(player);
    }

    /**
     * There is no stereo flag here, so one codec pair serves the sender for the whole session.
     */
    private record CodecState(
        OpusDecoder decoder,
        OpusEncoder encoder,
        RadioAudioEffectService.FilterState filter
    ) {
        /**
         * Gives every new state an empty filter history.
         */
        private CodecState(OpusDecoder decoder, OpusEncoder encoder) {
            this(decoder, encoder, new RadioAudioEffectService.FilterState());
        }
    }
}
