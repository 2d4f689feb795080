// Stand-in host launcher: one running singleplayer game (integrated server, logged-in players, the client mirroring the local player), driven one input line at a time; prints what reaches the player.
package standin;

import com.mojang.authlib.GameProfile;
import de.maxhenkel.voicechat.StandInVoicechatHost;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import su.plo.voice.StandInPlasmoVoiceHost;

/**
 * Drives one singleplayer game from text lines: run turns a line into a command, a player action
 * or client input, then poll appends what became visible and drain returns and clears the output.
 * For each player in seen, poll reads the chat, action-bar lines, sounds, packets and voice frames
 * added since that player's five counters, and logs the player out once the connection has a
 * disconnect reason. It then reports channel packets, screen changes, what the client drew and
 * teleports. tick runs the server unless the game is paused, copies the server state to the
 * client, then ticks and renders the client.
 */
public final class Session {
    private final StringBuilder out = new StringBuilder();
    private final Minecraft mc;
    private final StandInVoicechatHost svc;
    private final boolean plasmo;
    private final Map<ServerPlayer, int[]> seen = new LinkedHashMap<>();
    private final Map<Integer, Entity> clientEntities = new HashMap<>();
    private MinecraftServer server;
    private ServerPlayer player;
    private ServerPlayer acting;
    private LocalPlayer localPlayer;
    private ClientLevel clientLevel;
    private Screen screen;
    private Vec3 lastPos;
    private Object lastDimension;
    private int channelSeen;
    private long voiceSequence;
    private String startOutput = "";
    private String lastWidgets = "", lastText = "", lastFog = "";
    private int texturesSeen;
    private boolean quit;
    volatile long busySince;
    volatile String busyLine;

    Session(Minecraft mc, StandInVoicechatHost svc, boolean plasmo) {
        this.mc = mc;
        this.svc = svc;
        this.plasmo = plasmo;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, PlaySoundEvent.class, e -> {
            if (e.getSound() != null) say("sound", e.getSound().m_7904_() + " (" + e.getSound().m_8070_().name().toLowerCase() + ")"
                    + (e.getSound().m_7769_() == 1.0F ? "" : " volume " + e.getSound().m_7769_()));
        });
        mc.serverSide = clientInput();
        SimpleChannel.serverPaused = this::paused;
        poll();
    }

    void start(MinecraftServer server) {
        this.server = server;
        login("Dev");
        poll();
        startOutput = drain();
    }

    public String startOutput() { return startOutput; }
    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayer() { return player; }
    public Minecraft getMinecraft() { return mc; }

    public synchronized String run(String line) {
        String l = line.trim();
        busyLine = l;
        busySince = System.currentTimeMillis();
        String[] a = l.split("\\s+");
        try {
            if (l.startsWith("/")) server.runCommand(local(), 4, l);
            else switch (a[0]) {
                case "" -> { }
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "use" -> use(pos(a));
                case "break" -> breakBlock(pos(a));
                case "place" -> place(pos(a), new ResourceLocation(a[4]));
                case "useitem" -> useItem();
                case "useon" -> useOn(local(), local().m_9236_().m_6815_(Integer.parseInt(a[1])));
                case "select" -> {
                    local().m_150109_().f_35977_ = Integer.parseInt(a[1]);
                    say("select", "slot " + a[1] + ": " + local().m_21205_());
                }
                case "chat" -> chat(local(), l.substring(4).trim());
                case "login" -> login(a[1]);
                case "logout" -> {
                    poll();
                    logout(find(a[1]));
                }
                case "status" -> status();
                case "block" -> block(pos(a));
                case "entities" -> entities(Double.parseDouble(a[1]));
                case "speak" -> speak(find(a[1]));
                case "as" -> {
                    acting = find(a[1]);
                    try {
                        out.append(run(l.substring(2).trim().substring(a[1].length())));
                    } finally {
                        acting = null;
                    }
                }
                case "press", "release", "hold", "move", "click", "scroll" -> input(a);
                default -> say("error", "unknown input: " + l);
            }
        } catch (RuntimeException e) {
            say("error", e.toString());
            e.printStackTrace();
        }
        poll();
        busySince = 0;
        return drain();
    }

    private String drain() {
        String s = out.toString();
        out.setLength(0);
        return s;
    }

    private void say(String kind, String text) { out.append('[').append(kind).append("] ").append(text).append('\n'); }

    private ServerPlayer local() {
        if (acting != null) return acting;
        if (player == null) throw new IllegalStateException("no local player is logged in");
        return player;
    }

    private ServerPlayer find(String name) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (p.m_36316_().getName().equals(name)) return p;
        throw new IllegalArgumentException("no player " + name);
    }

    private static BlockPos pos(String[] a) { return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])); }

    private static String where(Entity e) {
        return e.f_19853_.m_46472_().m_135782_() + " " + Math.round(e.m_20185_() * 10) / 10.0 + " " + Math.round(e.m_20186_() * 10) / 10.0 + " " + Math.round(e.m_20189_() * 10) / 10.0;
    }

    // ---- game ticks ----

    public synchronized void tick(int n) {
        for (int i = 1; i <= n; i++) {
            busySince = System.currentTimeMillis();
            try {
                if (!paused()) {
                    SimpleChannel.handleHeld();
                    server.tick();
                }
                if (player != null) syncClient();
                mc.tick();
                mc.render(1.0F);
            } catch (RuntimeException e) {
                throw new IllegalStateException("tick " + i + " of " + n + ": " + e, e);
            }
            poll();
        }
    }

    // The client's own copies: the local player, its level and the entities around it, as the server last sent them.
    private void syncClient() {
        // The client is copied straight from the server objects each tick instead of being built
        // from packets, so it matches the server at the end of every synced tick; entity types
        // that make no client copy are skipped.
        ServerLevel level = player.m_9236_();
        if (clientLevel == null || clientLevel.m_46472_() != level.m_46472_()) {
            clientLevel = new ClientLevel(level.m_46472_(), new DimensionType(level.m_141937_(), level.m_151558_() - level.m_141937_()), level);
            clientEntities.clear();
            if (localPlayer == null) localPlayer = new LocalPlayer(clientLevel, player.m_36316_());
            localPlayer.m_20234_(player.m_19879_());
            mc.f_91073_ = clientLevel;
            mc.f_91074_ = localPlayer;
            clientLevel.m_7967_(localPlayer);
        }
        clientLevel.setTimes(level.m_46467_(), level.m_46468_());
        localPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        localPlayer.m_21153_(player.m_21223_());
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) localPlayer.m_150109_().m_6836_(i, player.m_150109_().m_8020_(i).m_41777_());
        localPlayer.m_150109_().f_35977_ = player.m_150109_().f_35977_;
        localPlayer.f_36096_.m_142503_(player.f_36096_.m_142621_().m_41777_());
        Set<Integer> live = new HashSet<>();
        for (Entity e : level.m_8583_()) {
            if (e instanceof Player) continue;
            Entity copy = clientEntities.get(e.m_19879_());
            if (copy == null) {
                copy = e.m_6095_().m_20615_(clientLevel);
                if (copy == null) continue;
                copy.m_20234_(e.m_19879_());
                copy.m_20084_(e.m_20148_());
                clientEntities.put(e.m_19879_(), copy);
                clientLevel.m_7967_(copy);
            }
            copy.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
            live.add(e.m_19879_());
        }
        clientEntities.values().removeIf(c -> {
            if (live.contains(c.m_19879_())) return false;
            clientLevel.removeEntityQuietly(c);
            return true;
        });
    }

    // ---- players ----

    private void login(String name) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (p.m_36316_().getName().equals(name)) throw new IllegalArgumentException(name + " is already logged in");
        ServerLevel overworld = server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        BlockPos spawn = overworld.m_220360_();
        p.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        seen.put(p, new int[5]);
        if (player == null) {
            player = p;
            SimpleChannel.localPlayer = () -> player;
            syncClient();
            mc.m_91152_(null);
        }
        if (svc != null) svc.connect(p.m_20148_(), p, true, true);
        if (plasmo) StandInPlasmoVoiceHost.get().join(p, true, false);
        server.m_6846_().placeNewPlayer(p);
        if (p == player) { // a returning player comes back where they logged out
            lastPos = p.m_20182_();
            lastDimension = p.f_19853_.m_46472_();
        }
        say("login", name + (p == player ? " (this client)" : "") + " at " + where(p));
    }

    private void logout(ServerPlayer p) {
        server.m_6846_().remove(p);
        if (svc != null) svc.disconnect(p.m_20148_());
        seen.remove(p);
        say("logout", p.m_36316_().getName());
        if (p != player) return;
        player = null;
        SimpleChannel.localPlayer = () -> null;
        localPlayer = null;
        clientLevel = null;
        clientEntities.clear();
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        Component reason = p.f_8906_.disconnectReason;
        mc.m_91152_(reason == null ? null : new DisconnectedScreen(new TitleScreen(), Component.m_237115_("disconnect.lost"), reason));
    }

    // ---- what the player does ----

    private InteractionResult use(BlockPos pos) {
        ServerPlayer p = local();
        ServerLevel level = p.m_9236_();
        BlockState state = level.m_8055_(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos, hit))) {
            say("use", state + " cancelled");
            return InteractionResult.PASS;
        }
        // Unlike the game, sneaking with an item in hand does not skip the block's own use, and
        // the off hand is never tried.
        InteractionResult r = state.m_60734_().m_6227_(state, level, pos, p, InteractionHand.MAIN_HAND, hit);
        // As the game does, a block that does not act leaves the click to the held item's use on it.
        if (!r.m_19077_() && !p.m_21205_().m_41619_()) r = p.m_21205_().m_41720_().m_6225_(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
        say("use", state + " -> " + r);
        return r;
    }

    private void breakBlock(BlockPos pos) {
        ServerPlayer p = local();
        ServerLevel level = p.m_9236_();
        BlockState state = level.m_8055_(pos);
        // Unlike the game, a break that is not cancelled removes the block at once, with its
        // drops, with no mining time, tool or game-mode check.
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p, pos, Direction.UP))
                || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, p))) say("break", state + " cancelled");
        else say("break", state + (level.m_46953_(pos, true, p) ? " removed" : " not removed"));
    }

    private void place(BlockPos pos, ResourceLocation id) {
        ServerPlayer p = local();
        ServerLevel level = p.m_9236_();
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) throw new IllegalArgumentException("unknown block " + id);
        Item item = ForgeRegistries.ITEMS.getValue(id);
        // Unlike the game, placing needs no item in hand and uses none up; the state is chosen as
        // for a click on the top face of the block below pos.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos.m_7495_()), Direction.UP, pos.m_7495_(), false);
        BlockState state = block.m_5573_(new BlockPlaceContext(level, p, InteractionHand.MAIN_HAND, item == null ? ItemStack.f_41583_ : new ItemStack(item), hit));
        if (state == null) {
            say("place", id + " cannot be placed there");
            return;
        }
        BlockState old = level.m_8055_(pos);
        level.m_7731_(pos, state, 11);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, p))) {
            level.m_7731_(pos, old, 11);
            say("place", state + " cancelled");
        } else say("place", state + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
    }

    private void useItem() {
        ServerPlayer p = local();
        ItemStack stack = p.m_21120_(InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND))) {
            say("useitem", stack + " cancelled");
            return;
        }
        // Unlike the game, an item on cooldown is still used here, and only the main hand is
        // tried.
        InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
        p.m_21008_(InteractionHand.MAIN_HAND, r.m_19095_());
        say("useitem", stack + " -> " + r.m_19089_());
    }

    // The game's right click on an entity: Forge's event, then the entity's own interaction with the held item.
    private void useOn(ServerPlayer p, Entity target) {
        if (target == null) throw new IllegalArgumentException("no such entity here");
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target);
        // Only the entity's own interaction runs: unlike the game, the held item's use on a living
        // target is not tried after that interaction passes.
        if (MinecraftForge.EVENT_BUS.post(event)) say("useon", target.m_19879_() + " cancelled -> " + event.getCancellationResult());
        else say("useon", target.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_()) + " -> " + target.m_6096_(p, InteractionHand.MAIN_HAND));
    }

    private void chat(ServerPlayer p, String text) {
        ServerChatEvent event = new ServerChatEvent(p, text, Component.m_237113_("<" + p.m_36316_().getName() + "> " + text));
        if (MinecraftForge.EVENT_BUS.post(event)) say("chat", "(cancelled) " + text);
        else for (ServerPlayer to : server.m_6846_().m_11314_()) to.m_213846_(event.getMessage());
    }

    private void speak(ServerPlayer p) {
        short[] pcm = new short[960];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        ByteBuffer frame = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        frame.asShortBuffer().put(pcm);
        if (svc != null) say("voice", p.m_36316_().getName() + " speaks (Simple Voice Chat)" + (svc.speak(p.m_20148_(), frame.array()) ? ", packet cancelled" : ""));
        else if (plasmo) {
            StandInPlasmoVoiceHost host = StandInPlasmoVoiceHost.get();
            say("voice", p.m_36316_().getName() + " speaks (Plasmo Voice): " + host.speak(p, frame.array(), voiceSequence++, false));
            host.stopSpeaking(p, voiceSequence++);
        } else say("error", "no voice host: start with -Dstandin.voice=svc or -Dstandin.voice=plasmo");
    }

    // ---- what the player sees ----

    private void status() {
        ServerPlayer p = local();
        ServerLevel level = p.m_9236_();
        say("status", p.m_36316_().getName() + " in " + where(p) + " yaw " + p.m_146908_() + " pitch " + p.m_146909_() + ", health " + p.m_21223_() + ", food " + p.m_36324_().m_38702_() + (p.m_20142_() ? ", sprinting" : "")
                + ", holding " + p.m_21205_() + ", game time " + level.m_46467_() + ", day time " + level.m_46468_()
                + ", screen " + name(mc.f_91080_) + ", players " + server.m_6846_().m_11314_().size()
                + ", looking at " + looking() + ", fov " + mc.f_91063_.fov + ", client noPhysics " + (localPlayer != null && localPlayer.f_19794_));
    }

    private void block(BlockPos pos) {
        ServerLevel level = local().m_9236_();
        BlockEntity be = level.m_7702_(pos);
        StringBuilder s = new StringBuilder(pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + level.m_8055_(pos));
        if (be instanceof ChestBlockEntity chest && chest.lootTable() != null) s.append(" loot table ").append(chest.lootTable());
        if (be instanceof Container c) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < c.m_6643_(); i++) if (!c.m_8020_(i).m_41619_()) items.add(c.m_8020_(i).toString());
            s.append(" items ").append(items);
        }
        say("block", s.toString());
    }

    private void entities(double r) {
        ServerPlayer p = local();
        for (Entity e : p.m_9236_().m_6443_(Entity.class, new AABB(p.m_20185_() - r, p.m_20186_() - r, p.m_20189_() - r, p.m_20185_() + r, p.m_20186_() + r, p.m_20189_() + r), e -> true))
            say("entity", e.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) + " " + e.m_7755_().getString() + " at " + where(e)
                    + (e instanceof TamableAnimal pet && pet.m_21824_() ? " tamed" : "") + (e.m_20202_() != null ? " riding " + e.m_20202_().m_19879_() : "")
                    + (e instanceof ItemEntity item ? ", stack " + item.m_32055_() : ""));
    }

    private static String name(Object o) {
        if (o == null) return "none";
        String n = o.getClass().getName();
        return n.substring(n.lastIndexOf('.') + 1);
    }

    private void poll() {
        for (Map.Entry<ServerPlayer, int[]> entry : List.copyOf(seen.entrySet())) {
            ServerPlayer p = entry.getKey();
            int[] n = entry.getValue();
            String to = p == player ? "" : "to " + p.m_36316_().getName() + ": ";
            for (; n[0] < p.systemMessages.size(); n[0]++) say("chat", to + p.systemMessages.get(n[0]).getString());
            for (; n[1] < p.actionBarMessages.size(); n[1]++) say("actionbar", to + p.actionBarMessages.get(n[1]).getString());
            for (; n[2] < p.sounds.size(); n[2]++) {
                ServerPlayer.SentSound s = p.sounds.get(n[2]);
                if (p == player) mc.m_91106_().m_120367_(new SimpleSoundInstance(s.sound(), s.source(), s.volume(), s.pitch(), RandomSource.m_216327_(), p.m_20185_(), p.m_20186_(), p.m_20189_()));
                else say("sound", to + s.sound().m_11660_());
            }
            for (List<Packet<?>> sent = p.f_8906_.sentPackets; n[3] < sent.size(); n[3]++) {
                if (sent.get(n[3]) instanceof ClientboundLevelEventPacket e) say("levelevent", to + levelEvent(e));
                else say("packet", to + sent.get(n[3]));
            }
            int heard = svc != null ? svc.received(p.m_20148_()).size() : plasmo ? StandInPlasmoVoiceHost.get().heard(p).size() : 0;
            if (heard > n[4]) say("voice", p.m_36316_().getName() + " hears " + (heard - n[4]) + " frame(s)");
            n[4] = heard;
            if (p.f_8906_.disconnectReason != null) {
                say("disconnect", p.m_36316_().getName() + ": " + p.f_8906_.disconnectReason.getString());
                logout(p);
            }
        }
        synchronized (SimpleChannel.log) {
            for (; channelSeen < SimpleChannel.log.size(); channelSeen++) say("packet", SimpleChannel.log.get(channelSeen));
        }
        if (mc.f_91080_ != screen) say("screen", name(screen = mc.f_91080_) + (screen == null || screen.m_96636_().getString().isEmpty() ? "" : ": " + screen.m_96636_().getString()));
        seen();
        if (player != null) {
            Vec3 pos = player.m_20182_();
            if (lastDimension != player.f_19853_.m_46472_() || lastPos == null || player.m_20238_(lastPos) > 2.25D) say("teleport", where(player));
            lastDimension = player.f_19853_.m_46472_();
            lastPos = pos;
        }
    }

    // ---- this client's input (keys by the game's names, the mouse) and what it draws ----

    private static final Map<String, Integer> KEYS = new HashMap<>(Map.ofEntries(Map.entry("space", 32), Map.entry("escape", 256),
            Map.entry("enter", 257), Map.entry("tab", 258), Map.entry("backspace", 259), Map.entry("right", 262), Map.entry("left", 263),
            Map.entry("down", 264), Map.entry("up", 265), Map.entry("left.shift", 340), Map.entry("left.control", 341),
            Map.entry("left.alt", 342), Map.entry("right.shift", 344), Map.entry("right.control", 345), Map.entry("right.alt", 346)));

    static {
        // Only the names in this table are known, unlike the game's full key list; with GLFW's
        // codes a letter maps to its upper-case character (a to 65), a digit to its own character
        // (0 to 48), and f1 to f12 to 290 to 301.
        for (char c = 'a'; c <= 'z'; c++) KEYS.put(String.valueOf(c), (int) Character.toUpperCase(c));
        for (char c = '0'; c <= '9'; c++) KEYS.put(String.valueOf(c), (int) c);
        for (int f = 1; f <= 12; f++) KEYS.put("f" + f, 289 + f);
    }

    private static int key(String name) {
        Integer key = KEYS.get(name.toLowerCase().replaceFirst("^key\\.keyboard\\.", ""));
        if (key == null) throw new IllegalArgumentException("unknown key " + name + "; keys: " + new java.util.TreeSet<>(KEYS.keySet()));
        return key;
    }

    private void input(String[] a) {
        switch (a[0]) {
            case "press" -> mc.keyPressed(key(a[1]));
            case "release" -> mc.keyReleased(key(a[1]));
            case "hold" -> {
                mc.keyPressed(key(a[1]));
                tick(Integer.parseInt(a[2]));
                mc.keyReleased(key(a[1]));
            }
            case "move" -> mc.mouseMoved(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "click" -> {
                int button = switch (a[1]) { case "left" -> 0; case "right" -> 1; default -> throw new IllegalArgumentException("click left|right [X Y]"); };
                mc.mouseClicked(a.length > 3 ? Double.parseDouble(a[2]) : mc.mouseX, a.length > 3 ? Double.parseDouble(a[3]) : mc.mouseY, button);
                mc.mouseReleased(button);
            }
            default -> mc.mouseScrolled(Double.parseDouble(a[1]));
        }
        poll();
        mc.render(1.0F);
    }

    // A singleplayer game is paused while a screen that pauses is open over it.
    private boolean paused() { return player != null && mc.m_91104_(); }

    // What the client drew or shows, printed when it changes: the screen's widgets, the text drawn, the fog, missing textures.
    private void seen() {
        StringBuilder widgets = new StringBuilder();
        if (mc.f_91080_ != null) for (Object o : mc.f_91080_.m_6702_()) if (o instanceof AbstractWidget w)
            widgets.append("[widget] ").append(w.m_6035_().getString()).append(" at ").append(w.f_93620_).append(' ').append(w.f_93621_).append(" size ")
                    .append(w.m_5711_()).append(' ').append(w.m_93694_()).append(w.f_93624_ ? "" : " (hidden)").append(w.f_93623_ ? "" : " (inactive)").append('\n');
        if (mc.f_91080_ instanceof AbstractContainerScreen<?> c) {
            for (Slot slot : c.m_6262_().f_38839_) if (!slot.m_7993_().m_41619_())
                widgets.append("[slot] ").append(slot.m_7993_()).append(" at ").append(c.getGuiLeft() + slot.f_40220_).append(' ').append(c.getGuiTop() + slot.f_40221_).append('\n');
            if (!c.m_6262_().m_142621_().m_41619_()) widgets.append("[slot] carried ").append(c.m_6262_().m_142621_()).append('\n');
        }
        if (!widgets.toString().equals(lastWidgets)) out.append(lastWidgets = widgets.toString());
        Map<String, Integer> drawn = new LinkedHashMap<>();
        for (String t : mc.f_91062_.drawn) drawn.merge(t, 1, Integer::sum);
        List<String> texts = new ArrayList<>();
        drawn.forEach((t, times) -> texts.add((t.isEmpty() ? "\"\"" : t) + (times == 1 ? "" : " x" + times)));
        String text = String.join(" | ", texts);
        if (!text.equals(lastText)) say("text", (lastText = text).isEmpty() ? "(none)" : text);
        String fog = "start " + mc.f_91063_.fogStart + " end " + mc.f_91063_.fogEnd;
        if (player != null && mc.f_91063_.fogEnd > 0 && !fog.equals(lastFog)) say("fog", lastFog = fog);
        if (!mc.running && !quit) say("quit", "the game closes");
        quit = !mc.running;
        List<String> missing = List.copyOf(mc.f_91063_.missingTextures);
        for (; texturesSeen < missing.size(); texturesSeen++) say("error", "missing texture " + missing.get(texturesSeen));
    }

    private String looking() {
        if (mc.f_91077_ instanceof EntityHitResult e) return "entity " + e.m_82443_().m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_82443_().m_6095_());
        if (mc.f_91077_ instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK) return "block " + b.m_82425_().m_123341_() + " " + b.m_82425_().m_123342_() + " " + b.m_82425_().m_123343_();
        return "nothing";
    }

    private static String levelEvent(ClientboundLevelEventPacket e) {
        return e.type() + " at " + e.pos().m_123341_() + " " + e.pos().m_123342_() + " " + e.pos().m_123343_() + ", data " + e.data()
                + (e.type() == 1010 ? " (record " + ForgeRegistries.ITEMS.getKey(Item.m_41445_(e.data())) + " starts playing)" : "");
    }

    // The integrated server's side of what this client's player does with keys and clicks (the game sends each as a packet).
    private Minecraft.ServerSide clientInput() {
        return new Minecraft.ServerSide() {
            @Override public void attack(HitResult hit) {
                if (hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK) breakBlock(b.m_82425_());
                Entity target = hit instanceof EntityHitResult e ? local().m_9236_().m_6815_(e.m_82443_().m_19879_()) : null;
                // A fixed 1 damage, unlike the game, where the player's attack damage and the held
                // item set the amount.
                if (target != null) say("attack", target + (target.m_6469_(DamageSource.m_19344_(local()), 1.0F) ? " hurt" : " not hurt"));
            }

            @Override public void use(HitResult hit) {
                Entity target = hit instanceof EntityHitResult e ? local().m_9236_().m_6815_(e.m_82443_().m_19879_()) : null;
                if (target != null) useOn(local(), target);
                else if (!(hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK && Session.this.use(b.m_82425_()).m_19077_())) useItem();
            }

            @Override public void swapHands() {
                ServerPlayer p = local();
                ItemStack off = p.m_21206_();
                p.m_21008_(InteractionHand.OFF_HAND, p.m_21205_());
                p.m_21008_(InteractionHand.MAIN_HAND, off);
                say("swap", "main hand " + p.m_21205_() + ", off hand " + p.m_21206_());
            }

            @Override public void drop() {
                ServerPlayer p = local();
                ItemStack held = p.m_150109_().m_36056_();
                if (held.m_41619_()) return;
                // Always exactly one item, unlike the game, where the drop key held with control
                // drops the whole stack.
                ItemStack one = held.m_41777_();
                one.m_41764_(1);
                held.m_41774_(1);
                say("drop", one + " at " + where(p.m_36176_(one, true)));
            }

            @Override public void sprint(boolean sprinting) {
                local().m_6858_(sprinting);
                say("sprint", sprinting ? "started" : "stopped");
            }

            @Override public void turn(float yRot, float xRot) {
                local().m_146922_(yRot);
                local().m_146926_(xRot);
                say("look", "yaw " + yRot + " pitch " + xRot);
            }

            @Override public void select(int slot) {
                local().m_150109_().f_35977_ = slot;
                say("select", "slot " + slot + ": " + local().m_21205_());
            }

            @Override public void clickSlot(int slot) {
                ServerPlayer p = local();
                // Swaps the carried stack and the slot's stack whole, unlike the game's click,
                // which merges equal items and checks what the slot may take.
                Slot s = p.f_36096_.f_38839_.get(slot);
                ItemStack carried = p.f_36096_.m_142621_();
                p.f_36096_.m_142503_(s.m_7993_());
                s.m_5852_(carried);
                say("click", "menu slot " + slot + ": now " + s.m_7993_() + ", carried " + p.f_36096_.m_142621_());
            }
        };
    }
}
