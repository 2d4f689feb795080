// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.StandInVoicechatHost (its server side): loaded plugins, event handlers by priority, connections per player UUID, packets each connection received.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public final class StandInVoicechatHost implements VoicechatServerApi, EventRegistration {
    private record Handler(Class<?> type, Consumer<Object> action, int priority) {
    }

    private static final class Connection implements VoicechatConnection {
        private final Object player;
        private final boolean installed;
        private final boolean connected;
        private final List<LocationalSoundPacket> received = new ArrayList<>();

        private Connection(Object player, boolean installed, boolean connected) {
            this.player = player;
            this.installed = installed;
            this.connected = connected;
        }

        public ServerPlayer getPlayer() {
            return () -> player;
        }

        public boolean isConnected() {
            return connected;
        }

        public boolean isInstalled() {
            return installed;
        }
    }

    public final List<VoicechatPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<UUID, Connection> connections = new HashMap<>();

    /**
     * Plugins come from the given class names, and only registerEvents is called on each, while
     * Simple Voice Chat's plugin manager also calls initialize with its API.
     */
    public List<VoicechatPlugin> loadPlugins(ClassLoader loader, Collection<String> classNames) throws ReflectiveOperationException {
        List<VoicechatPlugin> loaded = new ArrayList<>();
        for (String name : classNames) {
            Class<?> type;
            try {
                type = Class.forName(name, false, loader);
                if (!type.isAnnotationPresent(ForgeVoicechatPlugin.class) || !VoicechatPlugin.class.isAssignableFrom(type)) {
                    continue;
                }
            } catch (ClassNotFoundException | LinkageError skipped) {
                continue;
            }
            VoicechatPlugin plugin = (VoicechatPlugin) type.getDeclaredConstructor().newInstance();
            plugin.registerEvents(this);
            loaded.add(plugin);
        }
        plugins.addAll(loaded);
        return loaded;
    }

    public <T> void registerEvent(Class<T> type, Consumer<T> handler, int priority) {
        handlers.add(new Handler(type, event -> handler.accept(type.cast(event)), priority));
        handlers.sort(Comparator.comparingInt(Handler::priority).reversed());
    }

    public VoicechatConnection connect(UUID id, Object player, boolean installed, boolean connected) {
        Connection connection = new Connection(player, installed, connected);
        connections.put(id, connection);
        return connection;
    }

    /**
     * Nothing is relayed after the event, and the result only reports whether a handler cancelled
     * it.
     */
    public boolean speak(UUID sender, byte[] opusData) {
        MicrophonePacketEvent event = new MicrophonePacketEvent(this, connections.get(sender), new MicrophonePacket(opusData));
        post(event);
        return event.isCancelled();
    }

    public void disconnect(UUID id) {
        if (connections.remove(id) != null) {
            post(new PlayerDisconnectedEvent(id));
        }
    }

    private void post(Object event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.type().isInstance(event)) {
                handler.action().accept(event);
            }
        }
    }

    public List<LocationalSoundPacket> received(UUID id) {
        Connection connection = connections.get(id);
        return connection == null ? List.of() : connection.received;
    }

    public VoicechatConnection getConnectionOf(UUID player) {
        return connections.get(player);
    }

    public Position createPosition(double x, double y, double z) {
        return new Position(x, y, z);
    }

    /**
     * No Opus coding happens here: bytes are read as little-endian 16-bit samples, so 4 bytes give
     * 2 samples.
     */
    public OpusDecoder createDecoder() {
        return data -> {
            short[] pcm = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            return pcm;
        };
    }

    public OpusEncoder createEncoder() {
        return pcm -> {
            ByteBuffer out = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            out.asShortBuffer().put(pcm);
            return out.array();
        };
    }

    /**
     * Nothing is sent to a client; the packet is only stored for received().
     */
    public void sendLocationalSoundPacketTo(VoicechatConnection connection, LocationalSoundPacket packet) {
        if (connection instanceof Connection target && target.connected) {
            target.received.add(packet);
        }
    }
}
