/*
 * Relays PlasmoVoice proximity voice over the radio. A speaker holding a radio has each audio
 * frame re-sent to other players whose inventory radio is tuned to the same frequency, provided
 * both sides have a positive signal. onAddonInitialize creates a "Radio" source line and hooks the
 * start, frame and end callbacks onto the proximity activation. Each frame is decoded, filtered by
 * RadioAudioEffectService, re-encoded and sent through a per-sender broadcast source that is
 * limited to the collected listeners. The sources and codecStates maps, keyed by sender UUID, are
 * filled lazily on frames and emptied on activation end or addon shutdown.
 */
package com.garsavo.no_one_here.compat;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.item.RadioItem;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.service.RadioAudioEffectService;
import com.garsavo.no_one_here.service.RadioSignalService;
import com.garsavo.no_one_here.service.RadioVoiceSoundService;
import com.garsavo.no_one_here.util.DebugLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.audio.codec.AudioDecoder;
import su.plo.voice.api.audio.codec.AudioEncoder;
import su.plo.voice.api.audio.codec.CodecException;
import su.plo.voice.api.server.PlasmoVoiceServer;
import su.plo.voice.api.server.audio.capture.PlayerActivationInfo;
import su.plo.voice.api.server.audio.capture.ServerActivation;
import su.plo.voice.api.server.audio.line.ServerSourceLine;
import su.plo.voice.api.server.audio.source.ServerBroadcastSource;
import su.plo.voice.api.server.player.VoicePlayer;
import su.plo.voice.api.server.player.VoiceServerPlayer;
import su.plo.voice.proto.packets.tcp.serverbound.PlayerAudioEndPacket;
import su.plo.voice.proto.packets.udp.serverbound.PlayerAudioPacket;

/**
 * PlasmoVoiceCompat looks for this id in the addon manager's initialized set.
 */
@Addon(
    id = "no_one_here_radio",
    name = "No One Here Radio",
    version = "1.0.0",
    authors = "example_author"
)
public class PlasmoVoiceRadioAddon implements AddonInitializer {
    /**
     * Name of the activation whose callbacks are hooked. If it is absent, no radio relaying
     * happens.
     */
    private static final String PROXIMITY_ACTIVATION = "proximity";
    private static final String RADIO_LINE = "no_one_here_radio";

    /**
     * onAddonInitialize dereferences this injected server directly, so it must already be set when
     * that method runs.
     */
    @InjectPlasmoVoice
    private PlasmoVoiceServer voiceServer;

    /**
     * Assigned before the activation callbacks are attached, so every frame handler sees a built
     * line.
     */
    private ServerSourceLine sourceLine;
    /**
     * One broadcast source per speaking sender. It is created on the first frame that has
     * listeners and removed on activation end or shutdown.
     */
    private final Map<UUID, ServerBroadcastSource> sources = new HashMap<>();
    /**
     * Per-sender Opus codecs and filter state, kept across frames so the filter runs continuously
     * within one transmission.
     */
    private final Map<UUID, CodecState> codecStates = new HashMap<>();
    /**
     * Counts every logDelivery call so that logging can be throttled.
     */
    private final AtomicLong debugCounter = new AtomicLong();

    @Override
    public void onAddonInitialize() {
        No_one_here.LOGGER.info("Initializing PlasmoVoice radio addon");

        sourceLine = (ServerSourceLine) voiceServer.getSourceLineManager()
            .createBuilder(
                this,
                RADIO_LINE,
                "Radio",
                "plasmovoice:textures/icons/speaker.png",
                10
            )
            .withPlayers(true)
            .setDefaultVolume(1.0D)
            .build();

        voiceServer.getActivationManager().getActivationByName(PROXIMITY_ACTIVATION).ifPresentOrElse(
            this::attachRadioActivation,
            () -> No_one_here.LOGGER.warn("PlasmoVoice proximity activation not found; radio voice bridge disabled")
        );
    }

    @Override
    public void onAddonShutdown() {
        // Removes every source and closes every codec pair, then clears both maps.
        for (ServerBroadcastSource source : sources.values()) {
            source.remove();
        }
        sources.clear();
        for (CodecState state : codecStates.values()) {
            closeCodecState(state);
        }
        codecStates.clear();
    }

    private void attachRadioActivation(ServerActivation activation) {
        activation.onPlayerActivationStart(this::onPlayerActivationStart);
        activation.onPlayerActivation(this::onPlayerActivation);
        activation.onPlayerActivationEnd(this::onPlayerActivationEnd);
        No_one_here.LOGGER.info("Attached PlasmoVoice radio bridge to proximity activation");
    }

    /**
     * Only starts the transmit sound; no audio is routed at activation start.
     */
    private void onPlayerActivationStart(VoicePlayer voicePlayer) {
        ServerPlayer sender = minecraftPlayer(voicePlayer);
        // Players who are not ServerPlayers, and players without a radio in either hand, are
        // skipped.
        if (sender == null || findHeldRadio(sender).m_41619_()) {
            return;
        }
        RadioVoiceSoundService.startTransmitting(sender);
    }

    private ServerActivation.Result onPlayerActivation(VoicePlayer voicePlayer, PlayerAudioPacket packet) {
        ServerPlayer sender = minecraftPlayer(voicePlayer);
        if (sender == null) {
            return ServerActivation.Result.IGNORED;
        }

        ItemStack senderRadio = findHeldRadio(sender);
        // A speaker without a held radio gets IGNORED, and no source or codec state is created for
        // them.
        if (senderRadio.m_41619_()) {
            return ServerActivation.Result.IGNORED;
        }
        // Each frame refreshes the transmitter, so the release timeout only ends real silence.
        RadioVoiceSoundService.startTransmitting(sender);

        // A signal of zero or less still returns HANDLED, but nothing is sent; the transmitter was
        // already refreshed above.
        int senderSignal = getRadioSignal(sender);
        if (senderSignal <= 0) {
            return ServerActivation.Result.HANDLED;
        }

        int frequency = RadioItem.getFrequency(senderRadio);
        Collection<VoicePlayer> listeners = collectListeners(sender, frequency, senderSignal);
        if (listeners.isEmpty()) {
            logDelivery(sender, frequency, 0);
            return ServerActivation.Result.HANDLED;
        }

        // computeIfAbsent builds the source once per sender. The setters below still run on every
        // frame because the stereo flag, frequency and listener set can change while the source is
        // reused; for example, retuning from 5 to 7 renames it to "Radio 7".
        ServerBroadcastSource source = sources.computeIfAbsent(sender.m_20148_(), uuid -> {
            ServerBroadcastSource created = sourceLine.createBroadcastSource(packet.isStereo());
            created.setSender(voicePlayer);
            created.setName("Radio " + frequency);
            created.setIconVisible(false);
            return created;
        });
        source.setSender(voicePlayer);
        source.setStereo(packet.isStereo());
        source.setName("Radio " + frequency);
        source.setPlayers(listeners);

        byte[] radioAudio = applyRadioEffect(sender, packet);
        // The incoming packet's own sequence number is kept on the relayed frame.
        source.sendAudioFrame(radioAudio, packet.getSequenceNumber(), new PlayerActivationInfo(voicePlayer, packet));
        logDelivery(sender, frequency, listeners.size());
        return ServerActivation.Result.HANDLED;
    }

    /**
     * Reuses the sender's codec state, decodes the frame, applies the radio filter in place and
     * re-encodes it. On a CodecException it returns the original bytes, so the frame is still
     * delivered unfiltered.
     */
    private byte[] applyRadioEffect(ServerPlayer sender, PlayerAudioPacket packet) {
        CodecState state = codecStates.get(sender.m_20148_());
        // A mono-to-stereo switch, or the reverse, closes the old codecs and starts a fresh filter
        // history.
        if (state == null || state.stereo != packet.isStereo()) {
            closeCodecState(state);
            state = createCodecState(packet.isStereo());
            codecStates.put(sender.m_20148_(), state);
        }

        try {
            short[] decoded = state.decoder.decode(packet.getData());
            RadioAudioEffectService.apply(decoded, state.filter);
            return state.encoder.encode(decoded);
        } catch (CodecException exception) {
            DebugLogger.debug("PlasmoVoice radio effect failed for {}", sender.m_36316_().getName());
            return packet.getData();
        }
    }

    /**
     * Each state gets a new FilterState, so filter history never carries over from an earlier
     * transmission or channel layout.
     */
    private CodecState createCodecState(boolean stereo) {
        AudioDecoder decoder = voiceServer.createOpusDecoder(stereo);
        AudioEncoder encoder = voiceServer.createOpusEncoder(stereo);
        try {
            decoder.open();
            encoder.open();
        } catch (CodecException exception) {
            DebugLogger.debug("Failed to open PlasmoVoice radio codec");
        }
        return new CodecState(decoder, encoder, new RadioAudioEffectService.FilterState(), stereo);
    }

    private void logDelivery(ServerPlayer sender, int frequency, int delivered) {
        long count = debugCounter.incrementAndGet();
        // Logs the first packet, every 100th packet and any packet that reached nobody; for
        // example, counts 1, 100 and 200 always log.
        if (count == 1 || count % 100L == 0L || delivered == 0) {
            DebugLogger.debug("PlasmoVoice radio packet from {} on frequency {} delivered to {} listener(s)", sender.m_36316_().getName(), frequency, delivered);
        }
    }

    /**
     * Cleanup always runs; the packet is IGNORED unless the sender still holds a radio.
     */
    private ServerActivation.Result onPlayerActivationEnd(VoicePlayer voicePlayer, PlayerAudioEndPacket packet) {
        ServerPlayer sender = minecraftPlayer(voicePlayer);
        if (sender == null) {
            return ServerActivation.Result.IGNORED;
        }
        // Read before cleanup because the result only decides the return value.
        boolean holdsRadio = !findHeldRadio(sender).m_41619_();

        ServerBroadcastSource source = sources.remove(sender.m_20148_());
        if (source != null) {
            // The audio end is signalled on the source before it is discarded.
            source.sendAudioEnd(packet.getSequenceNumber());
            source.remove();
        }
        closeCodecState(codecStates.remove(sender.m_20148_()));
        RadioVoiceSoundService.stopTransmitting(sender);
        return holdsRadio ? ServerActivation.Result.HANDLED : ServerActivation.Result.IGNORED;
    }

    /**
     * Accepts null, so callers can pass the result of a map remove or get straight in.
     */
    private void closeCodecState(CodecState state) {
        if (state == null) {
            return;
        }
        state.decoder.close();
        state.encoder.close();
    }

    /**
     * Checks each ServerPlayer in the list reached through sender.f_8924_, skipping the sender.
     */
    private Collection<VoicePlayer> collectListeners(ServerPlayer sender, int frequency, int senderSignal) {
        Collection<VoicePlayer> listeners = new ArrayList<>();
        for (ServerPlayer target : sender.f_8924_.m_6846_().m_11314_()) {
            if (target == sender) {
                continue;
            }

            // A listener's radio may be anywhere findRadio searches, not only in hand as for the
            // sender.
            ItemStack targetRadio = findRadio(target);
            if (targetRadio.m_41619_() || RadioItem.getFrequency(targetRadio) != frequency) {
                continue;
            }

            // The weaker end decides; for example, a sender signal of 3 and a target signal of 0
            // gives 0, and the target is skipped.
            int signal = Math.min(senderSignal, getRadioSignal(target));
            if (signal <= 0) {
                continue;
            }

            VoiceServerPlayer voiceTarget = (VoiceServerPlayer) voiceServer.getPlayerManager().getPlayerByInstance(target);
            // Targets without voice chat, or with voice disabled, get no audio.
            if (voiceTarget == null || !voiceTarget.hasVoiceChat() || voiceTarget.isVoiceDisabled()) {
                continue;
            }

            listeners.add(voiceTarget);
        }
        return listeners;
    }

    /**
     * Returns null for any VoicePlayer that is not a VoiceServerPlayer wrapping a ServerPlayer;
     * every caller treats null as nothing to do.
     */
    private ServerPlayer minecraftPlayer(VoicePlayer voicePlayer) {
        if (voicePlayer instanceof VoiceServerPlayer serverPlayer) {
            Object player = serverPlayer.getInstance().getInstance();
            return player instanceof ServerPlayer minecraftPlayer ? minecraftPlayer : null;
        }
        return null;
    }

    /**
     * Checks the main hand first, so when both hands hold radios the main-hand radio's frequency
     * is used.
     */
    private ItemStack findHeldRadio(ServerPlayer player) {
        ItemStack mainHand = player.m_21205_();
        if (mainHand.m_150930_(ModItems.RADIO.get())) {
            return mainHand;
        }

        ItemStack offhand = player.m_21206_();
        return offhand.m_150930_(ModItems.RADIO.get()) ? offhand : ItemStack.f_41583_;
    }

    /**
     * Returns the first radio found in f_35974_, then in f_35976_. That radio alone sets the
     * listener's frequency, even if other radios are tuned elsewhere.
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
     * The stereo flag is stored so applyRadioEffect can spot a channel change and rebuild the
     * codecs.
     */
    private record CodecState(
        AudioDecoder decoder,
        AudioEncoder encoder,
        RadioAudioEffectService.FilterState filter,
        boolean stereo
    ) {
    }
}
