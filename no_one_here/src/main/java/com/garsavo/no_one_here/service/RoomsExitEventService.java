/*
 * Runs the exit from the Rooms dimension and the stay in the In Between dimension on the server.
 * Right-clicking a broadcaster block that sits in a valid structure starts a per-player
 * ExitSequence, which tickPlayer advances one step per call: sounds and messages at fixed steps,
 * then at step 340 a teleport into the In Between. There an InBetweenSession shows rotating titles
 * and, after RED_SUN_TICKS steps, returns the player to the overworld spawn. While a player is in
 * the In Between, the event handlers cancel block breaking, placing, interaction and teleports,
 * and blocksCommand returns true. Both maps are in memory only and are cleared on logout.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.network.ExternalRadioSoundPacket;
import com.garsavo.no_one_here.network.InBetweenMusicPacket;
import com.garsavo.no_one_here.network.InBetweenTitleOverlayPacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.PacketDistributor;

public final class RoomsExitEventService {
    private static final int CONNECT_TICK = 0;
    private static final int BEACON_TICK = 20;
    private static final int NOISE_TICK = 40;
    private static final int ESTABLISHED_TICK = 240;
    private static final int TELEPORT_TICK = 340;
    private static final int RED_SUN_TICKS = 442 + 5121;
    private static final BlockPos IN_BETWEEN_SPAWN = new BlockPos(0, 1, 0);
    private static final String[] IN_BETWEEN_TITLE_KEYS = new String[]{
            "title.no_one_here.in_between.0",
            "title.no_one_here.in_between.1",
            "title.no_one_here.in_between.2",
            "title.no_one_here.in_between.3",
            "title.no_one_here.in_between.4",
            "title.no_one_here.in_between.5",
            "title.no_one_here.in_between.6",
            "title.no_one_here.in_between.7"
    };

    private final Map<UUID, ExitSequence> exits = new HashMap<>();
    private final Map<UUID, InBetweenSession> inBetween = new HashMap<>();

    public boolean onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return false;
        }
        if (!(player.f_19853_ instanceof ServerLevel level)) {
            return false;
        }
        // Checked before the dimension test, so every right-click in the In Between is cancelled
        // and reported as handled.
        if (isInBetween(player)) {
            event.setCanceled(true);
            return true;
        }
        if (level.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            return false;
        }
        if (!level.m_8055_(event.getPos()).m_60713_(No_one_here.ROOMS_BROADCASTER.get())) {
            return false;
        }
        if (!isExitStructure(level, event.getPos())) {
            return false;
        }
        // A new click replaces any running sequence for the player, restarting it from step 0; the
        // click itself is cancelled.
        exits.put(player.m_20148_(), new ExitSequence(event.getPos().m_7949_()));
        event.setCanceled(true);
        return true;
    }

    public void tickPlayer(ServerPlayer player) {
        // Leaving the In Between drops its session, so a later visit starts the title and return
        // timers from zero.
        if (player.f_19853_.m_46472_() == ModDimensions.IN_BETWEEN_LEVEL) {
            tickInBetween(player);
        } else {
            inBetween.remove(player.m_20148_());
        }
        ExitSequence sequence = exits.get(player.m_20148_());
        if (sequence == null) {
            return;
        }
        // If the level is not a ServerLevel, the sequence is kept but does not advance; leaving
        // the Rooms dimension discards it.
        if (!(player.f_19853_ instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            exits.remove(player.m_20148_());
            return;
        }

        // The count is raised before the checks, so the first call sees 1; hence CONNECT_TICK + 1
        // for the connect sound, while the other events fire when the count equals 20, 40 and 240.
        sequence.ticks++;
        if (sequence.ticks == CONNECT_TICK + 1) {
            player.m_6330_(ModSounds.RADIO_CONNECT.get(), SoundSource.VOICE, 1.0F, 1.0F);
        }
        if (sequence.ticks == BEACON_TICK) {
            player.m_6330_(SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0F, 0.72F);
        }
        if (sequence.ticks == NOISE_TICK) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ExternalRadioSoundPacket(sequence.origin, true, 0));
            player.m_213846_(Component.m_237115_("message.no_one_here.rooms_exit.connecting"));
        }
        if (sequence.ticks == ESTABLISHED_TICK) {
            player.m_213846_(Component.m_237115_("message.no_one_here.rooms_exit.established"));
        }
        // The removal right after the teleport call means this runs once, even when the target
        // level is missing and the player is not moved.
        if (sequence.ticks >= TELEPORT_TICK) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ExternalRadioSoundPacket(sequence.origin, false, 11));
            teleportToInBetween(player);
            exits.remove(player.m_20148_());
        }
    }

    /**
     * Logging out ends both; a player who returns in the In Between gets a fresh session from
     * tickInBetween.
     */
    public void onPlayerLoggedOut(ServerPlayer player) {
        exits.remove(player.m_20148_());
        inBetween.remove(player.m_20148_());
    }

    public boolean blocksCommand(ServerPlayer player) {
        return isInBetween(player);
    }

    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player && isInBetween(player)) {
            event.setCanceled(true);
        }
    }

    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isInBetween(player)) {
            event.setCanceled(true);
        }
    }

    public boolean cancelInBetweenInteraction(PlayerInteractEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isInBetween(player)) {
            event.setCanceled(true);
            return true;
        }
        return false;
    }

    public void onTeleport(EntityTeleportEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isInBetween(player)) {
            event.setCanceled(true);
        }
    }

    // The broadcaster must sit on a 3x3 base, have a block on top and a redstone torch on every side.
    private boolean isExitStructure(ServerLevel level, BlockPos center) {
        // Every one of the nine blocks in the layer under the broadcaster, including the one
        // directly below it, must match; the first mismatch fails at once.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!level.m_8055_(center.m_7495_().m_7918_(dx, 0, dz)).m_60713_(Blocks.f_50330_)) {
                    return false;
                }
            }
        }
        if (!level.m_8055_(center.m_7494_()).m_60713_(Blocks.f_50183_)) {
            return false;
        }
        // All four horizontal neighbours at the broadcaster's own height are checked, and each may
        // be either of the two block types accepted by isRedstoneTorch.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (!isRedstoneTorch(level, center.m_121945_(direction))) {
                return false;
            }
        }
        return true;
    }

    private boolean isRedstoneTorch(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(Blocks.f_50174_) || level.m_8055_(pos).m_60713_(Blocks.f_50123_);
    }

    private void teleportToInBetween(ServerPlayer player) {
        ServerLevel target = player.f_8924_.m_129880_(ModDimensions.IN_BETWEEN_LEVEL);
        if (target == null) {
            return;
        }
        // The chunk at the spawn is requested before moving the player; shifting right by 4 turns
        // block coordinates into chunk coordinates, here 0 and 0.
        target.m_6325_(IN_BETWEEN_SPAWN.m_123341_() >> 4, IN_BETWEEN_SPAWN.m_123343_() >> 4);
        player.m_8999_(target,
                IN_BETWEEN_SPAWN.m_123341_() + 0.5D,
                IN_BETWEEN_SPAWN.m_123342_(),
                IN_BETWEEN_SPAWN.m_123343_() + 0.5D,
                player.m_146908_(),
                player.m_146909_());
        player.m_9158_(target.m_46472_(), IN_BETWEEN_SPAWN, player.m_146908_(), true, false);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new InBetweenMusicPacket(true));
        // Putting a new session replaces any old one, so the timers count from this teleport.
        inBetween.put(player.m_20148_(), new InBetweenSession());
    }

    private void tickInBetween(ServerPlayer player) {
        // computeIfAbsent covers players who are in the In Between without a session from this
        // teleport, such as after logging back in.
        InBetweenSession session = inBetween.computeIfAbsent(player.m_20148_(), uuid -> new InBetweenSession());
        session.ticks++;
        // The first title comes at step 400; later ones follow every 20 plus a random draw bounded
        // by 11 seconds, e.g. a draw of 5 gives 500 steps. titleIndex cycles through the eight
        // keys in order, wrapping with the modulo.
        if (session.ticks >= session.nextTitleTick) {
            sendTitle(player, IN_BETWEEN_TITLE_KEYS[session.titleIndex++ % IN_BETWEEN_TITLE_KEYS.length]);
            session.nextTitleTick = session.ticks + 20 * (20 + player.m_217043_().m_188503_(11));
        }
        // If the overworld is missing, the session is still removed, so the next call recreates it
        // at zero and the whole countdown repeats.
        if (session.ticks >= RED_SUN_TICKS && player.f_19853_ instanceof ServerLevel level) {
            ServerLevel overworld = level.m_7654_().m_129880_(Level.f_46428_);
            if (overworld != null) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new InBetweenMusicPacket(false));
                DimensionSafetyService.teleportAndSetRespawn(player, overworld, overworld.m_220360_());
                player.m_6330_(ModSounds.NEW_WORLD.get(), SoundSource.VOICE, 1.0F, 1.0F);
            }
            inBetween.remove(player.m_20148_());
        }
    }

    private void sendTitle(ServerPlayer player, String titleKey) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new InBetweenTitleOverlayPacket("translate:" + titleKey, 40, 120, 40));
    }

    private boolean isInBetween(ServerPlayer player) {
        return player.f_19853_.m_46472_() == ModDimensions.IN_BETWEEN_LEVEL;
    }

    /**
     * origin is the clicked broadcaster, used as the position in the radio sound packets; ticks
     * counts tickPlayer calls since the click.
     */
    private static final class ExitSequence {
        private final BlockPos origin;
        private int ticks;

        private ExitSequence(BlockPos origin) {
            this.origin = origin;
        }
    }

    private static final class InBetweenSession {
        private int ticks;
        private int titleIndex;
        private int nextTitleTick = 400;
    }
}
