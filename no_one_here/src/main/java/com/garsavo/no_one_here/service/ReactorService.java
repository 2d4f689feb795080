/*
 * Runs a multi-block reactor that a player starts by right-clicking its core once the surrounding
 * blocks match a bundled structure template, then drives it through warm-up, crystal-waiting and
 * sending phases. Each active reactor is a CompoundTag kept in WorldAnomalyState, and the
 * per-level tick rewrites that list as phases advance or entries end. In the sending phase the
 * owner enters a ghost mode, stored as a flag in their persistent data, that tickPlayer reapplies
 * every tick until the owner is teleported and the flag is cleared. The template is parsed from
 * NBT once and cached on the instance.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.network.ReactorGhostPacket;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.util.DebugLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public final class ReactorService {
    private static final ResourceLocation REACTOR_STRUCTURE =
            new ResourceLocation("no_one_here", "structures/reactor.nbt");
    /**
     * Durations are in ticks of level time: 200 ticks of warm-up, a 12000-tick window to drop a
     * crystal, then 200 ticks of sending with ghost mode starting 100 ticks in.
     */
    private static final int WARMUP_TICKS = 200;
    private static final int CRYSTAL_TIMEOUT_TICKS = 12000;
    private static final int SEND_TICKS = 200;
    private static final int GHOST_START_TICKS = 100;

    /**
     * Stored under the "phase" key; any other value makes tickReactor drop the entry.
     */
    private static final int PHASE_WARMUP = 0;
    private static final int PHASE_AWAITING_CRYSTAL = 1;
    private static final int PHASE_SENDING = 2;
    /**
     * The key in persistent player data that links setGhostMode with tickPlayer, so the ghost
     * state holds from tick to tick until setGhostMode clears it.
     */
    private static final String GHOST_MODE_TAG = "no_one_here.reactor_ghost_mode";

    /**
     * Null until the first match attempt, then a cached list shared by every level this instance
     * serves.
     */
    private List<TemplateBlock> reactorTemplate;
    private Vec3i reactorTemplateSize = Vec3i.f_123288_;

    /**
     * Called each tick for a player; it marks the current dimension visited on every tick, whether
     * or not ghost mode is on.
     */
    public void tickPlayer(ServerPlayer player) {
        DimensionRouteService.markCurrentDimensionVisited(player);

        if (player.getPersistentData().m_128471_(GHOST_MODE_TAG)) {
            player.f_19794_ = true;
            player.m_20242_(false);
            player.m_6853_(false);
            player.f_19789_ = 0.0F;
            // Scales the first and third components read from m_20184_ by 0.92 and keeps the
            // second at or below -0.12, so a ghost player keeps sinking and slowly loses sideways
            // motion.
            player.m_20334_(player.m_20184_().f_82479_ * 0.92D, Math.min(player.m_20184_().f_82480_, -0.12D), player.m_20184_().f_82481_ * 0.92D);
        }
    }

    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        // After activation the core is replaced by REACTOR_INITIALIZED, so a second click on the
        // same block fails here and never records a duplicate reactor.
        if (!level.m_8055_(event.getPos()).m_60713_(No_one_here.REACTOR_CORE.get())) {
            return;
        }
        if (!matchesReactor(level, event.getPos())) {
            return;
        }

        // Cancelling with SUCCESS stops the normal block interaction from running after the
        // reactor takes over the click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        level.m_5594_(null, event.getPos(), SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.m_7731_(event.getPos(), No_one_here.REACTOR_INITIALIZED.get().m_49966_(), 3);
        player.m_213846_(Component.m_237115_("message.no_one_here.reactor.starting"));

        // This tag holds all reactor state; phaseStart plus phase let tickReactor measure elapsed
        // time within the current phase.
        CompoundTag reactor = new CompoundTag();
        reactor.m_128359_("dimension", level.m_46472_().m_135782_().toString());
        reactor.m_128405_("x", event.getPos().m_123341_());
        reactor.m_128405_("y", event.getPos().m_123342_());
        reactor.m_128405_("z", event.getPos().m_123343_());
        reactor.m_128356_("phaseStart", level.m_46467_());
        reactor.m_128405_("phase", PHASE_WARMUP);
        reactor.m_128362_("player", player.m_20148_());
        WorldAnomalyState.get(level).addActiveReactor(reactor);
    }

    public void onLevelTick(ServerLevel level) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        ListTag reactors = state.getActiveReactors();
        if (reactors.isEmpty()) {
            return;
        }

        // The list is rebuilt instead of edited in place; entries for other dimensions are copied
        // through unchanged, since only this level's reactors can be ticked here.
        ListTag updated = new ListTag();
        boolean changed = false;
        for (Tag tag : reactors) {
            // Entries that are not compounds are dropped, and the change flag makes sure the
            // cleaned list is saved.
            if (!(tag instanceof CompoundTag reactor)) {
                changed = true;
                continue;
            }
            if (!level.m_46472_().m_135782_().toString().equals(reactor.m_128461_("dimension"))) {
                updated.add(reactor);
                continue;
            }

            TickResult result = tickReactor(level, reactor);
            if (result.shouldKeep()) {
                updated.add(reactor);
            }
            changed |= result.didChange();
        }

        // Writes back only when some entry advanced or was removed, so idle reactors cost no state
        // update.
        if (changed || updated.size() != reactors.size()) {
            state.setActiveReactors(updated);
        }
    }

    /**
     * Advances one reactor by one tick and tells the caller whether to keep it and whether it
     * changed; each phase transition resets phaseStart so elapsed counts from the new phase.
     * Example: started at time 1000, warm-up ends at 1200, and without a crystal the explosion
     * comes at 13200.
     */
    private TickResult tickReactor(ServerLevel level, CompoundTag reactor) {
        BlockPos pos = new BlockPos(reactor.m_128451_("x"), reactor.m_128451_("y"), reactor.m_128451_("z"));
        int phase = reactor.m_128451_("phase");
        long elapsed = level.m_46467_() - reactor.m_128454_("phaseStart");

        if (phase == PHASE_WARMUP) {
            if (elapsed < WARMUP_TICKS) {
                return TickResult.keep();
            }
            sendToOwner(level, reactor, Component.m_237115_("message.no_one_here.reactor.awaiting_crystal"));
            reactor.m_128405_("phase", PHASE_AWAITING_CRYSTAL);
            reactor.m_128356_("phaseStart", level.m_46467_());
            return TickResult.changedKeep();
        }

        if (phase == PHASE_AWAITING_CRYSTAL) {
            // If the initialized block has been broken or replaced, the reactor is dropped
            // quietly, with no explosion.
            if (!level.m_8055_(pos).m_60713_(No_one_here.REACTOR_INITIALIZED.get())) {
                return TickResult.remove();
            }

            // The crystal is checked before the timeout, so a crystal found on the timeout tick
            // still completes the reactor.
            ItemEntity crystal = findCrystal(level, pos);
            if (crystal != null) {
                consumeCrystal(crystal);
                level.m_7731_(pos, No_one_here.REACTOR_FINISHED.get().m_49966_(), 3);
                level.m_5594_(null, pos, SoundEvents.f_11860_, SoundSource.BLOCKS, 1.0F, 1.0F);
                sendToOwner(level, reactor, createSendingMessage());
                reactor.m_128405_("phase", PHASE_SENDING);
                reactor.m_128356_("phaseStart", level.m_46467_());
                reactor.m_128379_("ghostStarted", false);
                return TickResult.changedKeep();
            }

            if (elapsed >= CRYSTAL_TIMEOUT_TICKS) {
                // Explodes at the block centre with power 5.0 and BREAK interaction, then the
                // entry is removed.
                level.m_46511_(null, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D,
                        5.0F, Explosion.BlockInteraction.BREAK);
                return TickResult.remove();
            }
            return TickResult.keep();
        }

        if (phase == PHASE_SENDING) {
            spawnBeaconGlow(level, pos);
            // The ghostStarted flag makes ghost mode fire once; if the owner is offline then, the
            // flag is still set and they are never ghosted. Returning here defers the teleport
            // check to a later tick.
            if (elapsed >= GHOST_START_TICKS && !reactor.m_128471_("ghostStarted")) {
                ServerPlayer owner = getOwner(level, reactor);
                if (owner != null) {
                    setGhostMode(owner, true);
                }
                reactor.m_128379_("ghostStarted", true);
                return TickResult.changedKeep();
            }
            // An owner who is offline at this point is not teleported, but the reactor entry is
            // still removed.
            if (elapsed >= SEND_TICKS) {
                ServerPlayer owner = getOwner(level, reactor);
                if (owner != null) {
                    teleportOwnerAfterReactor(level, owner);
                }
                return TickResult.remove();
            }
            return TickResult.keep();
        }

        return TickResult.remove();
    }

    /**
     * Searches the block's box grown by 1.0 on each side and returns the first item entity holding
     * ASYNC_CRYSTAL, or null.
     */
    private ItemEntity findCrystal(ServerLevel level, BlockPos pos) {
        AABB box = new AABB(pos).m_82400_(1.0D);
        for (ItemEntity item : level.m_45976_(ItemEntity.class, box)) {
            if (item.m_32055_().m_150930_(ModItems.ASYNC_CRYSTAL.get())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Takes one item from the stack: a stack of one or fewer removes the entity, and a larger one
     * is shrunk by one and set back on the entity.
     */
    private void consumeCrystal(ItemEntity crystal) {
        ItemStack stack = crystal.m_32055_();
        if (stack.m_41613_() <= 1) {
            crystal.m_146870_();
            return;
        }
        stack.m_41774_(1);
        crystal.m_32045_(stack);
    }

    /**
     * Runs only on even level times and places 8 particles in a column from 1.0 to 7.3 blocks
     * above the block, spaced 0.9 apart.
     */
    private void spawnBeaconGlow(ServerLevel level, BlockPos pos) {
        if (level.m_46467_() % 2L != 0L) {
            return;
        }
        double x = pos.m_123341_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;
        for (int i = 0; i < 8; i++) {
            level.m_8767_(ParticleTypes.f_123810_, x, pos.m_123342_() + 1.0D + i * 0.9D, z, 1, 0.02D, 0.05D, 0.02D, 0.0D);
        }
    }

    private void sendToOwner(ServerLevel level, CompoundTag reactor, Component message) {
        ServerPlayer player = getOwner(level, reactor);
        if (player != null) {
            player.m_213846_(message);
        }
    }

    /**
     * Returns null when the tag has no player UUID or the lookup finds no player; every caller
     * checks for null.
     */
    private ServerPlayer getOwner(ServerLevel level, CompoundTag reactor) {
        if (!reactor.m_128403_("player")) {
            return null;
        }
        return level.m_7654_().m_6846_().m_11259_(reactor.m_128342_("player"));
    }

    private Component createSendingMessage() {
        return Component.m_237119_()
                .m_7220_(Component.m_237115_("message.no_one_here.reactor.sending_prefix"))
                .m_7220_(Component.m_237113_("Ovverworld").m_130940_(ChatFormatting.OBFUSCATED));
    }

    private void teleportOwnerAfterReactor(ServerLevel source, ServerPlayer player) {
        setGhostMode(player, false);
        DimensionRouteService.teleportToRandomUnvisitedOrOverworld(source, player);
    }

    /**
     * Stores the flag and sets the player field to match, and on exit zeros the first and third
     * motion components while keeping only upward second-component motion, so no downward drift
     * carries over. The packet tells that player's client the new mode.
     */
    private void setGhostMode(ServerPlayer player, boolean active) {
        player.getPersistentData().m_128379_(GHOST_MODE_TAG, active);
        player.f_19794_ = active;
        if (!active) {
            player.m_20334_(0.0D, Math.max(player.m_20184_().f_82480_, 0.0D), 0.0D);
        }
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ReactorGhostPacket(active));
    }

    /**
     * Tries each template core as the anchor first: with a core at template offset (2,0,2) and a
     * click at (100,64,100), the origin tested is (98,64,98).
     */
    private boolean matchesReactor(ServerLevel level, BlockPos reactorPos) {
        List<TemplateBlock> template = getReactorTemplate(level);
        if (template.isEmpty()) {
            return false;
        }

        for (TemplateBlock core : template) {
            if (!core.state().m_60713_(No_one_here.REACTOR_CORE.get())) {
                continue;
            }
            BlockPos origin = reactorPos.m_121996_(core.relative());
            if (matchesAt(level, template, origin)) {
                return true;
            }
        }

        // The brute-force fallback needs a positive size on every axis, or its loops would test
        // nothing.
        if (reactorTemplateSize.m_123341_() <= 0
                || reactorTemplateSize.m_123342_() <= 0
                || reactorTemplateSize.m_123343_() <= 0) {
            return false;
        }

        // Fallback: try every origin offset within the template bounds.
        for (int x = 0; x < reactorTemplateSize.m_123341_(); x++) {
            for (int y = 0; y < reactorTemplateSize.m_123342_(); y++) {
                for (int z = 0; z < reactorTemplateSize.m_123343_(); z++) {
                    // Every offset inside the bounds is tried as the clicked block's place in the
                    // template, so a size of 5x4x5 means up to 100 origin checks.
                    BlockPos origin = reactorPos.m_7918_(-x, -y, -z);
                    if (matchesAt(level, template, origin)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares block types only, ignoring block-state properties; template entries for which
     * m_60795_ is true, or that are Blocks.f_50454_, are skipped, so the world may hold anything
     * there.
     */
    private boolean matchesAt(ServerLevel level, List<TemplateBlock> template, BlockPos origin) {
        for (TemplateBlock block : template) {
            BlockState expected = block.state();
            if (expected.m_60795_() || expected.m_60713_(Blocks.f_50454_)) {
                continue;
            }
            BlockState actual = level.m_8055_(origin.m_121955_(block.relative()));
            if (actual.m_60734_() != expected.m_60734_()) {
                return false;
            }
        }
        return true;
    }

    private List<TemplateBlock> getReactorTemplate(ServerLevel level) {
        if (reactorTemplate != null) {
            return reactorTemplate;
        }

        // The cache is assigned before loading, so a missing or unreadable file leaves an empty
        // cached list; later calls return it without retrying, and matchesReactor then always
        // fails.
        reactorTemplate = new ArrayList<>();
        Optional<Resource> resource = level.m_7654_().m_177941_().m_213713_(REACTOR_STRUCTURE);
        if (resource.isEmpty()) {
            DebugLogger.info("Reactor template not found: {}", REACTOR_STRUCTURE);
            return reactorTemplate;
        }

        try (InputStream input = resource.get().m_215507_()) {
            CompoundTag root = NbtIo.m_128939_(input);
            // The numbers 3 and 10 are the NBT tag type ids for int and compound, so only int
            // lists and compound lists are read.
            ListTag size = root.m_128437_("size", 3);
            if (size.size() >= 3) {
                // The size stays at the initial Vec3i value unless all three components are
                // present.
                reactorTemplateSize = new Vec3i(size.m_128763_(0), size.m_128763_(1), size.m_128763_(2));
            }
            List<BlockState> palette = readPalette(root.m_128437_("palette", 10));
            ListTag blocks = root.m_128437_("blocks", 10);

            for (Tag blockTag : blocks) {
                if (!(blockTag instanceof CompoundTag block)) {
                    continue;
                }
                int stateIndex = block.m_128451_("state");
                // Blocks whose palette index is out of range or whose position has fewer than
                // three ints are skipped instead of failing the whole template.
                if (stateIndex < 0 || stateIndex >= palette.size()) {
                    continue;
                }
                ListTag pos = block.m_128437_("pos", 3);
                if (pos.size() < 3) {
                    continue;
                }
                reactorTemplate.add(new TemplateBlock(
                        new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)),
                        palette.get(stateIndex)));
            }
        } catch (IOException e) {
            DebugLogger.info("Failed to read reactor template: {}", e.getMessage());
        }

        return reactorTemplate;
    }

    private List<BlockState> readPalette(ListTag paletteTag) {
        List<BlockState> palette = new ArrayList<>();
        for (Tag tag : paletteTag) {
            if (tag instanceof CompoundTag stateTag) {
                palette.add(readBlockState(stateTag));
            }
        }
        // A palette with no readable entries gets one default entry, so state index 0 still
        // resolves.
        if (palette.isEmpty()) {
            palette.add(Blocks.f_50016_.m_49966_());
        }
        return palette;
    }

    private BlockState readBlockState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        // An unparsable name falls back to Blocks.f_50016_, and a null registry result returns
        // that block's default state.
        Block block = id == null ? Blocks.f_50016_ : ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) {
            return Blocks.f_50016_.m_49966_();
        }

        BlockState state = block.m_49966_();
        if (!tag.m_128425_("Properties", 10)) {
            return state;
        }

        CompoundTag properties = tag.m_128469_("Properties");
        StateDefinition<Block, BlockState> definition = block.m_49965_();
        // Applies each property named in the tag to the default state; keys the block does not
        // define are skipped.
        for (String key : properties.m_128431_()) {
            Property<?> property = definition.m_61081_(key);
            if (property != null) {
                state = setProperty(state, property, properties.m_128461_(key));
            }
        }
        return state;
    }

    /**
     * The type parameter ties the parsed value to its property so the state can be set in a
     * type-safe way; a value that fails to parse leaves the state unchanged.
     */
    private <T extends Comparable<T>> BlockState setProperty(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value)
                .map(parsed -> state.m_61124_(property, parsed))
                .orElse(state);
    }

    /**
     * One template entry: its offset from the template origin and the block state expected there.
     */
    private record TemplateBlock(BlockPos relative, BlockState state) {
    }

    /**
     * shouldKeep decides whether the entry stays in the list, and didChange whether the list must
     * be saved; remove always counts as a change.
     */
    private record TickResult(boolean shouldKeep, boolean didChange) {
        private static TickResult keep() {
            return new TickResult(true, false);
        }

        private static TickResult changedKeep() {
            return new TickResult(true, true);
        }

        private static TickResult remove() {
            return new TickResult(false, true);
        }
    }
}
