// Stand-in for Minecraft 1.19.2's net.minecraft.server.level.ServerLevel: a server-side Level with its server, seed, spawn, saved data, templates, structure starts, ticking, player-driven chunk loading and unloading (an unloaded chunk's blocks wait in the world folder), natural spawning and sounds sent to the players in range.
package net.minecraft.server.level;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level implements WorldGenLevel {
    public boolean f_8564_;
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureTemplateManager templates = new StructureTemplateManager();
    private final StructureManager structures = new StructureManager();
    private final Set<Long> forced = new HashSet<>();
    private static final List<BlockState> PALETTE = new ArrayList<>();
    private static final Map<BlockState, Integer> PALETTE_IDS = new HashMap<>();
    private final Set<Long> idle = new HashSet<>(), saved = new HashSet<>();
    // A player's view loads the chunks within the player list's view distance and holds them with their border ring.
    private static final int HELD = 11;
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

    // The nearest recorded start of a structure in the tag whose chunk lies within radius chunks; the chunk's corner.
    public BlockPos m_215011_(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        ChunkPos here = new ChunkPos(from);
        BlockPos best = null;
        for (StructureStart start : structures.starts()) {
            ChunkPos c = start.chunkPos();
            if (!tag.contains(start.structure()) || Math.max(Math.abs(c.f_45578_ - here.f_45578_), Math.abs(c.f_45579_ - here.f_45579_)) > radius) continue;
            BlockPos at = new BlockPos(c.m_45604_(), 0, c.m_45605_());
            if (best == null || at.m_123331_(from) < best.m_123331_(from)) best = at;
        }
        return best;
    }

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
        Set<Long> held = new HashSet<>(forced);
        for (ServerPlayer p : m_6907_()) {
            int cx = p.m_20183_().m_123341_() >> 4, cz = p.m_20183_().m_123343_() >> 4;
            for (int dx = -view; dx <= view; dx++) for (int dz = -view; dz <= view; dz++) m_6325_(cx + dx, cz + dz);
            for (int dx = -HELD; dx <= HELD; dx++) for (int dz = -HELD; dz <= HELD; dz++) held.add(ChunkPos.m_45589_(cx + dx, cz + dz));
        }
        spawnNaturally();
        unloadIdle(held);
        for (Entity e : m_8583_()) if (!e.m_213877_() && e.f_19853_ == this && m_7232_(e.m_20183_().m_123341_() >> 4, e.m_20183_().m_123343_() >> 4)) e.m_8119_();
        entities.removeIf(e -> e.m_213877_() || e.f_19853_ != this);
    }

    // The game's natural spawning, plainly: once a second, for each player here, one try on the ground at a random spot 24 to
    // 48 blocks away: a monster its biome spawns in the dark (by night or under cover), a creature by day, while fewer than the
    // game's caps (70 monsters, 10 creatures) live here. Forge's CheckSpawn may deny it.
    private void spawnNaturally() {
        if (gameTime % 20L != 0L) return;
        for (ServerPlayer p : m_6907_()) {
            double angle = f_46441_.m_188500_() * Math.PI * 2.0D, distance = 24 + f_46441_.m_188503_(25);
            int x = Mth.m_14107_(p.m_20185_() + Math.cos(angle) * distance), z = Mth.m_14107_(p.m_20189_() + Math.sin(angle) * distance);
            if (!m_7232_(x >> 4, z >> 4)) continue;
            BlockPos feet = new BlockPos(x, m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
            if (m_8055_(feet.m_7495_()).m_60812_(this, feet.m_7495_()).m_83281_() || !m_8055_(feet).m_60812_(this, feet).m_83281_()
                    || !m_8055_(feet.m_7494_()).m_60812_(this, feet.m_7494_()).m_83281_()) continue;
            boolean dark = !m_46461_() || !m_45527_(feet);
            Biome biome = m_204166_(feet).m_203334_();
            List<ResourceLocation> kinds = dark ? biome.monsters : biome.creatures;
            if (kinds.isEmpty() || live(Mob.class, (dark ? Monster.class : Animal.class)::isInstance).size() >= (dark ? 70 : 10)) continue;
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(kinds.get(f_46441_.m_188503_(kinds.size())));
            if (type == null || !(type.m_20615_(this) instanceof Mob mob)) continue;
            mob.m_7678_(x + 0.5D, feet.m_123342_(), z + 0.5D, f_46441_.m_188501_() * 360.0F, 0.0F);
            LivingSpawnEvent.CheckSpawn check = new LivingSpawnEvent.CheckSpawn(mob, this, MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(check);
            if (check.getResult() == Event.Result.DENY) continue;
            mob.m_6518_(this, m_6436_(feet), MobSpawnType.NATURAL, null, null);
            m_7967_(mob);
        }
    }

    // As the game does, a chunk that no player's view or forced ticket holds unloads: on the tick after
    // it is first found so, the short while a chunk loaded by a direct read stays. Its blocks wait in the world folder.
    private void unloadIdle(Set<Long> held) {
        for (ChunkAccess chunk : loadedChunks()) {
            long key = chunk.m_7697_().m_45588_();
            if (held.contains(key)) idle.remove(key);
            else if (!idle.add(key)) {
                idle.remove(key);
                // An entity of a kind the game never saves goes with its chunk; the others wait with it.
                for (Entity e : m_8583_()) if (!e.m_6095_().m_20584_() && new ChunkPos(e.m_20183_()).equals(chunk.m_7697_())) e.m_146870_();
                save(chunk.m_7697_(), unloadChunk(chunk));
            }
        }
    }

    // The game's folder for a level: its own three in the world folder (the nether in DIM-1, the end in DIM1), every other
    // under dimensions/<namespace>/<path>; the chunks in its region folder.
    private Path chunkFile(ChunkPos pos) throws IOException {
        ResourceLocation id = m_46472_().m_135782_();
        Path world = server.m_129843_(LevelResource.f_78182_);
        Path dir = !id.m_135827_().equals("minecraft") ? world.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_())
                : world.resolve(id.m_135815_().equals("the_nether") ? "DIM-1" : id.m_135815_().equals("the_end") ? "DIM1" : ".");
        return Files.createDirectories(dir.resolve("region")).resolve(pos.f_45578_ + "." + pos.f_45579_);
    }

    private void save(ChunkPos pos, Map<Integer, TreeMap<Integer, BlockState>> columns) {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(chunkFile(pos)))))) {
            out.writeInt(columns.size());
            for (Map.Entry<Integer, TreeMap<Integer, BlockState>> column : columns.entrySet()) {
                out.writeShort(column.getKey());
                out.writeInt(column.getValue().size());
                for (Map.Entry<Integer, BlockState> block : column.getValue().entrySet()) {
                    out.writeShort(block.getKey());
                    out.writeInt(PALETTE_IDS.computeIfAbsent(block.getValue(), state -> { PALETTE.add(state); return PALETTE.size() - 1; }));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save chunk " + pos, e);
        }
        saved.add(pos.m_45588_());
    }

    // Puts back the blocks of a chunk that unloaded before; false for a chunk never loaded or whose file is gone (one to generate).
    protected boolean reloadChunk(ChunkPos pos) {
        if (!saved.contains(pos.m_45588_())) return false;
        Map<Integer, TreeMap<Integer, BlockState>> columns = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(chunkFile(pos)))))) {
            for (int n = in.readInt(); n > 0; n--) {
                TreeMap<Integer, BlockState> column = new TreeMap<>();
                columns.put((int) in.readShort(), column);
                for (int m = in.readInt(); m > 0; m--) column.put((int) in.readShort(), PALETTE.get(in.readInt()));
            }
        } catch (NoSuchFileException e) {
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read chunk " + pos, e);
        }
        restoreChunk(pos, columns);
        return true;
    }
}
