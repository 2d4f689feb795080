/*
 * Runs a per-player loop event in the rooms dimension. After a random wait, it records the moving
 * player's pose on each tick, then leaves a frozen copy of the player at the start of the last few
 * seconds of that path. When the player looks at the copy, the copy turns toward them. The player
 * is then moved into its place while a second copy stands where they were, and after a short delay
 * they are sent back. A map from player UUID to Scene holds all state: tickPlayer must run once
 * per player tick and dispatches on the scene's Phase, while the chat, block-place, logout and
 * block-break hooks read or drop the same scene.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.entity.WheatFriendEntity;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.network.RoomsTimeLoopCinematicPacket;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class RoomsTimeLoopService {
    /**
     * The wait before a loop runs is drawn between 7200 and 12000 ticks, and a due wait that finds
     * the player standing still is retried after 600 ticks.
     */
    private static final int MIN_DELAY_TICKS = 20 * 60 * 6;
    private static final int MAX_DELAY_TICKS = 20 * 60 * 10;
    private static final int RETRY_DELAY_TICKS = 20 * 30;

    /**
     * Recording ends after 20 unbroken still ticks or 2400 ticks in total. Only the last 80 frames
     * are kept for the copy, and a recording under 10 frames is dropped.
     */
    private static final int STOP_STILL_TICKS = 20;
    private static final int MAX_RECORDING_TICKS = 20 * 60 * 2;
    private static final int PLAYBACK_WINDOW_TICKS = 20 * 4;
    private static final int MIN_RECORDING_FRAMES = 10;
    /**
     * Counts for the stages after the copy is seen: 20 ticks before the first swap, 60 ticks sent
     * with the cinematic packet, 20 ticks before the return, and 120 ticks for the effect given to
     * the player.
     */
    private static final int SEEN_TELEPORT_DELAY_TICKS = 20;
    private static final int CINEMATIC_TICKS = 60;
    private static final int SECOND_SWAP_DELAY_TICKS = 20;
    private static final int EVENT_SLOWNESS_TICKS = 120;

    /**
     * SEEN_DOT is the least cosine between the look direction and the direction to the copy, a
     * cone of about 65 degrees. MOVE_EPSILON_SQR is a squared distance, so a player counts as
     * moving above 0.08 blocks.
     */
    private static final double SEEN_DOT = 0.42D;
    private static final double MOVE_EPSILON_SQR = 0.0064D;

    /**
     * One scene per player UUID. A scene replaced by scheduleNext is no longer in this map, so a
     * method must stop using the old object after calling it.
     */
    private final Map<UUID, Scene> scenes = new HashMap<>();

    public void tickPlayer(ServerPlayer player) {
        // Leaving the rooms dimension ends any scene and removes its copies, so coming back later
        // starts a fresh random wait.
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            removeScene(player, false);
            return;
        }

        // A player first seen here gets a waiting scene whose start tick is the current level time
        // plus a random delay.
        Scene scene = this.scenes.computeIfAbsent(player.m_20148_(), id -> new Scene(level.m_46467_() + this.nextDelay(player)));

        if (scene.phase == Phase.WAITING) {
            this.tickWaiting(level, player, scene);
        } else if (scene.phase == Phase.RECORDING) {
            this.tickRecording(level, player, scene);
        } else if (scene.phase == Phase.PAUSED) {
            this.tickPaused(level, player, scene);
        } else if (scene.phase == Phase.SEEN_DELAY) {
            this.tickSeenDelay(level, player, scene);
        } else if (scene.phase == Phase.SECOND_SWAP) {
            this.tickSecondSwap(level, player, scene);
        }
    }

    /**
     * Skips the wait: any current scene and its copies are removed, and recording starts on this
     * tick whether or not the player is moving. Returns false outside the rooms dimension.
     */
    public boolean forceStart(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            return false;
        }

        this.removeScene(player, false);
        Scene scene = new Scene(level.m_46467_());
        this.scenes.put(player.m_20148_(), scene);
        this.startRecording(player, scene);
        return true;
    }

    public void onPlayerLoggedOut(ServerPlayer player) {
        this.removeScene(player, false);
    }

    /**
     * Chat is stamped with the recording tick it arrived on, which equals the index of the frame
     * recorded that tick. Null or blank text, and anything outside RECORDING, is ignored.
     */
    public void onChat(ServerPlayer player, String rawText) {
        Scene scene = this.scenes.get(player.m_20148_());
        if (scene == null || scene.phase != Phase.RECORDING || rawText == null || rawText.isBlank()) {
            return;
        }

        scene.chatEvents.add(new ChatEvent(scene.recordTicks, rawText));
    }

    /**
     * Block placements are stamped with the recording tick in the same way as chat, and only while
     * recording.
     */
    public void onBlockPlace(ServerPlayer player, BlockPos pos, BlockState state) {
        Scene scene = this.scenes.get(player.m_20148_());
        if (scene == null || scene.phase != Phase.RECORDING) {
            return;
        }

        scene.blockEvents.add(new PlacedBlockEvent(scene.recordTicks, pos.m_7949_(), state));
    }

    /**
     * Checks the scenes of all players, not only this one: a break is refused when it targets the
     * block directly under any paused, seen or swapping copy. The actor is looked up first and the
     * anchor is the fallback, because after the first swap actorId is null.
     */
    public boolean shouldProtectBlockBreak(ServerPlayer player, BlockPos pos) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            return false;
        }

        for (Scene scene : this.scenes.values()) {
            if (scene.phase == Phase.PAUSED || scene.phase == Phase.SEEN_DELAY || scene.phase == Phase.SECOND_SWAP) {
                if (!(player.f_19853_ instanceof ServerLevel level)) {
                    continue;
                }

                WheatFriendEntity actor = scene.actorId != null ? this.findActor(level, scene.actorId) : null;
                if (actor == null && scene.anchorId != null) {
                    actor = this.findActor(level, scene.anchorId);
                }
                if (actor == null) {
                    continue;
                }

                // The block the stand-in is standing on must not be broken.
                BlockPos below = actor.m_20183_().m_7495_();
                if (!below.equals(pos)) {
                    continue;
                }

                return true;
            }
        }

        return false;
    }

    private void tickWaiting(ServerLevel level, ServerPlayer player, Scene scene) {
        // Until the start tick nothing happens. Once it is reached, a still player pushes the
        // start back by 600 ticks, and the stored position becomes the base for the next check.
        if (level.m_46467_() < scene.nextStartTick) {
            return;
        }

        // With no stored position yet, isMoving reports true, so the first due check starts
        // recording at once.
        if (!this.isMoving(player, scene)) {
            scene.nextStartTick = level.m_46467_() + RETRY_DELAY_TICKS;
            scene.lastPlayerPos = player.m_20182_();
            return;
        }

        this.startRecording(player, scene);
    }

    /**
     * Resets all per-recording state and records frame 0 on the starting tick, so frame indices
     * and recordTicks stay equal: after n ticks of recording there are n + 1 frames.
     */
    private void startRecording(ServerPlayer player, Scene scene) {
        scene.phase = Phase.RECORDING;
        scene.frames.clear();
        scene.blockEvents.clear();
        scene.chatEvents.clear();
        scene.recordTicks = 0;
        scene.stillTicks = 0;
        scene.lastPlayerPos = player.m_20182_();
        this.recordFrame(player, scene);
    }

    private void tickRecording(ServerLevel level, ServerPlayer player, Scene scene) {
        scene.recordTicks++;
        boolean moving = this.isMoving(player, scene);
        // Any movement resets the still counter, so only 20 consecutive still ticks end the
        // recording early.
        scene.stillTicks = moving ? 0 : scene.stillTicks + 1;
        scene.lastPlayerPos = player.m_20182_();
        this.recordFrame(player, scene);

        // A finished recording with at least 10 frames becomes a paused copy. A shorter one is
        // discarded and a new wait is scheduled.
        if (scene.recordTicks >= MAX_RECORDING_TICKS || scene.stillTicks >= STOP_STILL_TICKS) {
            if (scene.frames.size() >= MIN_RECORDING_FRAMES) {
                this.preparePausedPlayback(level, player, scene);
            } else {
                this.scheduleNext(level, player);
            }
        }
    }

    /**
     * Keeps only the last 80 frames, then spawns a copy of the player on the first of them, moved
     * onto ground by findGroundedFrame and facing the recorded way. If the entity cannot be
     * created, the scene is replaced by a new wait.
     */
    private void preparePausedPlayback(ServerLevel level, ServerPlayer player, Scene scene) {
        this.trimToPlaybackWindow(scene);

        WheatFriendEntity actor = ModEntities.WHEAT_FRIEND.get().m_20615_(level);
        if (actor == null || scene.frames.isEmpty()) {
            this.scheduleNext(level, player);
            return;
        }

        Frame first = this.findGroundedFrame(level, scene.frames.get(0));
        // The grounded frame replaces frame 0 because tickPaused pins the copy to frame 0 on every
        // tick.
        scene.frames.set(0, first);

        // The copy is set up from the player and receives copies of the player's equipment before
        // it is added to the level.
        actor.init(player, player);
        actor.m_6593_(null);
        actor.m_20340_(false);
        this.copyEquipment(player, actor);
        actor.m_21557_(true);
        actor.m_20242_(false);
        actor.m_6034_(first.x, first.y, first.z);
        actor.m_146922_(first.yRot);
        actor.m_146926_(first.xRot);
        actor.m_5616_(first.yHeadRot);
        actor.f_20883_ = first.yRot;

        level.m_7967_(actor);
        scene.phase = Phase.PAUSED;
        // Later ticks find the copy only through this UUID, so a copy that has gone from the level
        // makes the next tick reschedule.
        scene.actorId = actor.m_20148_();
    }

    /**
     * While paused, the copy is put back on frame 0 with zero velocity each tick so it cannot
     * drift. The first tick on which canPlayerSee passes moves to SEEN_DELAY with a 20-tick
     * countdown and gives the player the EVENT_SLOWNESS_TICKS effect.
     */
    private void tickPaused(ServerLevel level, ServerPlayer player, Scene scene) {
        WheatFriendEntity actor = scene.actorId == null ? null : this.findActor(level, scene.actorId);
        if (actor == null) {
            this.scheduleNext(level, player);
            return;
        }

        // Hold the stand-in frozen at the start of the recorded window.
        Frame first = scene.frames.isEmpty() ? null : scene.frames.get(0);
        if (first != null) {
            actor.m_6034_(first.x, first.y, first.z);
            actor.m_146922_(first.yRot);
            actor.m_146926_(first.xRot);
            actor.m_5616_(first.yHeadRot);
            actor.f_20883_ = first.yRot;
            actor.m_20256_(Vec3.f_82478_);
        }

        if (this.canPlayerSee(player, actor)) {
            scene.phase = Phase.SEEN_DELAY;
            scene.seenDelayTicks = SEEN_TELEPORT_DELAY_TICKS;
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, EVENT_SLOWNESS_TICKS, 0, false, false, true));
        }
    }

    /**
     * Each tick the copy is held still and turned toward the player's eyes. The counter starts at
     * 20 and is lowered before the test, so the swap happens on the 20th tick of this phase.
     */
    private void tickSeenDelay(ServerLevel level, ServerPlayer player, Scene scene) {
        WheatFriendEntity actor = scene.actorId == null ? null : this.findActor(level, scene.actorId);
        if (actor == null) {
            this.scheduleNext(level, player);
            return;
        }

        actor.m_20256_(Vec3.f_82478_);
        this.lookAt(actor, player.m_146892_());
        scene.seenDelayTicks--;
        if (scene.seenDelayTicks > 0) {
            return;
        }

        this.startTeleportEvents(level, player, scene, actor);
    }

    /**
     * Both poses are captured before anything moves, because the copy is discarded and the player
     * is teleported before either spot is used.
     */
    private void startTeleportEvents(ServerLevel level, ServerPlayer player, Scene scene, WheatFriendEntity actor) {
        this.lookAt(actor, player.m_146892_());
        Frame npcFrame = new Frame(actor.m_20185_(), actor.m_20186_(), actor.m_20189_(), actor.m_146908_(), actor.m_146909_(), actor.m_6080_());
        Frame previousPlayerFrame = new Frame(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_(), player.m_6080_());

        // Put the player into the stand-in's place, then leave a new stand-in where the player was.
        actor.m_146870_();
        // The player takes the copy's position and facing, and the client then gets the cinematic
        // packet for 60 ticks.
        player.m_8999_(level, npcFrame.x, npcFrame.y, npcFrame.z, npcFrame.yRot, npcFrame.xRot);
        player.m_5616_(npcFrame.yHeadRot);

        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RoomsTimeLoopCinematicPacket(CINEMATIC_TICKS, true));

        // A second copy, the anchor, is spawned where the player just stood. If it cannot be
        // created, the player stays at the new spot and a new wait is scheduled.
        WheatFriendEntity anchor = ModEntities.WHEAT_FRIEND.get().m_20615_(level);
        if (anchor == null) {
            this.scheduleNext(level, player);
            return;
        }

        anchor.init(player, player);
        anchor.m_6593_(null);
        anchor.m_20340_(false);
        this.copyEquipment(player, anchor);
        anchor.m_21557_(true);
        anchor.m_20242_(false);
        anchor.m_6034_(previousPlayerFrame.x, previousPlayerFrame.y, previousPlayerFrame.z);
        anchor.m_146922_(previousPlayerFrame.yRot);
        anchor.m_146926_(previousPlayerFrame.xRot);
        anchor.m_5616_(previousPlayerFrame.yHeadRot);
        anchor.f_20883_ = previousPlayerFrame.yRot;
        level.m_7967_(anchor);

        // actorId is cleared because that copy was discarded above. The anchor id and the player's
        // old frame carry the scene through SECOND_SWAP for 20 ticks.
        scene.phase = Phase.SECOND_SWAP;
        scene.actorId = null;
        scene.anchorId = anchor.m_20148_();
        scene.secondSwapTicks = SECOND_SWAP_DELAY_TICKS;
        scene.secondSwapFrame = previousPlayerFrame;
    }

    /**
     * After 20 ticks the cinematic packet is sent with 0 and false, the player is moved back to
     * the pose captured before the first swap, and the anchor is removed before a new wait begins.
     * A missing anchor or frame ends the loop without moving the player back.
     */
    private void tickSecondSwap(ServerLevel level, ServerPlayer player, Scene scene) {
        WheatFriendEntity anchor = scene.anchorId == null ? null : this.findActor(level, scene.anchorId);
        if (anchor == null || scene.secondSwapFrame == null) {
            this.scheduleNext(level, player);
            return;
        }

        anchor.m_20256_(Vec3.f_82478_);
        scene.secondSwapTicks--;
        if (scene.secondSwapTicks > 0) {
            return;
        }

        Frame target = scene.secondSwapFrame;
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RoomsTimeLoopCinematicPacket(0, false));
        player.m_8999_(level, target.x, target.y, target.z, target.yRot, target.xRot);
        player.m_5616_(target.yHeadRot);
        anchor.m_146870_();
        this.scheduleNext(level, player);
    }

    private void trimToPlaybackWindow(Scene scene) {
        // Drops frames older than the last 80 and the events that belong to them, then shifts
        // event ticks so they match frame indices again. Example: with 130 frames, from = 50, so
        // frames 0 to 49 go, a chat at tick 30 is removed and one at tick 60 becomes tick 10. With
        // 80 frames or fewer nothing changes.
        int from = Math.max(0, scene.frames.size() - PLAYBACK_WINDOW_TICKS);
        if (from <= 0) {
            return;
        }

        scene.frames.subList(0, from).clear();

        // Removal runs from the end so the indices still to be visited stay valid.
        for (int i = scene.blockEvents.size() - 1; i >= 0; i--) {
            PlacedBlockEvent event = scene.blockEvents.get(i);
            if (event.tick < from) {
                scene.blockEvents.remove(i);
            }
        }

        for (int i = scene.chatEvents.size() - 1; i >= 0; i--) {
            ChatEvent event = scene.chatEvents.get(i);
            if (event.tick < from) {
                scene.chatEvents.remove(i);
            }
        }

        // Shift remaining events so their ticks are relative to the trimmed window.
        for (int i = 0; i < scene.blockEvents.size(); i++) {
            PlacedBlockEvent event = scene.blockEvents.get(i);
            scene.blockEvents.set(i, new PlacedBlockEvent(event.tick - from, event.pos, event.state));
        }

        for (int i = 0; i < scene.chatEvents.size(); i++) {
            ChatEvent event = scene.chatEvents.get(i);
            scene.chatEvents.set(i, new ChatEvent(event.tick - from, event.message));
        }

    }

    /**
     * Searches the recorded column for a spot the copy can stand on: first from the recorded block
     * down to 8 below, then 1 to 4 above, keeping x, z and rotation. The found y is the block's
     * whole y. If no spot passes canStand, the frame is returned unchanged.
     */
    private Frame findGroundedFrame(ServerLevel level, Frame frame) {
        BlockPos origin = new BlockPos(frame.x, frame.y, frame.z);
        for (int dy = 0; dy <= 8; dy++) {
            BlockPos pos = origin.m_6625_(dy);
            if (this.canStand(level, pos)) {
                return new Frame(frame.x, pos.m_123342_(), frame.z, frame.yRot, frame.xRot, frame.yHeadRot);
            }
        }

        for (int dy = 1; dy <= 4; dy++) {
            BlockPos pos = origin.m_6630_(dy);
            if (this.canStand(level, pos)) {
                return new Frame(frame.x, pos.m_123342_(), frame.z, frame.yRot, frame.xRot, frame.yHeadRot);
            }
        }

        return frame;
    }

    /**
     * The block under pos must pass both floor tests, and the block at pos and the one above it,
     * the feet and head, must each pass the shape test.
     */
    private boolean canStand(ServerLevel level, BlockPos pos) {
        BlockState floor = level.m_8055_(pos.m_7495_());
        if (floor.m_60795_() || floor.m_60812_(level, pos.m_7495_()).m_83281_()) {
            return false;
        }

        BlockState feet = level.m_8055_(pos);
        BlockState head = level.m_8055_(pos.m_7494_());
        return feet.m_60812_(level, pos).m_83281_() && head.m_60812_(level, pos.m_7494_()).m_83281_();
    }

    private void breakObstructions(ServerLevel level, Scene scene, WheatFriendEntity actor) {
        BlockPos feet = actor.m_20183_();
        this.destroyReplayObstruction(level, feet, actor);
        this.destroyReplayObstruction(level, feet.m_7494_(), actor);
    }

    private void destroyReplayObstruction(ServerLevel level, BlockPos pos, Entity breaker) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_) || state.m_60800_(level, pos) < 0.0F) {
            return;
        }
        if (!state.m_60812_(level, pos).m_83281_()) {
            level.m_46953_(pos, false, breaker);
        }
    }

    /**
     * The copy counts as seen when the dot product of the player's look direction and the
     * direction from the eyes to a point at 85% of the copy's eye height is at least 0.42, and the
     * player's own check against the actor also passes. Example: a copy straight ahead gives 1 and
     * can be seen; one exactly to the side gives 0 and cannot.
     */
    private boolean canPlayerSee(ServerPlayer player, WheatFriendEntity actor) {
        Vec3 eyes = player.m_146892_();
        Vec3 target = actor.m_20182_().m_82520_(0.0D, actor.m_20192_() * 0.85D, 0.0D);
        Vec3 toActor = target.m_82546_(eyes).m_82541_();
        Vec3 look = player.m_20154_().m_82541_();
        return look.m_82526_(toActor) >= SEEN_DOT && player.m_142582_(actor);
    }

    /**
     * Turns the copy's body, head and body-yaw field toward target from the copy's eye point. Yaw
     * is the atan2 angle minus 90, so a target straight along +z gives 90 - 90 = 0. Pitch is
     * negated, so a target above the eyes gives a negative pitch.
     */
    private void lookAt(WheatFriendEntity actor, Vec3 target) {
        Vec3 eyes = actor.m_20182_().m_82520_(0.0D, actor.m_20192_(), 0.0D);
        Vec3 delta = target.m_82546_(eyes);
        double horizontal = Math.sqrt((delta.f_82479_ * delta.f_82479_) + (delta.f_82481_ * delta.f_82481_));
        float yaw = (float) (Math.atan2(delta.f_82481_, delta.f_82479_) * (180.0D / Math.PI)) - 90.0F;
        float pitch = (float) (-(Math.atan2(delta.f_82480_, horizontal) * (180.0D / Math.PI)));
        actor.m_146922_(yaw);
        actor.m_146926_(pitch);
        actor.m_5616_(yaw);
        actor.f_20883_ = yaw;
    }

    /**
     * Each equipment slot of the copy gets the stack copied from the player's same slot, and 0.0
     * is set as that slot's second value.
     */
    private void copyEquipment(ServerPlayer player, WheatFriendEntity actor) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack copy = player.m_6844_(slot).m_41777_();
            actor.m_8061_(slot, copy);
            actor.m_21409_(slot, 0.0F);
        }
    }

    /**
     * True when no position is stored or the squared distance from it exceeds 0.0064, that is,
     * more than 0.08 blocks since the position was last stored.
     */
    private boolean isMoving(ServerPlayer player, Scene scene) {
        Vec3 current = player.m_20182_();
        return scene.lastPlayerPos == null || current.m_82557_(scene.lastPlayerPos) > MOVE_EPSILON_SQR;
    }

    private void recordFrame(ServerPlayer player, Scene scene) {
        scene.frames.add(new Frame(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_(), player.m_6080_()));
    }

    private WheatFriendEntity findActor(ServerLevel level, UUID id) {
        Entity entity = level.m_8791_(id);
        return entity instanceof WheatFriendEntity actor ? actor : null;
    }

    /**
     * Adds an offset from the player's random source to MIN_DELAY_TICKS. The bound of 4801 is one
     * past the 4800-tick span, so with an exclusive bound the delay covers 7200 to 12000 ticks
     * inclusive.
     */
    private int nextDelay(ServerPlayer player) {
        return MIN_DELAY_TICKS + player.m_217043_().m_188503_((MAX_DELAY_TICKS - MIN_DELAY_TICKS) + 1);
    }

    /**
     * Replaces the player's scene with a new waiting one instead of resetting fields, so frames,
     * events and ids are all dropped. Copies are not removed here.
     */
    private void scheduleNext(ServerLevel level, ServerPlayer player) {
        this.scenes.put(player.m_20148_(), new Scene(level.m_46467_() + this.nextDelay(player)));
    }

    /**
     * Removes the actor and the anchor from the rooms level, wherever the player is now;
     * rescheduling happens only inside the rooms level.
     */
    private void removeScene(ServerPlayer player, boolean scheduleLater) {
        // The scene leaves the map first, so it is gone even when the rooms level cannot be found.
        Scene scene = this.scenes.remove(player.m_20148_());
        ServerLevel rooms = player.f_8924_.m_129880_(ModDimensions.ROOMS_LEVEL);
        if (scene != null && scene.actorId != null && rooms != null) {
            WheatFriendEntity actor = this.findActor(rooms, scene.actorId);
            if (actor != null) {
                actor.m_146870_();
            }
        }

        if (scene != null && scene.anchorId != null && rooms != null) {
            WheatFriendEntity anchor = this.findActor(rooms, scene.anchorId);
            if (anchor != null) {
                anchor.m_146870_();
            }
        }

        if (scheduleLater && player.f_19853_ instanceof ServerLevel level && player.f_19853_.m_46472_() == ModDimensions.ROOMS_LEVEL) {
            this.scheduleNext(level, player);
        }
    }

    /**
     * Phases advance in declaration order. RECORDING and every later phase return to a new WAITING
     * scene through scheduleNext when they end or lose their copy.
     */
    private enum Phase {
        WAITING,
        RECORDING,
        PAUSED,
        SEEN_DELAY,
        SECOND_SWAP
    }

    /**
     * Mutable per-player state. nextStartTick is read only while WAITING, recordTicks and
     * stillTicks only while RECORDING, and seenDelayTicks and secondSwapTicks are countdowns for
     * their phases. actorId is set from PAUSED until the first swap, and anchorId from the first
     * swap on.
     */
    private static final class Scene {
        private Phase phase = Phase.WAITING;
        private long nextStartTick;
        private int recordTicks;
        private int stillTicks;
        private int seenDelayTicks;
        private int secondSwapTicks;
        private Vec3 lastPlayerPos;
        private UUID actorId;
        private UUID anchorId;
        private Frame secondSwapFrame;
        /**
         * The three lists share one time base: an event's tick is the index of the frame recorded
         * on that tick.
         */
        private final List<Frame> frames = new ArrayList<>();
        private final List<PlacedBlockEvent> blockEvents = new ArrayList<>();
        private final List<ChatEvent> chatEvents = new ArrayList<>();

        private Scene(long nextStartTick) {
            this.nextStartTick = nextStartTick;
        }
    }

    /**
     * One tick of recorded pose. Position, body yaw, pitch and head yaw are read and written
     * together.
     */
    private record Frame(double x, double y, double z, float yRot, float xRot, float yHeadRot) {
    }

    private record PlacedBlockEvent(int tick, BlockPos pos, BlockState state) {
    }

    private record ChatEvent(int tick, String message) {
    }
}
