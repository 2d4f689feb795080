// Stand-in host launcher: a few of the game's own commands (/give, /setblock, /tp, /summon, /kill, /time set), registered before the mod's as the game does, so a scene can be set up.
package standin;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers a few server commands on a Brigadier dispatcher, each needing permission level 2 and
 * acting for the executing player, with ids resolved through the Forge registries and results
 * reported as chat feedback.
 */
final class VanillaCommands {
    private static final Predicate<CommandSourceStack> OP = s -> s.m_6761_(2);
    private static final Pattern COORD = Pattern.compile("~?(-?\\d+(\\.\\d+)?)?");
    private static final Pattern SELECTOR = Pattern.compile("@e\\[type=([a-z0-9_.:/-]+)]");
    private static final Pattern LOOT = Pattern.compile("LootTable:\"([^\"]+)\"");
    private static final ArgumentType<String> COORDINATE = t -> {
        if (t.isEmpty() || !COORD.matcher(t).matches()) throw new CommandSyntaxException("Expected a coordinate, found '" + t + "'");
        return t;
    };
    private static final ArgumentType<ResourceLocation> ID = t -> {
        try {
            return new ResourceLocation(t);
        } catch (RuntimeException e) {
            throw new CommandSyntaxException("Invalid id '" + t + "'");
        }
    };
    private static final ArgumentType<String> BLOCK = t -> t;

    private VanillaCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> d) {
        // /give has no targets argument here and always gives to the executing player, unlike
        // vanilla's /give <targets> <item> [count].
        d.register(Commands.m_82127_("give").requires(OP).then(Commands.m_82129_("item", ID).executes(c -> give(c, 1))
                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 6400)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count"))))));
        d.register(Commands.m_82127_("setblock").requires(OP).then(xyz(Commands.m_82129_("block", BLOCK).executes(VanillaCommands::setblock))));
        // The dimension argument exists only in this stub; vanilla /tp has none and changes
        // dimension through /execute in.
        d.register(Commands.m_82127_("tp").requires(OP).then(tpTo(false)).then(Commands.m_82129_("dimension", ID).then(tpTo(true))));
        d.register(Commands.m_82127_("summon").requires(OP).then(Commands.m_82129_("entity", ID).executes(c -> summon(c, false))
                .then(xyz(c -> summon(c, true)))));
        d.register(Commands.m_82127_("kill").requires(OP).then(Commands.m_82129_("targets", BLOCK).executes(VanillaCommands::kill)));
        d.register(Commands.m_82127_("effect").requires(OP).then(Commands.m_82127_("give").then(Commands.m_82129_("targets", BLOCK).then(Commands.m_82129_("effect", ID)
                .executes(c -> effect(c, 30, 0)).then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 1000000))
                        .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                        .then(Commands.m_82129_("amplifier", IntegerArgumentType.integer(0, 255))
                                .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier")))))))));
        d.register(Commands.m_82127_("place").requires(OP).then(Commands.m_82127_("structure").then(Commands.m_82129_("structure", ID).executes(c -> place(c, false))
                .then(xyz(c -> place(c, true))))));
        d.register(Commands.m_82127_("time").requires(OP).then(Commands.m_82127_("set")
                .then(Commands.m_82127_("day").executes(c -> time(c, 1000))).then(Commands.m_82127_("night").executes(c -> time(c, 13000)))
                .then(Commands.m_82129_("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(c -> time(c, IntegerArgumentType.getInteger(c, "time"))))));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> xyz(ArgumentBuilder<CommandSourceStack, ?> then) {
        return Commands.m_82129_("x", COORDINATE).then(Commands.m_82129_("y", COORDINATE).then(Commands.m_82129_("z", COORDINATE).then(then)));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> xyz(Command<CommandSourceStack> body) {
        return Commands.m_82129_("x", COORDINATE).then(Commands.m_82129_("y", COORDINATE).then(Commands.m_82129_("z", COORDINATE).executes(body)));
    }

    // x y z, then the game's optional yaw and pitch (absolute or ~relative).
    private static RequiredArgumentBuilder<CommandSourceStack, String> tpTo(boolean dimension) {
        return Commands.m_82129_("x", COORDINATE).then(Commands.m_82129_("y", COORDINATE).then(Commands.m_82129_("z", COORDINATE).executes(c -> tp(c, dimension, false))
                .then(Commands.m_82129_("yaw", COORDINATE).then(Commands.m_82129_("pitch", COORDINATE).executes(c -> tp(c, dimension, true))))));
    }

    /**
     * Only absolute and ~ values are read; vanilla also takes ^ local coordinates and centres
     * whole-number x and z by 0.5 for entity positions, which this does not.
     */
    private static double coord(CommandContext<CommandSourceStack> c, String axis, double here) {
        String t = c.getArgument(axis, String.class);
        if (!t.startsWith("~")) return Double.parseDouble(t);
        return here + (t.length() > 1 ? Double.parseDouble(t.substring(1)) : 0.0D);
    }

    private static double[] at(CommandContext<CommandSourceStack> c, Entity e) {
        return new double[] { coord(c, "x", e.m_20185_()), coord(c, "y", e.m_20186_()), coord(c, "z", e.m_20189_()) };
    }

    private static void ok(CommandContext<CommandSourceStack> c, String text) { c.getSource().m_81354_(Component.m_237113_(text), true); }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ResourceLocation id = c.getArgument("item", ResourceLocation.class);
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) throw new CommandSyntaxException("Unknown item '" + id + "'");
        ItemStack stack = new ItemStack(item, count);
        if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
        ok(c, "Gave " + count + " [" + id + "] to " + p.m_36316_().getName());
        return 1;
    }

    private static int setblock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        String spec = c.getArgument("block", String.class);
        // Only the id before any brace is used, placed in its default state, and of the NBT just a
        // LootTable string is applied, whereas vanilla parses full block states and NBT.
        int brace = spec.indexOf('{');
        ResourceLocation id = new ResourceLocation(brace < 0 ? spec : spec.substring(0, brace));
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) throw new CommandSyntaxException("Unknown block '" + id + "'");
        double[] v = at(c, p);
        BlockPos pos = new BlockPos(v[0], v[1], v[2]);
        ServerLevel level = p.m_9236_();
        level.m_7731_(pos, block.m_49966_(), 3);
        Matcher loot = LOOT.matcher(spec);
        if (brace >= 0 && loot.find() && level.m_7702_(pos) instanceof ChestBlockEntity chest) chest.m_59626_(new ResourceLocation(loot.group(1)), 0L);
        ok(c, "Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_());
        return 1;
    }

    private static int tp(CommandContext<CommandSourceStack> c, boolean inDimension, boolean rotated) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ResourceLocation dimension = inDimension ? c.getArgument("dimension", ResourceLocation.class) : null;
        ServerLevel target = dimension == null ? p.m_9236_() : p.f_8924_.m_129880_(Launcher.dimension(dimension));
        if (target == null) throw new CommandSyntaxException("Unknown dimension '" + dimension + "'");
        double[] v = at(c, p);
        if (MinecraftForge.EVENT_BUS.post(new EntityTeleportEvent.TeleportCommand(p))) return 0;
        float yaw = rotated ? (float) coord(c, "yaw", p.m_146908_()) : p.m_146908_(), pitch = rotated ? (float) coord(c, "pitch", p.m_146909_()) : p.m_146909_();
        p.m_8999_(target, v[0], v[1], v[2], yaw, pitch);
        ok(c, "Teleported " + p.m_36316_().getName() + " to " + v[0] + ", " + v[1] + ", " + v[2]);
        return 1;
    }

    private static int summon(CommandContext<CommandSourceStack> c, boolean at) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ResourceLocation id = c.getArgument("entity", ResourceLocation.class);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        ServerLevel level = p.m_9236_();
        Entity e = type == null ? null : type.m_20615_(level);
        if (e == null) throw new CommandSyntaxException("Unable to summon entity '" + id + "'");
        double[] v = at ? at(c, p) : new double[] { p.m_20185_(), p.m_20186_(), p.m_20189_() };
        e.m_7678_(v[0], v[1], v[2], e.m_146908_(), e.m_146909_());
        if (e instanceof Mob mob) mob.m_6518_(level, level.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
        if (!level.m_7967_(e)) throw new CommandSyntaxException("Unable to summon entity '" + id + "'");
        ok(c, "Summoned new " + id);
        return 1;
    }

    // The targets: every entity of a kind in the player's level (@e[type=<id>]).
    private static int kill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Only this selector form parses, where vanilla /kill takes any selector or none, which
        // kills the source.
        Matcher type = SELECTOR.matcher(c.getArgument("targets", String.class));
        if (!type.matches()) throw new CommandSyntaxException("Expected @e[type=<id>]");
        ResourceLocation id = new ResourceLocation(type.group(1));
        List<Entity> targets = new ArrayList<>();
        c.getSource().m_81375_().m_9236_().m_8583_().forEach(e -> { if (id.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))) targets.add(e); });
        if (targets.isEmpty()) throw new CommandSyntaxException("No entity was found");
        targets.forEach(Entity::m_6074_);
        ok(c, "Killed " + targets.size() + " entities");
        return targets.size();
    }

    private static int effect(CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        String who = c.getArgument("targets", String.class);
        // Targets are limited to @s, @p or a player name, and @p is always the executing player
        // here, whereas vanilla's @p picks the nearest player.
        ServerPlayer p = who.equals("@s") || who.equals("@p") ? c.getSource().m_81375_() : c.getSource().m_81377_().m_6846_().m_11314_().stream()
                .filter(q -> q.m_36316_().getName().equals(who)).findFirst().orElseThrow(() -> new CommandSyntaxException("No player was found"));
        ResourceLocation id = c.getArgument("effect", ResourceLocation.class);
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) throw new CommandSyntaxException("Unknown effect '" + id + "'");
        if (!p.m_7292_(new MobEffectInstance(effect, seconds * 20, amplifier, false, true))) throw new CommandSyntaxException("Unable to apply this effect");
        ok(c, "Applied effect " + id + " to " + p.m_36316_().getName());
        return 1;
    }

    private static int place(CommandContext<CommandSourceStack> c, boolean at) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ResourceLocation id = c.getArgument("structure", ResourceLocation.class);
        Structure structure = Registry.<Structure>root(ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"))).m_7745_(id);
        if (structure == null) throw new CommandSyntaxException("Unknown structure '" + id + "'");
        double[] v = at ? at(c, p) : new double[] { p.m_20185_(), p.m_20186_(), p.m_20189_() };
        BlockPos pos = new BlockPos(v[0], v[1], v[2]);
        p.m_9236_().m_215010_().addStart(structure.place(p.m_9236_(), pos));
        ok(c, "Generated structure " + id + " at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_());
        return 1;
    }

    private static int time(CommandContext<CommandSourceStack> c, int time) {
        for (ServerLevel level : c.getSource().m_81377_().m_129785_()) level.m_8615_(time);
        ok(c, "Set the time to " + time);
        return 1;
    }
}
