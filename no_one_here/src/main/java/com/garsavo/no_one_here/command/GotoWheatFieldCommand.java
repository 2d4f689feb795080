/*
 * Moves a player into the Wheat Field in two steps. First, beginWheatFieldTeleport records a
 * pending entry keyed by the player's UUID and turns the client overlay on. Then tickPlayer,
 * called repeatedly for that player, carries out the entry once a short delay has passed and the
 * entry station is ready. Flags in the player's persistent data link these steps to
 * markReturnedFromWheatField, which restores Overworld mob spawning after a pearl entry. Every
 * path that drops a pending entry also sends an overlay-off packet, while leaving the Wheat Field
 * through the command happens at once.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.network.WheatOverlayPacket;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModSounds;
import com.garsavo.no_one_here.service.DimensionAccessService;
import com.garsavo.no_one_here.service.DimensionSafetyService;
import com.garsavo.no_one_here.service.WheatFieldService;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/**
 * /gotowheatfield prepares an entry into the Wheat Field dimension, which is
 * carried out a few ticks later from {@link #tickPlayer}. If the player is
 * already there, it returns them to the Overworld.
 *
 * Pearl entries are flagged so that Overworld mob spawning is restored once the
 * player returns from the Wheat Field, and by default they also set a Wheat
 * Field respawn point at {@code 0 4 0}.
 */
public final class GotoWheatFieldCommand {

	private static final int WHEAT_FIELD_SURFACE_Y = 4;
	private static final long WHEAT_FIELD_ENTRY_TIME = 6000L;
	private static final int TELEPORT_DELAY_TICKS = 2;
	private static final String WHEAT_FIELD_RETURNED_KEY = "no_one_here_wheat_field_returned";
	private static final String WHEAT_FIELD_PEARL_ENTRY_KEY = "no_one_here_wheat_field_pearl_entry";
	/**
	 * Shared across all players and calls. A new entry for the same player replaces the old one
	 * and restarts its delay at zero.
	 */
	private static final Map<UUID, PendingWheatFieldTeleport> PENDING_TELEPORTS = new ConcurrentHashMap<>();

	private GotoWheatFieldCommand() {
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("gotowheatfield")
			.requires(source -> source.m_6761_(2))
			.executes(context -> {
				CommandSourceStack source = context.getSource();
				ServerPlayer player = source.m_81375_();

				boolean inWheatField = player.f_19853_.m_46472_() == ModDimensions.WHEAT_FIELD_LEVEL;
				ServerLevel targetLevel = inWheatField
					? player.f_8924_.m_129880_(Level.f_46428_)
					: player.f_8924_.m_129880_(ModDimensions.WHEAT_FIELD_LEVEL);

				if (targetLevel == null) {
					source.m_81352_(Component.m_237115_("message.no_one_here.dimension_not_found"));
					return 0;
				}

				if (!DimensionAccessService.canEnter(player, targetLevel)) {
					return 0;
				}
				// Return trips skip the pending queue: the player is moved and the position
				// reported in the same call.
				if (inWheatField) {
					BlockPos targetPos = DimensionSafetyService.findSafeOverworldReturn(player, targetLevel);
					DimensionSafetyService.teleportAndSetRespawn(player, targetLevel, targetPos);
					source.m_81354_(Component.m_237110_(
						"message.no_one_here.teleport_to", "overworld",
						targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_()), true);
					No_one_here.LOGGER.info("/gotowheatfield: {} -> overworld at [{} {} {}]",
						player.m_36316_().getName(),
						targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_());
				} else {
					beginWheatFieldTeleport(player, false);
					source.m_81354_(Component.m_237115_("message.no_one_here.wheat_field_preparing"), false);
				}

				return 1;
			}));
	}

	public static void beginWheatFieldTeleport(ServerPlayer player, boolean pearlEntry) {
		// Without an explicit choice, a Wheat Field respawn point is set exactly when the entry is
		// a pearl entry.
		beginWheatFieldTeleport(player, pearlEntry, pearlEntry);
	}

	public static void beginWheatFieldTeleport(ServerPlayer player, boolean pearlEntry, boolean setWheatRespawn) {
		ServerLevel targetLevel = player.f_8924_.m_129880_(ModDimensions.WHEAT_FIELD_LEVEL);
		// When the level is missing, the entry is still queued. tickPlayer then cancels it, turns
		// the overlay off and sends the not-found message.
		if (targetLevel != null) {
			if (!DimensionAccessService.canEnter(player, targetLevel)) {
				return;
			}
			// The result of this early call is ignored. tickPlayer calls it again and waits until
			// it succeeds.
			WheatFieldService.ensureEntryStation(targetLevel);
		}
		BlockPos targetPos = new BlockPos(0, WHEAT_FIELD_SURFACE_Y, 0);

		if (pearlEntry) {
			// This persistent flag, not the pending entry, is what markReturnedFromWheatField
			// checks later.
			player.getPersistentData().m_128379_(WHEAT_FIELD_PEARL_ENTRY_KEY, true);
		}
		PENDING_TELEPORTS.put(player.m_20148_(), new PendingWheatFieldTeleport(targetPos, pearlEntry, setWheatRespawn));

		ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new WheatOverlayPacket(true));
		No_one_here.LOGGER.info("Preparing Wheat Field for {} at [{} {} {}]",
			player.m_36316_().getName(), targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_());
	}

	public static boolean hasReturnedFromWheatField(ServerPlayer player) {
		return player.getPersistentData().m_128471_(WHEAT_FIELD_RETURNED_KEY);
	}

	public static void markReturnedFromWheatField(ServerPlayer player) {
		player.getPersistentData().m_128379_(WHEAT_FIELD_RETURNED_KEY, true);
		// Mob spawning is restored only once the player is in the Overworld. A call made elsewhere
		// keeps the pearl flag, so a later call can still restore spawning.
		if (player.getPersistentData().m_128471_(WHEAT_FIELD_PEARL_ENTRY_KEY)
			&& player.f_19853_.m_46472_() == Level.f_46428_) {
			ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
			if (overworld == null) {
				// This early return also skips the pending removal and the overlay reset below.
				return;
			}
			DimensionSafetyService.restoreOverworldMobSpawning(overworld);
			player.getPersistentData().m_128379_(WHEAT_FIELD_PEARL_ENTRY_KEY, false);
		}
		PENDING_TELEPORTS.remove(player.m_20148_());
		ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new WheatOverlayPacket(false));
	}

	public static void finishWheatFieldTransition(ServerPlayer player) {
		PENDING_TELEPORTS.remove(player.m_20148_());
		ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new WheatOverlayPacket(false));
	}

	public static void tickPlayer(ServerPlayer player) {
		PendingWheatFieldTeleport pending = PENDING_TELEPORTS.get(player.m_20148_());
		if (pending == null) {
			return;
		}

		ServerLevel targetLevel = player.f_8924_.m_129880_(ModDimensions.WHEAT_FIELD_LEVEL);
		if (targetLevel == null) {
			PENDING_TELEPORTS.remove(player.m_20148_());
			ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new WheatOverlayPacket(false));
			player.m_5661_(Component.m_237115_("message.no_one_here.dimension_not_found"), false);
			return;
		}
		// Level and access are rechecked on every call while the entry is pending, so a change in
		// either cancels it before the delay runs out.
		if (!DimensionAccessService.canEnter(player, targetLevel)) {
			PENDING_TELEPORTS.remove(player.m_20148_());
			ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new WheatOverlayPacket(false));
			return;
		}

		// With a delay of 2, the first two calls return as the counter goes from 0 to 1 and then
		// from 1 to 2, and the third call proceeds. The counter keeps rising past 2, so later
		// retries skip the wait.
		if (pending.delayTicks++ < TELEPORT_DELAY_TICKS) {
			return;
		}
		// If the station is not ready, the entry stays queued with the overlay still on, and the
		// next call tries again.
		if (!WheatFieldService.ensureEntryStation(targetLevel)) {
			return;
		}

		PENDING_TELEPORTS.remove(player.m_20148_());
		BlockPos targetPos = pending.pos;
		// Repeat visits schedule a chase 400 ticks after arrival.
		boolean startsRepeatChase = player.getPersistentData().m_128471_("no_one_here_wheat_repeat_visited");
		player.getPersistentData().m_128379_("no_one_here_wheat_repeat_visited", true);
		// On the first visit the chase is reset to inactive with tick 0. On a later visit with
		// m_46467_ at 12000, for example, the chase tick becomes 12400.
		if (startsRepeatChase) {
			player.getPersistentData().m_128379_("no_one_here_wheat_repeat_chase_active", true);
			player.getPersistentData().m_128356_("no_one_here_wheat_repeat_chase_tick", targetLevel.m_46467_() + 400L);
		} else {
			player.getPersistentData().m_128379_("no_one_here_wheat_repeat_chase_active", false);
			player.getPersistentData().m_128356_("no_one_here_wheat_repeat_chase_tick", 0L);
		}
		// setServerDayTime applies 6000 to each level that m_129785_ yields, not only to the Wheat
		// Field.
		setServerDayTime(player, WHEAT_FIELD_ENTRY_TIME);
		// Adding 0.5 centres the player on the block, so the target (0, 4, 0) lands them at 0.5,
		// 4, 0.5 with their current rotation kept.
		player.m_8999_(targetLevel, targetPos.m_123341_() + 0.5D, targetPos.m_123342_(), targetPos.m_123343_() + 0.5D,
			player.m_146908_(), player.m_146909_());
		if (pending.setRespawn) {
			player.m_9158_(targetLevel.m_46472_(), targetPos, player.m_146908_(), true, false);
			No_one_here.LOGGER.info("Set Wheat Field respawn point for {} at [{} {} {}]",
				player.m_36316_().getName(), targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_());
		}
		ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new WheatOverlayPacket(false));
		targetLevel.m_5594_(null, targetPos, ModSounds.WHEAT.get(), SoundSource.AMBIENT, 1.0F, 1.0F);

		No_one_here.LOGGER.info("/gotowheatfield: {} -> wheat_field at [{} {} {}]",
			player.m_36316_().getName(),
			targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_());
	}

	private static void setServerDayTime(ServerPlayer player, long dayTime) {
		for (ServerLevel level : player.f_8924_.m_129785_()) {
			level.m_8615_(dayTime);
		}
	}

	/**
	 * Scans only the given column, from one below m_151558_ down to one above m_141937_. The y 64
	 * fallback places no blocks.
	 */
	private static BlockPos findOverworldSpawn(ServerLevel level, BlockPos around) {
		int x = around.m_123341_();
		int z = around.m_123343_();
		level.m_6325_(x >> 4, z >> 4);
		for (int y = level.m_151558_() - 1; y > level.m_141937_(); y--) {
			BlockPos feet = new BlockPos(x, y, z);
			BlockPos head = feet.m_7494_();
			BlockPos floor = feet.m_7495_();
			if (!level.m_8055_(feet).m_60795_() || !level.m_8055_(head).m_60795_()) continue;
			if (level.m_8055_(floor).m_60812_(level, floor).m_83281_()) continue;
			return feet;
		}
		return new BlockPos(x, 64, z);
	}

	private static final class PendingWheatFieldTeleport {
		private final BlockPos pos;
		private final boolean pearlEntry;
		private final boolean setRespawn;
		/**
		 * Starts at zero and only grows, counting the calls to tickPlayer for this entry.
		 */
		private int delayTicks;

		private PendingWheatFieldTeleport(BlockPos pos, boolean pearlEntry, boolean setRespawn) {
			this.pos = pos;
			this.pearlEntry = pearlEntry;
			this.setRespawn = setRespawn;
		}
	}
}
