/*
 * Picks a site for a 10×8×10 house template, builds it when its chunk becomes available, and then
 * uses it as a trigger. The site is the first ring point around the world spawn whose biome and
 * terrain pass the checks. Only the dimension equal to Level.f_46428_ is handled. Chunk loads and
 * level ticks drive the planning and placement through the target and flags saved in
 * WorldAnomalyState. Players who stand on, or break, a Blocks.f_50092_ block inside the placed
 * house start the wheat field teleport. The first chest a player opens or right-clicks gets a map
 * marking the house, once per world.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.command.GotoWheatFieldCommand;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.util.DebugLogger;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public final class WheatHouseService {
	private static final ResourceLocation HOUSE_STRUCTURE = new ResourceLocation("no_one_here", "house0");
	private static final int HOUSE_SIZE_X = 10;
	private static final int HOUSE_SIZE_Y = 8;
	private static final int HOUSE_SIZE_Z = 10;
	private static final int SMOOTH_MARGIN = 5;
	private static final int MIN_DISTANCE_FROM_SPAWN = 320;
	private static final int MAX_DISTANCE_FROM_SPAWN = 960;
	private static final int HOUSE_SEARCH_STEP = 32;
	private static final int HOUSE_SEARCH_BATCH = 12;
	private static final int MAX_SURFACE_DELTA = 5;
	private static final Set<ResourceLocation> LOW_RELIEF_BIOMES = Set.of(
			new ResourceLocation("minecraft", "plains"),
			new ResourceLocation("minecraft", "sunflower_plains"),
			new ResourceLocation("minecraft", "meadow"),
			new ResourceLocation("minecraft", "forest"),
			new ResourceLocation("minecraft", "flower_forest"),
			new ResourceLocation("minecraft", "birch_forest"),
			new ResourceLocation("minecraft", "old_growth_birch_forest"),
			new ResourceLocation("minecraft", "taiga"),
			new ResourceLocation("minecraft", "old_growth_pine_taiga"),
			new ResourceLocation("minecraft", "old_growth_spruce_taiga"),
			new ResourceLocation("minecraft", "snowy_taiga"),
			new ResourceLocation("minecraft", "windswept_forest")
	);

	/**
	 * Player NBT key holding the absolute game time before which standing in the house does not
	 * trigger again.
	 */
	private static final String HOUSE_ENTRY_COOLDOWN_KEY = "no_one_here_wheat_house_entry_cooldown";

	/**
	 * Set by onChunkLoad when the target chunk loads, and cleared after each placement attempt or
	 * when the house is already placed.
	 */
	private boolean placementQueued;
	/**
	 * True only while placeHouse runs. onLevelTick and isTargetChunk ignore work during it, so
	 * chunk loads caused by the placement itself do not queue a second placement.
	 */
	private boolean placing;
	/**
	 * Kept only in memory, so onLevelLoad sets it again after a restart if no target was saved.
	 * placeHouse also sets it to request a new site.
	 */
	private boolean searchQueued;
	/**
	 * Search cursor: ring radius in blocks and position index on that ring. Both persist across
	 * ticks so each batch resumes where the last one stopped.
	 */
	private int searchRadius = MIN_DISTANCE_FROM_SPAWN;
	private int searchIndex;

	public void onLevelLoad(ServerLevel level) {
		if (level.m_46472_() != Level.f_46428_) {
			return;
		}
		WorldAnomalyState state = WorldAnomalyState.get(level);
		if (!state.isWheatHousePlanned()) {
			searchQueued = true;
		}
	}

	public void onChunkLoad(ServerLevel level, ChunkAccess chunk) {
		if (level.m_46472_() != Level.f_46428_) {
			return;
		}
		if (!isTargetChunk(level, chunk.m_7697_())) {
			return;
		}
		placementQueued = true;
	}

	public void onLevelTick(ServerLevel level) {
		if (level.m_46472_() != Level.f_46428_ || placing) {
			return;
		}
		WorldAnomalyState state = WorldAnomalyState.get(level);
		// A planned target with searchQueued set (after a terrain skip) is searched again and
		// replaced. If nothing is planned and no search is queued, searchHouseTarget returns at
		// once and the tick does nothing.
		if (!state.isWheatHousePlanned() || searchQueued) {
			searchHouseTarget(level, state);
			return;
		}
		if (!state.isWheatHousePlanned() || state.isWheatHousePlaced()) {
			placementQueued = false;
			return;
		}
		// Shifting by 4 turns block coordinates into chunk coordinates, e.g. x = 330 gives chunk
		// 20 and x = -1 gives chunk -1.
		ChunkPos target = new ChunkPos(state.getWheatHouseX() >> 4, state.getWheatHouseZ() >> 4);
		if (!placementQueued && !level.m_7726_().m_5563_(target.f_45578_, target.f_45579_)) {
			return;
		}
		if (!level.m_7726_().m_5563_(target.f_45578_, target.f_45579_)) {
			placementQueued = false;
			return;
		}
		// The finally block clears both flags even if placement throws. A skipped placement leaves
		// the house unplaced; a height skip is tried again on later ticks while the chunk stays
		// available, and a terrain skip queues a new search.
		placing = true;
		try {
			placeHouse(level, state);
		} finally {
			placing = false;
			placementQueued = false;
		}
	}

	public void tickPlayer(ServerPlayer player) {
		if (player.f_19853_.m_46472_() != Level.f_46428_ || !(player.f_19853_ instanceof ServerLevel level)) {
			return;
		}
		long gameTime = level.m_46467_();
		// The stored value is an absolute game time, so the check needs no per-tick countdown.
		if (player.getPersistentData().m_128454_(HOUSE_ENTRY_COOLDOWN_KEY) > gameTime) {
			return;
		}
		BlockPos feet = player.m_20183_();
		// Checks the block at the feet and the one below, so standing on top of the block also
		// counts.
		if (isPlacedHouseWheat(level, feet) || isPlacedHouseWheat(level, feet.m_7495_())) {
			enterWheatField(player, gameTime);
		}
	}

	public void onBlockBreak(BlockEvent.BreakEvent event) {
		if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		if (level.m_46472_() != Level.f_46428_ || !isPlacedHouseWheat(level, event.getPos())) {
			return;
		}
		// Cancelling keeps the block in place, so the house keeps working as a trigger.
		event.setCanceled(true);
		enterWheatField(player, level.m_46467_());
	}

	public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}
		if (level.m_46472_() != Level.f_46428_) {
			return;
		}
		WorldAnomalyState state = WorldAnomalyState.get(level);
		// The map is given only once per world. If every slot of the clicked chest is full, the
		// flag stays false and a later click tries again.
		if (!state.isWheatHousePlanned() || state.isWheatHouseMapPlaced()) {
			return;
		}
		BlockEntity blockEntity = level.m_7702_(event.getPos());
		if (blockEntity instanceof ChestBlockEntity chest) {
			ItemStack map = createHouseMap(level, state);
			for (int slot = 0; slot < chest.m_6643_(); slot++) {
				if (chest.m_8020_(slot).m_41619_()) {
					chest.m_6836_(slot, map);
					blockEntity.m_6596_();
					state.setWheatHouseMapPlaced(true);
					DebugLogger.info("Placed Wheat Field house map in chest at [{} {} {}] for {}",
							event.getPos().m_123341_(),
							event.getPos().m_123342_(),
							event.getPos().m_123343_(),
							player.m_36316_().getName());
					break;
				}
			}
		}
	}

	public void onContainerOpen(PlayerContainerEvent.Open event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !(player.f_19853_ instanceof ServerLevel level)) {
			return;
		}
		if (level.m_46472_() != Level.f_46428_) {
			return;
		}
		WorldAnomalyState state = WorldAnomalyState.get(level);
		if (!state.isWheatHousePlanned() || state.isWheatHouseMapPlaced()) {
			return;
		}
		AbstractContainerMenu menu = event.getContainer();
		ItemStack map = createHouseMap(level, state);
		// Slots backed by the player's own inventory are skipped. The map goes into the first
		// empty chest slot only.
		for (Slot slot : menu.f_38839_) {
			if (slot.f_40218_ instanceof ChestBlockEntity chest && slot.f_40218_ != player.m_150109_()) {
				if (slot.m_7993_().m_41619_()) {
					slot.m_5852_(map);
					// The slot, the menu and the chest are all marked changed so the inserted map
					// reaches the open screen and is saved with the chest.
					slot.m_6654_();
					menu.m_38946_();
					chest.m_6596_();
					state.setWheatHouseMapPlaced(true);
					DebugLogger.info("Placed Wheat Field house map in opened container for {}",
							player.m_36316_().getName());
					break;
				}
			}
		}
	}

	private void searchHouseTarget(ServerLevel level, WorldAnomalyState state) {
		if (!searchQueued) {
			return;
		}
		// Each call tests up to HOUSE_SEARCH_BATCH candidates, which spreads the heightmap scans
		// over many ticks instead of one.
		BlockPos spawn = level.m_220360_();
		for (int attempt = 0; attempt < HOUSE_SEARCH_BATCH; attempt++) {
			BlockPos candidate = nextSearchCandidate(spawn);
			// The height is read five blocks in on each axis, at the middle of the 10-wide
			// footprint, and one below the WORLD_SURFACE value. placeHouse uses the same
			// convention.
			int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
					candidate.m_123341_() + SMOOTH_MARGIN,
					candidate.m_123343_() + SMOOTH_MARGIN) - 1;
			if (y > level.m_141937_()) {
				BlockPos origin = new BlockPos(candidate.m_123341_(), y, candidate.m_123343_());
				if (isPreferredBiome(level, origin) && isValidHouseSite(level, origin)) {
					state.setWheatHouseTarget(origin.m_123341_(), origin.m_123343_());
					searchQueued = false;
					DebugLogger.info("Planned Wheat Field house at [{} {}] in low-relief biome", origin.m_123341_(), origin.m_123343_());
					return;
				}
			}
			// Restart from the inner ring once the outer search limit is exceeded
			if (searchRadius > MAX_DISTANCE_FROM_SPAWN) {
				searchRadius = MIN_DISTANCE_FROM_SPAWN;
				searchIndex = 0;
			}
		}
	}

	private BlockPos nextSearchCandidate(BlockPos spawn) {
		// Candidates sit about HOUSE_SEARCH_STEP blocks apart along the ring, with at least 8 per
		// ring. At r = 320, 2π·320/32 ≈ 62.8 gives 63 positions. Rings run 320, 352, … up to 960.
		int positionsPerRing = Math.max(8, (int) Math.ceil((Math.PI * 2.0D * searchRadius) / HOUSE_SEARCH_STEP));
		double angle = (Math.PI * 2.0D * searchIndex) / positionsPerRing;
		int x = spawn.m_123341_() + (int) Math.round(Math.cos(angle) * searchRadius);
		int z = spawn.m_123343_() + (int) Math.round(Math.sin(angle) * searchRadius);
		searchIndex++;
		if (searchIndex >= positionsPerRing) {
			searchIndex = 0;
			searchRadius += HOUSE_SEARCH_STEP;
		}
		// The y of 0 is only a placeholder; the caller replaces it with the surface height.
		return new BlockPos(x, 0, z);
	}

	private boolean isPreferredBiome(ServerLevel level, BlockPos origin) {
		BlockPos center = origin.m_7918_(SMOOTH_MARGIN, 0, SMOOTH_MARGIN);
		Holder<Biome> biome = level.m_204166_(center);
		// The biome is sampled at the footprint's middle. A holder without a key falls back to a
		// registry lookup by value, and an unknown id counts as not preferred.
		Optional<ResourceLocation> key = biome.m_203543_().map(ResourceKey::m_135782_);
		if (key.isPresent()) {
			return LOW_RELIEF_BIOMES.contains(key.get());
		}
		ResourceLocation id = level.m_5962_().m_175515_(Registry.f_122885_).m_7981_(biome.m_203334_());
		return id != null && LOW_RELIEF_BIOMES.contains(id);
	}

	private boolean isTargetChunk(ServerLevel level, ChunkPos chunk) {
		if (placing) {
			return false;
		}
		WorldAnomalyState state = WorldAnomalyState.get(level);
		if (!state.isWheatHousePlanned() || state.isWheatHousePlaced()) {
			return false;
		}
		return chunk.f_45578_ == state.getWheatHouseX() >> 4 && chunk.f_45579_ == state.getWheatHouseZ() >> 4;
	}

	private void placeHouse(ServerLevel level, WorldAnomalyState state) {
		int x = state.getWheatHouseX();
		int z = state.getWheatHouseZ();
		// Only x and z are saved, so the height is read again at build time. An invalid height
		// returns without requeueing, so later ticks retry while the chunk stays available.
		int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x + SMOOTH_MARGIN, z + SMOOTH_MARGIN) - 1;
		if (y <= level.m_141937_()) {
			DebugLogger.info("Skipped Wheat Field house placement at [{} {}]: invalid height", x, z);
			return;
		}
		BlockPos origin = new BlockPos(x, y, z);
		if (!isValidHouseSite(level, origin)) {
			DebugLogger.info("Skipped Wheat Field house placement at [{} {}]: terrain changed", x, z);
			searchQueued = true;
			return;
		}
		flattenLandscape(level, origin);
		// If the template is missing or fails to place, the terrain stays flattened and the house
		// stays unplaced, so a later tick with the chunk available tries again.
		if (!placeStructure(level, origin)) {
			return;
		}
		state.setWheatHousePlaced(x, y, z);
		DebugLogger.info("Placed Wheat Field house at [{} {} {}]", x, y, z);
	}

	/**
	 * Scans the footprint plus a five-block margin, which is 20×20 columns: origin x = 100 covers
	 * 95..114. Any column with a fluid at or above its top, or with one of the listed blocks on
	 * top, rejects the site. The spread between surface heights must be at most 5, so tops of
	 * 64..69 pass but 64..70 fail.
	 */
	private boolean isValidHouseSite(ServerLevel level, BlockPos origin) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		int minX = origin.m_123341_() - SMOOTH_MARGIN;
		int maxX = origin.m_123341_() + HOUSE_SIZE_X + SMOOTH_MARGIN - 1;
		int minZ = origin.m_123343_() - SMOOTH_MARGIN;
		int maxZ = origin.m_123343_() + HOUSE_SIZE_Z + SMOOTH_MARGIN - 1;
		int minSurface = Integer.MAX_VALUE;
		int maxSurface = Integer.MIN_VALUE;

		for (int x = minX; x <= maxX; x++) {
			for (int z = minZ; z <= maxZ; z++) {
				int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
				if (surfaceY <= level.m_141937_()) {
					return false;
				}
				pos.m_122178_(x, surfaceY, z);
				BlockState surface = level.m_8055_(pos);
				BlockState above = level.m_8055_(pos.m_7494_());
				if (!surface.m_60819_().m_76178_() || !above.m_60819_().m_76178_()
						|| surface.m_60713_(Blocks.f_49990_)
						|| surface.m_60713_(Blocks.f_50126_)
						|| surface.m_60713_(Blocks.f_50449_)
						|| surface.m_60713_(Blocks.f_50568_)
						|| surface.m_60713_(Blocks.f_50354_)) {
					return false;
				}
				minSurface = Math.min(minSurface, surfaceY);
				maxSurface = Math.max(maxSurface, surfaceY);
			}
		}
		return maxSurface - minSurface <= MAX_SURFACE_DELTA;
	}

	private void flattenLandscape(ServerLevel level, BlockPos origin) {
		BlockState grass = Blocks.f_50440_.m_49966_();
		BlockState dirt = Blocks.f_50493_.m_49966_();
		BlockState air = Blocks.f_50016_.m_49966_();
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		int minX = origin.m_123341_() - SMOOTH_MARGIN;
		int maxX = origin.m_123341_() + HOUSE_SIZE_X + SMOOTH_MARGIN - 1;
		int minZ = origin.m_123343_() - SMOOTH_MARGIN;
		int maxZ = origin.m_123343_() + HOUSE_SIZE_Z + SMOOTH_MARGIN - 1;
		int targetY = origin.m_123342_();

		for (int x = minX; x <= maxX; x++) {
			for (int z = minZ; z <= maxZ; z++) {
				// dx and dz are the distances outside the footprint on each axis (0 inside), and
				// their maximum gives the ring number 1..5 in the margin.
				int dx = Math.max(Math.max(origin.m_123341_() - x, 0), x - (origin.m_123341_() + HOUSE_SIZE_X - 1));
				int dz = Math.max(Math.max(origin.m_123343_() - z, 0), z - (origin.m_123343_() + HOUSE_SIZE_Z - 1));
				int edgeDistance = Math.max(dx, dz);
				if (edgeDistance > SMOOTH_MARGIN) {
					continue;
				}
				int terrainTop = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
				// Blend from the house level towards the natural terrain across the margin
				int desiredTop = edgeDistance <= 1
						? targetY
						: Math.round((targetY * (SMOOTH_MARGIN - edgeDistance + 1) + terrainTop * edgeDistance) / (float) (SMOOTH_MARGIN + 1));
				// Fills from three below the lower of the old and new tops so a raised surface has
				// dirt under it. The top block becomes grass.
				int lowY = Math.min(terrainTop, desiredTop) - 3;
				for (int y = lowY; y <= desiredTop; y++) {
					if (y <= level.m_141937_()) {
						continue;
					}
					pos.m_122178_(x, y, z);
					level.m_7731_(pos, y == desiredTop ? grass : dirt, 2);
				}
				// Clears air up to two blocks above the house height (targetY + 10), which cuts
				// away higher terrain, stopping below m_151558_().
				for (int y = desiredTop + 1; y <= targetY + HOUSE_SIZE_Y + 2 && y < level.m_151558_(); y++) {
					pos.m_122178_(x, y, z);
					level.m_7731_(pos, air, 2);
				}
			}
		}
	}

	private boolean placeStructure(ServerLevel level, BlockPos origin) {
		Optional<StructureTemplate> optional = level.m_215082_().m_230407_(HOUSE_STRUCTURE);
		if (optional.isEmpty()) {
			DebugLogger.error("Structure '{}' not found!", HOUSE_STRUCTURE);
			return false;
		}
		StructurePlaceSettings settings = new StructurePlaceSettings()
				.m_74379_(Rotation.NONE)
				.m_74377_(Mirror.NONE)
				.m_74392_(true);
		// The origin is passed as both the position and the pivot, with no rotation or mirror, so
		// the template's corner lands exactly on the saved x, y, z.
		boolean placed = optional.get().m_230328_(level, origin, origin, settings, level.m_213780_(), 2);
		if (!placed) {
			DebugLogger.error("Structure '{}' failed to place at [{} {} {}]", HOUSE_STRUCTURE,
					origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
		}
		return placed;
	}

	private boolean isPlacedHouseWheat(ServerLevel level, BlockPos pos) {
		WorldAnomalyState state = WorldAnomalyState.get(level);
		if (!state.isWheatHousePlaced() || !level.m_8055_(pos).m_60713_(Blocks.f_50092_)) {
			return false;
		}
		int x = pos.m_123341_() - state.getWheatHouseX();
		int y = pos.m_123342_() - state.getWheatHouseY();
		int z = pos.m_123343_() - state.getWheatHouseZ();
		// Ranges are half-open from the placed origin: x and z 0..9, y 0..7 relative to it.
		return x >= 0 && x < HOUSE_SIZE_X && y >= 0 && y < HOUSE_SIZE_Y && z >= 0 && z < HOUSE_SIZE_Z;
	}

	private void enterWheatField(ServerPlayer player, long gameTime) {
		// 100 ticks of cooldown: entered at 5000, the check `> gameTime` stops re-entry until tick
		// 5100.
		player.getPersistentData().m_128356_(HOUSE_ENTRY_COOLDOWN_KEY, gameTime + 100L);
		GotoWheatFieldCommand.beginWheatFieldTeleport(player, false, true);
	}

	private ItemStack createHouseMap(ServerLevel level, WorldAnomalyState state) {
		// The map is centred on the house middle (origin + 5) with scale byte 2 and a red X
		// decoration there. The item is named from a translation key.
		int centerX = state.getWheatHouseX() + HOUSE_SIZE_X / 2;
		int centerZ = state.getWheatHouseZ() + HOUSE_SIZE_Z / 2;
		ItemStack map = MapItem.m_42886_(level, centerX, centerZ, (byte) 2, true, true);
		MapItem.m_42850_(level, map);
		MapItemSavedData.m_77925_(map, new BlockPos(centerX, 0, centerZ), "+", MapDecoration.Type.RED_X);
		map.m_41714_(Component.m_237115_("item.no_one_here.wheat_house_map"));
		return map;
	}
}
