// Stand-in host launcher: does Forge's and the game's part of starting the mod, as a singleplayer game does.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.maxhenkel.voicechat.StandInVoicechatHost;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;

public final class Launcher {
    private static final Map<ResourceLocation, Holder<Biome>> BIOMES = new HashMap<>();
    private static final Pattern DIMENSION = Pattern.compile("data/([^/]+)/dimension/([^/]+)\\.json");
    private static ClassLoader loader = Launcher.class.getClassLoader();
    private static Session session;

    private Launcher() {}

    public static void main(String[] args) throws IOException {
        String dir = System.getProperty("standin.world");
        // As the game's saves folder holds its worlds: the default world is the one folder in a new saves folder of its own.
        Session s = start(dir != null ? Path.of(dir) : Files.createDirectory(Files.createTempDirectory("no_one_here-saves").resolve("world")));
        System.out.print(s.startOutput());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; s.getMinecraft().running && (line = in.readLine()) != null; ) {
            System.out.print(s.run(line));
            System.out.flush();
        }
    }

    // As a server's watchdog does: a game stuck in one tick (or one input line between ticks) for that many seconds is reported and ended (0: never).
    private static void watchdog(Session s, Thread game, long seconds) {
        if (seconds <= 0) return;
        Thread dog = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    return;
                }
                long since = s.busySince;
                if (since == 0 || System.currentTimeMillis() - since < seconds * 1000L) continue;
                StringBuilder b = new StringBuilder("[crash] the game has been stuck for " + seconds + " s in: " + s.busyLine + "\n");
                for (StackTraceElement f : Arrays.copyOf(game.getStackTrace(), 16)) if (f != null) b.append("\tat ").append(f).append('\n');
                System.out.print(b);
                System.out.flush();
                Runtime.getRuntime().halt(1);
            }
        }, "standin watchdog");
        dog.setDaemon(true);
        dog.start();
    }

    // One game per JVM (the buses and registries are global): a second call returns the running session.
    public static synchronized Session start(Path worldDir) {
        if (session == null) {
            try {
                session = load(worldDir);
                watchdog(session, Thread.currentThread(), Long.getLong("standin.watchdog", 60L));
            } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
                throw new IllegalStateException("The mod did not start", e);
            }
        }
        return session;
    }

    private static Session load(Path worldDir) throws IOException, URISyntaxException, ReflectiveOperationException {
        if (Thread.currentThread().getContextClassLoader() != null) loader = Thread.currentThread().getContextClassLoader();
        FMLEnvironment.dist = Dist.CLIENT;
        if (System.getProperty("minecraft.gameDir") == null) System.setProperty("minecraft.gameDir", worldDir.toString());
        String voice = System.getProperty("standin.voice", "");
        Set<String> loaded = ModList.get().loaded;
        loaded.addAll(List.of("minecraft", "forge"));
        if (voice.equals("svc")) loaded.add("voicechat");
        if (voice.equals("plasmo")) loaded.add("plasmovoice");

        // Forge: the mod files are the class path entries with a META-INF/mods.toml.
        List<String> modIds = new ArrayList<>(), entries = new ArrayList<>();
        for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            modIds.addAll(modIds(toml));
            entries.addAll(entries(toml));
        }
        loaded.addAll(modIds);
        Map<String, Class<?>> mods = new HashMap<>();
        List<Class<?>> subscribers = new ArrayList<>();
        List<String> classNames = new ArrayList<>();
        for (String e : entries) {
            if (!e.endsWith(".class")) continue;
            String name = e.substring(0, e.length() - 6).replace('/', '.');
            classNames.add(name);
            try {
                Class<?> c = Class.forName(name, false, loader);
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null) mods.put(mod.value(), c);
                if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
            } catch (ClassNotFoundException | LinkageError | RuntimeException notLoadable) {
                // skipped, as the loader skips classes it cannot read
            }
        }
        // The game's bootstrap fills its own registries (effects, structures) before any mod loads.
        for (Class<?> vanilla : List.of(MobEffects.class, BuiltinStructures.class)) Class.forName(vanilla.getName(), true, loader);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (String id : modIds) {
            Class<?> c = mods.get(id);
            if (c == null) throw new IllegalStateException("No @Mod class for mod id " + id);
            try {
                c.getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + id + " failed to construct", e.getCause());
            }
            for (Class<?> s : List.copyOf(subscribers)) {
                Mod.EventBusSubscriber sub = s.getAnnotation(Mod.EventBusSubscriber.class);
                if (!sub.modid().isEmpty() && !sub.modid().equals(id)) continue;
                if (Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) sub.bus().bus().register(s);
                subscribers.remove(s);
            }
        }
        ForgeRegistries.postRegisterEvents(modBus);
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        StandInVoicechatHost svc = null;
        if (voice.equals("svc")) (svc = new StandInVoicechatHost()).loadPlugins(loader, classNames);

        // The client: its registrations, then the title screen.
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new ModelEvent.RegisterAdditional());
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new TitleScreen());
        Session s = new Session(mc, svc, voice.equals("plasmo"));

        // "Singleplayer": the integrated server, its commands (the game's own first) and levels.
        MinecraftServer server = new MinecraftServer(worldDir);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RegisterCommandsEvent.class, e -> VanillaCommands.register(e.getDispatcher()));
        server.getCommands();
        long seed = Long.getLong("standin.seed", 0L);
        GenLevel overworld = new GenLevel(server, Level.f_46428_, new DimensionType(-64, 384), seed, null);
        // The spawn's y 4 stands on the single stone layer GenLevel lays at y 3 for a level with
        // no generator JSON; the game instead picks a spawn on its generated terrain.
        overworld.m_8733_(new BlockPos(0, 4, 0), 0.0F);
        server.addLevel(overworld);
        server.addLevel(new GenLevel(server, dimension(new ResourceLocation("the_nether")), new DimensionType(0, 256), seed, null));
        server.addLevel(new GenLevel(server, dimension(new ResourceLocation("the_end")), new DimensionType(0, 256), seed, null));
        for (String e : entries) {
            Matcher m = DIMENSION.matcher(e);
            if (!m.matches()) continue;
            ResourceLocation id = new ResourceLocation(m.group(1), m.group(2));
            JsonObject dim = json("dimension", id);
            JsonObject type = json("dimension_type", new ResourceLocation(dim.get("type").getAsString()));
            // A type with no JSON on the class path gets the overworld's range (min y -64, height
            // 384), unlike the game, where a built-in type such as the_nether keeps its own range.
            DimensionType dt = type == null ? new DimensionType(-64, 384) : new DimensionType(type.get("min_y").getAsInt(), type.get("height").getAsInt());
            server.addLevel(new GenLevel(server, dimension(id), dt, seed, dim.getAsJsonObject("generator")));
        }
        s.start(server);
        return s;
    }

    static ResourceKey<Level> dimension(ResourceLocation id) { return ResourceKey.m_135785_(Registry.f_122819_, id); }

    static synchronized Holder<Biome> biome(ResourceLocation id) {
        return BIOMES.computeIfAbsent(id, k -> Registry.root(Registry.f_122885_).holder(Registry.root(Registry.f_122885_).register(k, newBiome(k))));
    }

    // A biome with the kinds its JSON's spawners name; vanilla plains (no file here) as the game has it, other vanilla ones bare.
    private static Biome newBiome(ResourceLocation id) {
        JsonObject json = json("worldgen/biome", id);
        if (json == null) return id.equals(new ResourceLocation("plains")) ? Biome.plains() : new Biome();
        Biome biome = new Biome();
        JsonObject spawners = json.getAsJsonObject("spawners");
        for (String category : List.of("monster", "creature"))
            if (spawners != null && spawners.has(category)) for (JsonElement s : spawners.getAsJsonArray(category))
                (category.equals("monster") ? biome.monsters : biome.creatures).add(new ResourceLocation(s.getAsJsonObject().get("type").getAsString()));
        return biome;
    }

    static JsonObject json(String dir, ResourceLocation id) {
        URL url = loader.getResource("data/" + id.m_135827_() + "/" + dir + "/" + id.m_135815_() + ".json");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + url, e);
        }
    }

    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.trim();
                // Lines are matched one at a time instead of being parsed as TOML the way Forge
                // does: only a double-quoted modId on its own line under [[mods]] counts, so one
                // in single quotes is not found.
                if (line.startsWith("[")) inMods = line.equals("[[mods]]");
                else if (inMods && line.matches("modId\\s*=\\s*\"[^\"]+\".*")) ids.add(line.replaceFirst("modId\\s*=\\s*\"([^\"]+)\".*", "$1"));
            }
        }
        return ids;
    }

    private static List<String> entries(URL toml) throws IOException, URISyntaxException {
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection link = (JarURLConnection) toml.openConnection();
            link.setUseCaches(false);
            try (JarFile jar = link.getJarFile()) {
                return jar.stream().map(JarEntry::getName).toList();
            }
        }
        Path root = Path.of(toml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(Files::isRegularFile).map(f -> root.relativize(f).toString().replace('\\', '/')).toList();
        }
    }
}
