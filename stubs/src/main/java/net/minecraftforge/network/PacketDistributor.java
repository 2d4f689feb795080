// Stand-in for Forge 43's net.minecraftforge.network.PacketDistributor: packet targets (server to client).
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(players.apply(input.get())); }

    /**
     * Holds only the chosen players; Forge's PacketTarget also carries the function that sends the
     * packet.
     */
    public record PacketTarget(List<ServerPlayer> players) {}
}
