// Stand-in for Plasmo Voice's su.plo.voice.StandInPlasmoVoiceHost (its server side): addon loader, voice players, the proximity activation, source lines and what each player heard.
package su.plo.voice;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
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
 * Simulates a Plasmo Voice server in memory, unlike the real server, which sends source audio to
 * players' clients over the network. Test code joins game players, then calls speak and
 * stopSpeaking to run the handlers registered on the single proximity activation. It reads back
 * through heard what each player's broadcast sources delivered to them. Addons loaded through
 * addonsLoader get this host set into their InjectPlasmoVoice fields before onAddonInitialize
 * runs.
 */
public final class StandInPlasmoVoiceHost implements PlasmoVoiceServer {
    public static final String PROXIMITY = "proximity";
    private static StandInPlasmoVoiceHost current;

    public static synchronized StandInPlasmoVoiceHost get() {
        if (current == null) {
            current = new StandInPlasmoVoiceHost();
        }
        return current;
    }

    public record Heard(String source, byte[] frame, long sequenceNumber, boolean end) {
    }

    private static final class AddonManager {
        private final Set<String> initializedAddons = new LinkedHashSet<>();
        private final List<AddonInitializer> addons = new ArrayList<>();
    }

    public static final class AddonsLoader {
        private final AddonManager addonManager = new AddonManager();
        private final PlasmoVoiceServer server;

        private AddonsLoader(PlasmoVoiceServer server) {
            this.server = server;
        }

        public void load(Object addon) {
            Addon meta = addon.getClass().getAnnotation(Addon.class);
            if (meta == null || !addonManager.initializedAddons.add(meta.id())) {
                throw new IllegalArgumentException("not a new addon: " + addon.getClass().getName());
            }
            try {
                for (Class<?> type = addon.getClass(); type != null; type = type.getSuperclass()) {
                    for (Field field : type.getDeclaredFields()) {
                        if (field.isAnnotationPresent(InjectPlasmoVoice.class) && field.getType().isInstance(server)) {
                            field.setAccessible(true);
                            field.set(addon, server);
                        }
                    }
                }
            } catch (IllegalAccessException exception) {
                addonManager.initializedAddons.remove(meta.id());
                throw new IllegalStateException(exception);
            }
            if (addon instanceof AddonInitializer initializer) {
                addonManager.addons.add(initializer);
                initializer.onAddonInitialize();
            }
        }
    }

    private static final class Player implements VoiceServerPlayer {
        private final Object instance;
        private final boolean voiceChat;
        private final boolean voiceDisabled;
        private final List<Heard> heard = new ArrayList<>();

        private Player(Object instance, boolean voiceChat, boolean voiceDisabled) {
            this.instance = instance;
            this.voiceChat = voiceChat;
            this.voiceDisabled = voiceDisabled;
        }

        public Instance getInstance() {
            return () -> instance;
        }

        public boolean hasVoiceChat() {
            return voiceChat;
        }

        public boolean isVoiceDisabled() {
            return voiceDisabled;
        }
    }

    private static final class Activation implements ServerActivation {
        private final List<Consumer<VoicePlayer>> starts = new ArrayList<>();
        private final List<BiFunction<VoicePlayer, PlayerAudioPacket, Result>> frames = new ArrayList<>();
        private final List<BiFunction<VoicePlayer, PlayerAudioEndPacket, Result>> ends = new ArrayList<>();

        public void onPlayerActivationStart(Consumer<VoicePlayer> handler) {
            starts.add(handler);
        }

        public void onPlayerActivation(BiFunction<VoicePlayer, PlayerAudioPacket, Result> handler) {
            frames.add(handler);
        }

        public void onPlayerActivationEnd(BiFunction<VoicePlayer, PlayerAudioEndPacket, Result> handler) {
            ends.add(handler);
        }

        private static <P> Result fire(List<BiFunction<VoicePlayer, P, Result>> handlers, VoicePlayer player, P packet) {
            for (BiFunction<VoicePlayer, P, Result> handler : List.copyOf(handlers)) {
                if (handler.apply(player, packet) == Result.HANDLED) {
                    return Result.HANDLED;
                }
            }
            return Result.IGNORED;
        }
    }

    public record Line(Object addon, String id, String name, String icon, int weight, boolean withPlayers, double defaultVolume,
                       List<ServerBroadcastSource> sources) implements ServerSourceLine {
        public ServerBroadcastSource createBroadcastSource(boolean stereo) {
            Source source = new Source(this, stereo);
            sources.add(source);
            return source;
        }
    }

    private static final class Source implements ServerBroadcastSource {
        private final Line line;
        private boolean stereo;
        private boolean iconVisible = true;
        private VoicePlayer sender;
        private String name;
        private List<VoicePlayer> players = List.of();

        private Source(Line line, boolean stereo) {
            this.line = line;
            this.stereo = stereo;
        }

        public void setSender(VoicePlayer sender) {
            this.sender = sender;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setIconVisible(boolean visible) {
            iconVisible = visible;
        }

        public void setStereo(boolean stereo) {
            this.stereo = stereo;
        }

        public void setPlayers(Collection<VoicePlayer> players) {
            this.players = List.copyOf(players);
        }

        public void sendAudioFrame(byte[] frame, long sequenceNumber, PlayerActivationInfo info) {
            deliver(frame, sequenceNumber, false);
        }

        public void sendAudioEnd(long sequenceNumber) {
            deliver(null, sequenceNumber, true);
        }

        private void deliver(byte[] frame, long sequenceNumber, boolean end) {
            if (!line.sources.contains(this)) {
                return;
            }
            for (VoicePlayer player : players) {
                if (player instanceof Player listener && player != sender) {
                    listener.heard.add(new Heard(name, frame, sequenceNumber, end));
                }
            }
        }

        public void remove() {
            line.sources.remove(this);
        }
    }

    /**
     * Not an Opus codec, unlike the ones Plasmo Voice creates: decode only reinterprets the bytes
     * as little-endian 16-bit samples and encode does the reverse, so a frame is never compressed.
     * Lengths must be a whole number of 2-byte mono or 4-byte stereo samples, and both methods
     * throw until open is called.
     */
    private static final class Codec implements AudioDecoder, AudioEncoder {
        private final int frameBytes;
        private boolean open;

        private Codec(boolean stereo) {
            frameBytes = stereo ? 4 : 2;
        }

        public void open() {
            open = true;
        }

        public short[] decode(byte[] data) throws CodecException {
            if (!open || data.length % frameBytes != 0) {
                throw new CodecException(open ? "frame length " + data.length : "codec not open");
            }
            short[] pcm = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            return pcm;
        }

        public byte[] encode(short[] pcm) throws CodecException {
            if (!open || pcm.length * 2 % frameBytes != 0) {
                throw new CodecException(open ? "sample count " + pcm.length : "codec not open");
            }
            ByteBuffer out = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            out.asShortBuffer().put(pcm);
            return out.array();
        }

        public void close() {
            open = false;
        }
    }

    public final AddonsLoader addonsLoader = new AddonsLoader(this);
    public final Map<String, Line> lines = new LinkedHashMap<>();
    private final Map<String, Activation> activations = new HashMap<>(Map.of(PROXIMITY, new Activation()));
    private final Map<Object, Player> players = new HashMap<>();
    private final Set<Player> speaking = new HashSet<>();

    public VoiceServerPlayer join(Object gamePlayer, boolean hasVoiceChat, boolean voiceDisabled) {
        Player player = new Player(gamePlayer, hasVoiceChat, voiceDisabled);
        players.put(gamePlayer, player);
        return player;
    }

    public ServerActivation.Result speak(Object gamePlayer, byte[] frame, long sequenceNumber, boolean stereo) {
        Player player = players.get(gamePlayer);
        Activation activation = activations.get(PROXIMITY);
        if (speaking.add(player)) {
            List.copyOf(activation.starts).forEach(handler -> handler.accept(player));
        }
        return Activation.fire(activation.frames, player, new PlayerAudioPacket(sequenceNumber, frame, stereo));
    }

    public ServerActivation.Result stopSpeaking(Object gamePlayer, long sequenceNumber) {
        Player player = players.get(gamePlayer);
        speaking.remove(player);
        return Activation.fire(activations.get(PROXIMITY).ends, player, new PlayerAudioEndPacket(sequenceNumber));
    }

    public List<Heard> heard(Object gamePlayer) {
        Player player = players.get(gamePlayer);
        return player == null ? List.of() : player.heard;
    }

    public SourceLineManager getSourceLineManager() {
        return (addon, id, name, icon, weight) -> new LineBuilder() {
            private boolean withPlayers;
            private double volume = 1.0D;

            public LineBuilder withPlayers(boolean withPlayers) {
                this.withPlayers = withPlayers;
                return this;
            }

            public LineBuilder setDefaultVolume(double volume) {
                this.volume = volume;
                return this;
            }

            public ServerSourceLine build() {
                Line line = new Line(addon, id, name, icon, weight, withPlayers, volume, new ArrayList<>());
                lines.put(id, line);
                return line;
            }
        };
    }

    public ActivationManager getActivationManager() {
        return name -> Optional.ofNullable(activations.get(name));
    }

    public PlayerManager getPlayerManager() {
        return players::get;
    }

    public AudioDecoder createOpusDecoder(boolean stereo) {
        return new Codec(stereo);
    }

    public AudioEncoder createOpusEncoder(boolean stereo) {
        return new Codec(stereo);
    }
}
