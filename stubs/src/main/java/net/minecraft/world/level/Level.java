// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.Level: the one in-memory level — sparse blocks, block entities, entities, time, border, rules, chunk loading and unloading, and block updates.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("overworld"));
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final boolean f_46443_;
    private static final Holder<Biome> PLAINS = Registry.root(Registry.f_122885_).holder(Registry.root(Registry.f_122885_).register(new ResourceLocation("plains"), Biome.plains()));

    public Holder<Biome> biome = PLAINS;
    protected long gameTime, dayTime;
    private final ResourceKey<Level> dimension;
    private final DimensionType type;
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<BlockPos> lights = new HashSet<>();
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();
    private final GameRules rules = new GameRules();
    private final ChunkSource chunkSource = this::m_7232_;

    protected Level(ResourceKey<Level> dimension, DimensionType type, boolean clientSide) {
        this.dimension = dimension;
        this.type = type;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    /**
     * Judges day from the time of day alone, unlike the game, which also weighs weather and
     * fixed-time dimensions through the sky darkening.
     */
    public boolean m_46461_() { long t = Math.floorMod(dayTime, 24000L); return t < 13000L || t >= 23000L; }
    public RandomSource m_213780_() { return f_46441_; }
    public WorldBorder m_6857_() { return border; }
    public GameRules m_46469_() { return rules; }
    public RegistryAccess m_5962_() { return RegistryAccess.SHARED; }
    public Holder<Biome> m_204166_(BlockPos pos) { return biome; }
    public MinecraftServer m_7654_() { return null; }
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }

    @Override public int m_141937_() { return type.minY(); }
    @Override public int m_151558_() { return type.minY() + type.height(); }
    public int m_5736_() { return 63; }

    // ---- blocks ----

    // The packed x/z key spread by an odd multiplier (a bijection): Long.hashCode of the plain key is x ^ z, which piles a
    // generated area into a few tree bins and made every block read in a loaded dimension several times slower than the game's.
    private static long column(int x, int z) { return ChunkPos.m_45589_(x, z) * 0x9E3779B97F4A7C15L; }

    /**
     * Reads without loading the chunk and gives plain air above or below the build height, where
     * the game gives void air.
     */
    @Override public BlockState m_8055_(BlockPos pos) {
        TreeMap<Integer, BlockState> col = columns.get(column(pos.m_123341_(), pos.m_123343_()));
        BlockState state = col == null ? null : col.get(pos.m_123342_());
        return state == null ? AIR : state;
    }

    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) return false;
        BlockPos at = pos.m_7949_();
        m_6325_(at.m_123341_() >> 4, at.m_123343_() >> 4);
        BlockState old = m_8055_(at);
        if (old == state) return false;
        TreeMap<Integer, BlockState> col = columns.computeIfAbsent(column(at.m_123341_(), at.m_123343_()), k -> new TreeMap<>());
        if (state == AIR) col.remove(at.m_123342_()); else col.put(at.m_123342_(), state);
        if (state.lightEmission() > 0) lights.add(at); else lights.remove(at);
        if (!old.m_60713_(state.m_60734_())) {
            blockEntities.remove(at);
            BlockEntity be = state.m_60734_().newBlockEntity(at, state);
            if (be != null) blockEntities.put(at, be);
        }
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) {
            old.m_60734_().m_6810_(old, this, at, state, moving);
            if (m_8055_(at) == state) state.m_60734_().m_6807_(state, this, at, old, moving);
        }
        if ((flags & 1) != 0) m_46672_(at, old.m_60734_());
        if ((flags & 16) == 0 && depth > 0) {
            for (Direction d : Direction.values()) {
                BlockPos n = at.m_121945_(d);
                BlockState ns = m_8055_(n);
                if (ns.m_60795_()) continue;
                BlockState updated = ns.m_60734_().m_7417_(ns, d.m_122424_(), m_8055_(at), this, n, at);
                // The neighbour-update bit is passed on to these nested sets; the game clears it
                // and the no-drops bit first.
                if (updated != ns) setBlock(n, updated, flags & ~32, depth - 1);
            }
        }
        return true;
    }

    private BlockState fluidLeft(BlockPos pos) {
        BlockState state = m_8055_(pos);
        return state.m_60819_().m_76178_() ? AIR : state.m_60819_().source().m_49966_();
    }

    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, fluidLeft(pos), 3 | (moving ? 64 : 0)); }

    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }

    /**
     * Drop and breaker are ignored: no items drop and no break effect plays, unlike the game.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        return !m_8055_(pos).m_60795_() && m_7731_(pos, fluidLeft(pos), 3);
    }

    /**
     * Visits directions in Direction.values() order and posts no neighbour-notify event; the game
     * goes west, east, down, up, north, south, and Forge posts that event.
     */
    public void m_46672_(BlockPos pos, Block from) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState ns = m_8055_(n);
            ns.m_60734_().m_6861_(ns, this, n, from, pos, false);
        }
    }

    /**
     * Counts only a neighbour's own signal or a powered lever attached to a neighbour; the game
     * also counts strong power reaching a conducting neighbour from any source.
     */
    public boolean m_46753_(BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState ns = m_8055_(n);
            if (ns.signal() > 0) return true;
            if (!ns.m_60838_(this, n)) continue;
            for (Direction e : Direction.values()) {
                BlockPos source = n.m_121945_(e);
                BlockState ss = m_8055_(source);
                if (ss.m_60734_() instanceof LeverBlock && ss.signal() > 0 && LeverBlock.attachedTo(ss, source).equals(n)) return true;
            }
        }
        return false;
    }

    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> col = columns.get(column(x, z));
        if (col != null) for (Map.Entry<Integer, BlockState> e : col.descendingMap().entrySet()) {
            if (type.test(e.getValue())) return e.getKey() + 1;
        }
        return m_141937_();
    }

    public boolean m_45527_(BlockPos pos) {
        TreeMap<Integer, BlockState> col = columns.get(column(pos.m_123341_(), pos.m_123343_()));
        if (col != null) for (Map.Entry<Integer, BlockState> e : col.tailMap(pos.m_123342_(), false).entrySet()) {
            if (e.getValue().m_60838_(this, new BlockPos(pos.m_123341_(), e.getKey(), pos.m_123343_()))) return false;
        }
        return true;
    }

    /**
     * Block light loses one per step of taxicab distance straight through any block, which the
     * game's light engine does not allow; sky light is only 15 or 0.
     */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return m_45527_(pos) ? 15 : 0;
        int best = 0;
        for (BlockPos l : lights) {
            int dist = Math.abs(l.m_123341_() - pos.m_123341_()) + Math.abs(l.m_123342_() - pos.m_123342_()) + Math.abs(l.m_123343_() - pos.m_123343_());
            best = Math.max(best, m_8055_(l).lightEmission() - dist);
        }
        return best;
    }

    /**
     * No ExplosionEvent.Start is posted, so the blast cannot be cancelled as in Forge, and nothing
     * happens on the client side.
     */
    public Explosion m_46511_(Entity source, double x, double y, double z, float radius, Explosion.BlockInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, interaction);
        if (!f_46443_) {
            explosion.explode();
            MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion));
            explosion.finalizeExplosion();
        }
        return explosion;
    }

    // ---- chunks ----

    @Override public ChunkAccess m_6325_(int chunkX, int chunkZ) {
        ChunkAccess chunk = chunks.get(column(chunkX, chunkZ));
        if (chunk == null) {
            chunk = new ChunkAccess(new ChunkPos(chunkX, chunkZ));
            chunks.put(column(chunkX, chunkZ), chunk);
            onChunkLoad(chunk);
        }
        return chunk;
    }

    protected void onChunkLoad(ChunkAccess chunk) { MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk)); }

    protected List<ChunkAccess> loadedChunks() { return List.copyOf(chunks.values()); }

    // Unloads a chunk (posting ChunkEvent.Unload first, as the game does) and hands out its block columns, keyed x | z << 4
    // within the chunk; its block entities stay where they are.
    protected Map<Integer, TreeMap<Integer, BlockState>> unloadChunk(ChunkAccess chunk) {
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(this, chunk));
        ChunkPos pos = chunk.m_7697_();
        chunks.remove(column(pos.f_45578_, pos.f_45579_));
        Map<Integer, TreeMap<Integer, BlockState>> taken = new HashMap<>();
        for (int xz = 0; xz < 256; xz++) {
            TreeMap<Integer, BlockState> col = columns.remove(column(pos.m_45604_() + (xz & 15), pos.m_45605_() + (xz >> 4)));
            if (col != null) taken.put(xz, col);
        }
        lights.removeIf(l -> l.m_123341_() >> 4 == pos.f_45578_ && l.m_123343_() >> 4 == pos.f_45579_);
        return taken;
    }

    // Puts back the block columns a chunk had when it unloaded.
    protected void restoreChunk(ChunkPos pos, Map<Integer, TreeMap<Integer, BlockState>> saved) {
        saved.forEach((xz, col) -> {
            int x = pos.m_45604_() + (xz & 15), z = pos.m_45605_() + (xz >> 4);
            columns.put(column(x, z), col);
            col.forEach((y, state) -> {
                if (state.lightEmission() > 0) lights.add(new BlockPos(x, y, z));
            });
        });
    }

    @Override public boolean m_7232_(int chunkX, int chunkZ) { return chunks.containsKey(column(chunkX, chunkZ)); }
    @Override public ChunkSource m_7726_() { return chunkSource; }

    // ---- entities ----

    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) return false;
        entity.f_19853_ = this;
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public void removeEntityQuietly(Entity entity) { entities.remove(entity); }

    protected <T extends Entity> List<T> live(Class<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) {
            if (e.f_19853_ == this && !e.m_213877_() && type.isInstance(e) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public Entity m_6815_(int id) {
        List<Entity> found = live(Entity.class, e -> e.m_19879_() == id);
        return found.isEmpty() ? null : found.get(0);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return live(type, e -> e.m_20191_().m_82381_(box) && filter.test(e));
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public List<? extends Player> m_6907_() { return live(Player.class, p -> true); }

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /**
     * Keeps spectators, reaches exactly range and takes the later player on a tie; the game skips
     * spectators and uses strict comparisons.
     */
    public Player m_45930_(Entity from, double range) {
        Player best = null;
        double bestDist = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : m_6907_()) {
            double dist = p.m_20280_(from);
            if (dist <= bestDist) { best = p; bestDist = dist; }
        }
        return best;
    }

    // ---- effects (nothing to hear or see on this side) ----

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /**
     * Sounds, particles and level events do nothing here; a game server level sends them to
     * clients.
     */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6269_(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_46796_(int event, BlockPos pos, int data) {}
}
