// Stand-in host launcher: a ServerLevel that builds each chunk when it is first loaded, from its dimension JSON (flat layers) and its biome's placed features, and reloads it as it was on a later load.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds each chunk on its first load: generate lays the layer states upward from base, one block
 * high per list entry, then runs the biome's placed features in stage order, while a chunk that
 * reloadChunk restores is not built again. Chunks loaded during a build wait in pending, so builds
 * never nest.
 */
final class GenLevel extends ServerLevel {
    private interface Step { void place(GenLevel level, ChunkPos chunk, RandomSource random); }

    private final List<BlockState> layers = new ArrayList<>();
    private final List<Step> features = new ArrayList<>();
    private final Deque<ChunkAccess> pending = new ArrayDeque<>();
    private boolean generating;
    private int base;

    GenLevel(MinecraftServer server, ResourceKey<Level> key, DimensionType type, long seed, JsonObject generator) {
        super(server, key, type, seed);
        base = m_141937_();
        boolean flat = generator != null && generator.get("type").getAsString().equals("minecraft:flat");
        // No noise terrain here: every other generator gets one plain stone floor whose top is y 3.
        if (!flat) {
            base = 3;
            layers.add(block("minecraft:stone").m_49966_());
        }
        if (generator == null) return;
        JsonObject settings = generator.has("settings") && generator.get("settings").isJsonObject() ? generator.getAsJsonObject("settings") : null;
        String biome = null;
        if (flat && settings != null) {
            for (JsonElement l : settings.getAsJsonArray("layers")) {
                BlockState state = block(l.getAsJsonObject().get("block").getAsString()).m_49966_();
                for (int i = l.getAsJsonObject().get("height").getAsInt(); i > 0; i--) layers.add(state);
            }
            if (settings.has("biome")) biome = settings.get("biome").getAsString();
        } else if (generator.has("biome_source") && generator.getAsJsonObject("biome_source").has("biome")) {
            biome = generator.getAsJsonObject("biome_source").get("biome").getAsString();
        }
        if (biome == null) return;
        this.biome = Launcher.biome(new ResourceLocation(biome));
        JsonObject biomeJson = Launcher.json("worldgen/biome", new ResourceLocation(biome));
        if (biomeJson == null || flat && !(settings != null && settings.has("features") && settings.get("features").getAsBoolean())) return;
        for (JsonElement stage : biomeJson.getAsJsonArray("features"))
            for (JsonElement placed : stage.getAsJsonArray()) features.add(placed(new ResourceLocation(placed.getAsString())));
    }

    private static Block block(String id) {
        Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
        if (b == null) throw new IllegalArgumentException("Unknown block " + id);
        return b;
    }

    private static Step placed(ResourceLocation id) {
        JsonObject placed = Launcher.json("worldgen/placed_feature", id);
        if (placed == null) throw new IllegalArgumentException("Missing placed feature " + id);
        // Only the placed feature's feature field is read; the placement list, which in the game
        // decides how often and where a feature runs, is ignored, so each feature runs once per
        // chunk.
        ResourceLocation cid = new ResourceLocation(placed.get("feature").getAsString());
        JsonObject configured = Launcher.json("worldgen/configured_feature", cid);
        if (configured == null) throw new IllegalArgumentException("Missing configured feature " + cid);
        String type = configured.get("type").getAsString();
        JsonObject config = configured.getAsJsonObject("config");
        if (type.equals("minecraft:fill_layer")) {
            BlockState state = block(config.getAsJsonObject("state").get("Name").getAsString()).m_49966_();
            int height = config.get("height").getAsInt();
            return (level, chunk, random) -> {
                for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++)
                    for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) level.m_7731_(new BlockPos(x, level.m_141937_() + height, z), state, 2);
            };
        }
        Feature<?> feature = ForgeRegistries.FEATURES.getValue(new ResourceLocation(type));
        if (feature == null) throw new IllegalArgumentException("Unknown feature type " + type + " in " + cid);
        return step(feature, config);
    }

    private static <FC extends FeatureConfiguration> Step step(Feature<FC> feature, JsonObject config) {
        FC fc = feature.configCodec().parse(config);
        return (level, chunk, random) -> feature.m_142674_(new FeaturePlaceContext<>(level, random, new BlockPos(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_()), fc));
    }

    @Override protected void onChunkLoad(ChunkAccess chunk) {
        pending.add(chunk);
        if (generating) return;
        generating = true;
        try {
            for (ChunkAccess c; (c = pending.poll()) != null; ) {
                if (!reloadChunk(c.m_7697_())) generate(c.m_7697_());
                super.onChunkLoad(c);
            }
        } finally {
            generating = false;
        }
    }

    private void generate(ChunkPos chunk) {
        for (int i = 0; i < layers.size(); i++)
            for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++)
                for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) m_7731_(new BlockPos(x, base + i, z), layers.get(i), 18);
        RandomSource random = RandomSource.m_216335_(m_7328_() ^ chunk.m_45588_() * 341873128712L);
        for (Step f : features) f.place(this, chunk, random);
    }

    // A read outside generation loads (and so builds) the chunk, as the game does; a feature's reads do not.
    @Override public BlockState m_8055_(BlockPos pos) {
        if (!generating) m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return super.m_8055_(pos);
    }

    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        if (!generating) m_6325_(x >> 4, z >> 4);
        return super.m_6924_(type, x, z);
    }
}
