// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ServerLevel: a server-side Level with its server, seed, spawn, saved data, templates, ticking, player-driven chunk loading and sounds sent to the players in range.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    public boolean f_8564_;
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureTemplateManager templates = new StructureTemplateManager();
    private final StructureManager structures = new StructureManager();
    private final Set<Long> forced = new HashSet<>();
    private BlockPos spawn;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, long seed) {
        super(dimension, type, false);
        this.server = server;
        this.seed = seed;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerLevel m_6018_() { return this; }
    @Override public long m_7328_() { return seed; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public StructureTemplateManager m_215082_() { return templates; }
    public StructureManager m_215010_() { return structures; }
    public BlockPos m_215011_(TagKey<Structure> structures, BlockPos from, int radius, boolean skipKnown) { return null; }

    public BlockPos m_220360_() { return spawn != null ? spawn : new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0); }
    public void m_8733_(BlockPos pos, float angle) { spawn = pos.m_7949_(); }
    public void m_8615_(long time) { dayTime = time; }

    public boolean m_8602_(int chunkX, int chunkZ, boolean force) {
        boolean changed = force ? forced.add(ChunkPos.m_45589_(chunkX, chunkZ)) : forced.remove(ChunkPos.m_45589_(chunkX, chunkZ));
        if (force) m_6325_(chunkX, chunkZ);
        return changed;
    }

    public void m_47205_(Entity entity) { m_7967_(entity); }

    @Override public List<ServerPlayer> m_6907_() { return live(ServerPlayer.class, p -> true); }
    public Entity m_8791_(UUID id) {
        List<Entity> found = live(Entity.class, e -> e.m_20148_().equals(id));
        return found.isEmpty() ? null : found.get(0);
    }
    public Iterable<Entity> m_8583_() { return live(Entity.class, e -> true); }

    @Override public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0D * Math.max(1.0F, volume);
        for (ServerPlayer p : m_6907_())
            if (p != except && p.m_20275_(x, y, z) < range * range) p.sounds.add(new ServerPlayer.SentSound(sound, source, volume, pitch));
    }
    @Override public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }
    @Override public void m_6269_(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, at.m_20185_(), at.m_20186_(), at.m_20189_(), sound, source, volume, pitch);
    }

    @Override public void m_46796_(int event, BlockPos pos, int data) {
        for (ServerPlayer p : m_6907_())
            if (p.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) < 64.0D * 64.0D) p.f_8906_.m_9829_(new ClientboundLevelEventPacket(event, pos, data, false));
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return m_6907_().size();
    }

    public void m_8793_(BooleanSupplier hasTime) {
        gameTime++;
        dayTime++;
        int view = server.m_6846_().m_11312_();
        for (ServerPlayer p : m_6907_()) {
            int cx = p.m_20183_().m_123341_() >> 4, cz = p.m_20183_().m_123343_() >> 4;
            for (int dx = -view; dx <= view; dx++) for (int dz = -view; dz <= view; dz++) m_6325_(cx + dx, cz + dz);
        }
        for (Entity e : m_8583_()) if (!e.m_213877_() && e.f_19853_ == this) e.m_8119_();
        entities.removeIf(e -> e.m_213877_() || e.f_19853_ != this);
    }
}
