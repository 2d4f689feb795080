// Stand-in for Forge 43's net.minecraftforge.network.simple.SimpleChannel: encodes to a real buffer, decodes and handles in-process (what is sent to a paused server waits), logs deliveries of every channel in one list.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    public static Supplier<ServerPlayer> localPlayer = () -> null;
    // While the singleplayer game is paused its server handles nothing sent to it; it does once it runs again.
    public static BooleanSupplier serverPaused = () -> false;
    private static final List<Runnable> held = new ArrayList<>();

    private record Msg<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Msg<?>> byType = new HashMap<>();
    private final Map<Integer, Msg<?>> byIndex = new HashMap<>();
    public static final List<String> log = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255 || byIndex.containsKey(index) || byType.containsKey(type))
            throw new IllegalArgumentException("Bad or duplicate message " + index + " " + type.getName() + " on " + name);
        Msg<M> m = new Msg<>(index, type, encoder, decoder, handler, direction);
        byIndex.put(index, m);
        byType.put(type, m);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer client = localPlayer.get();
        // Only a target equal to the local player gets its message decoded and handled; every
        // other player gets just a log line, unlike Forge, which sends the packet to each target's
        // connection.
        for (ServerPlayer p : target.players())
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, p == client, p);
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = localPlayer.get();
        if (serverPaused.getAsBoolean()) held.add(() -> deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, true, sender));
        else deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, true, sender);
    }

    public static void handleHeld() {
        List<Runnable> now = List.copyOf(held);
        held.clear();
        now.forEach(Runnable::run);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection dir, ServerPlayer sender, boolean handle, ServerPlayer peer) {
        Msg<M> m = (Msg<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (m.direction.isPresent() && m.direction.get() != dir)
            throw new IllegalStateException(message.getClass().getSimpleName() + " sent " + dir + " but registered " + m.direction.get());
        // Encoding and decoding run back to back on one buffer within this call; Forge decodes on
        // the receiving side after the bytes cross the connection.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.index);
        m.encoder.accept(message, buf);
        int size = buf.readableBytes();
        Msg<M> r = (Msg<M>) byIndex.get((int) buf.readUnsignedByte());
        M decoded = r.decoder.apply(buf);
        if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " unread bytes after decoding " + r.type.getSimpleName());
        synchronized (log) {
            log.add(name + " " + dir + " " + r.type.getSimpleName() + " " + size + "B " + (dir == NetworkDirection.PLAY_TO_SERVER ? "from " : "to ")
                    + (peer == null ? "nobody" : peer.m_7755_().getString()) + (handle ? "" : " (no local client, not handled)"));
        }
        if (!handle) return;
        NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
        r.handler.accept(decoded, () -> ctx);
        if (!ctx.getPacketHandled()) synchronized (log) { log.add(name + " " + r.type.getSimpleName() + " handler did not mark the packet handled"); }
    }
}
