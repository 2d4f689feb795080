// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ServerPlayer: a server-side player that records what is sent to it, teleports across levels and saves its dimension.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final List<Component> systemMessages = new ArrayList<>();
    public final List<Component> actionBarMessages = new ArrayList<>();
    public final List<SentSound> sounds = new ArrayList<>();
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_9236_() { return (ServerLevel) f_19853_; }

    @Override public void m_5661_(Component message, boolean actionBar) { (actionBar ? actionBarMessages : systemMessages).add(message); }
    @Override public void m_213846_(Component message) { systemMessages.add(message); }
    @Override public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(new SentSound(sound, source, volume, pitch)); }

    public BlockPos m_8961_() { return respawnPosition; }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }

    /**
     * Angle, forced and sendMessage are ignored here; the game keeps the angle and forced flag
     * and, with sendMessage, tells the player the spawn point is set.
     */
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        respawnDimension = pos == null ? Level.f_46428_ : dimension;
        respawnPosition = pos;
    }

    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        ServerLevel from = m_9236_();
        if (target == from) {
            m_7678_(x, y, z, yRot, xRot);
            return;
        }
        from.removeEntityQuietly(this);
        f_19853_ = target;
        m_7678_(x, y, z, yRot, xRot);
        target.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), target.m_46472_()));
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Dimension", f_19853_.m_46472_().m_135782_().toString());
    }

    public record SentSound(SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
