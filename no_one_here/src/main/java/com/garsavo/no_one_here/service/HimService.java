package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.entity.HimEntity;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.state.PlayerActivityTracker;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.util.DebugLogger;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Handles Him spawning mechanics:
 * - Appears periodically near players in the overworld
 * - After 5 appearances, spawns home structure (once per world)
 */
public class HimService {
    private static final ResourceLocation HOME_STRUCTURE = new ResourceLocation("no_one_here", "home");
    private static final int FIRST_SPAWN_DELAY_TICKS = 3600; // 3 minutes
    private static final int MIN_INTERVAL_TICKS = 3600; // 3 minutes
    private static final int MAX_INTERVAL_TICKS = 7200; // 6 minutes
    private static final int MAX_APPEARANCES = 5;

    /**
     * Activity counts live in this instance. Appearance count, home flag and next spawn tick live
     * in WorldAnomalyState and are shared by every overworld player.
     */
    private final PlayerActivityTracker activityTracker = new PlayerActivityTracker();

    /** Set by spawnHomeStructure when the structure was actually placed. */
    private boolean homePlaced;

    /**
     * Called every tick for each player in the overworld to potentially spawn Him
     */
    public void tickPlayer(ServerPlayer player) {
        // Only players in the overworld advance the schedule.
        if (player.f_19853_.m_46472_() != Level.f_46428_) {
            return;
        }

        ServerLevel level = (ServerLevel) player.f_19853_;
        long gameTime = level.m_46467_();

        // Get world state
        WorldAnomalyState state = WorldAnomalyState.get(level);
        int appearances = state.getHimAppearances();
        boolean homeSpawned = state.isHimHomeSpawned();

        // If home is already spawned, no more regular appearances
        if (homeSpawned) {
            return;
        }

        // Check if we should spawn home instead
        if (appearances >= MAX_APPEARANCES) {
            spawnHomeStructure(player, level);
            if (homePlaced) {
                state.setHimHomeSpawned(true);
                DebugLogger.debug("Him home structure spawned for world");
            }
            return;
        }

        long nextSpawn = state.getHimNextSpawnTick();

        // If no spawn is scheduled yet, set initial spawn time
        if (nextSpawn == 0) {
            nextSpawn = gameTime + FIRST_SPAWN_DELAY_TICKS;
            state.setHimNextSpawnTick(nextSpawn);
        }

        // Check if it's time to spawn
        if (gameTime < nextSpawn) {
            return;
        }

        // Spawn Him!
        spawnHim(player, level);

        // Increment appearance count
        state.incrementHimAppearances();

        // Schedule next appearance
        int interval = MIN_INTERVAL_TICKS + level.m_213780_().m_188503_(MAX_INTERVAL_TICKS - MIN_INTERVAL_TICKS + 1);
        state.setHimNextSpawnTick(gameTime + interval);

        DebugLogger.debug("Him appeared (appearance {}/{})", state.getHimAppearances(), MAX_APPEARANCES);
    }

    /**
     * Spawn Him near the player
     */
    private void spawnHim(ServerPlayer player, ServerLevel level) {
        var spawnPos = HimEntity.findStalkPosition(level, player);
        HimEntity him = ModEntities.HIM.get().m_20615_(level);

        if (him == null) {
            return;
        }

        // Set position
        him.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0, 0);
        him.init(player, spawnPos);
        level.m_7967_(him);
        DebugLogger.debug("Spawned Him at [{} {} {}]", spawnPos.m_123341_(), spawnPos.m_123342_(), spawnPos.m_123343_());
    }

    /**
     * Debug command to force spawn home structure
     */
    public void forceSpawnHome(ServerPlayer player, ServerLevel level) {
        spawnHomeStructure(player, level);
    }

    /**
     * Spawns Him's home near the player and places journal book
     */
    private void spawnHomeStructure(ServerPlayer player, ServerLevel level) {
        homePlaced = false;
        StructureTemplateManager manager = level.m_215082_();
        Optional<StructureTemplate> opt = manager.m_230407_(HOME_STRUCTURE);

        if (opt.isEmpty()) {
            DebugLogger.error("Structure '{}' not found!", HOME_STRUCTURE);
            return;
        }

        StructureTemplate template = opt.get();
        Vec3i size = template.m_163801_();

        // Find a spot 30-50 blocks away from player
        BlockPos homePos = findHomePosition(level, player.m_20183_(), size);

        if (homePos == null) {
            DebugLogger.warn("Could not find position for Him's home");
            return;
        }

        // Place structure
        Rotation rotation = Rotation.m_221990_(level.m_213780_());
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74379_(rotation)
                .m_74377_(Mirror.NONE)
                .m_74392_(true)
                .m_163782_(false);

        template.m_230328_(level, homePos, homePos, settings, level.m_213780_(), 2);
        // Find and fill the chest with journal book
        BlockPos chestPos = findChestInArea(level, homePos, size);
        if (chestPos != null) {
            placeJournalInChest(level, chestPos, player);
        }
        DebugLogger.debug("Placed Him's home at [{} {} {}]", homePos.m_123341_(), homePos.m_123342_(), homePos.m_123343_());
        homePlaced = true;
        // Notify player
        player.m_213846_(Component.m_237115_("message.no_one_here.him_home_message")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Finds a position for the home structure 30-50 blocks from player
     */
    private BlockPos findHomePosition(ServerLevel level, BlockPos playerPos, Vec3i size) {
        // Try multiple random positions
        for (int attempt = 0; attempt < 32; attempt++) {
            // Random direction and distance
            double angle = level.m_213780_().m_188500_() * Math.PI * 2;
            // nextInt(21) yields 0..20, giving 30..50 blocks.
            int distance = 30 + level.m_213780_().m_188503_(21); // 30-50 blocks

            // The cast truncates toward zero. For example, angle 0 and distance 30 give x+30 and
            // z+0.
            int x = playerPos.m_123341_() + (int)(Math.cos(angle) * distance);
            int z = playerPos.m_123343_() + (int)(Math.sin(angle) * distance);
            
            // Find ground level (search downward from 20 blocks above the player)
            for (int y = playerPos.m_123342_() + 20; y >= playerPos.m_123342_() - 30; y--) {
                BlockPos checkPos = new BlockPos(x, y, z);
                BlockPos below = checkPos.m_7495_();

                if (level.m_8055_(checkPos).m_60795_() && !level.m_8055_(below).m_60795_() && !level.m_8055_(below).m_60713_(Blocks.f_49990_)
                        && !level.m_8055_(below).m_60713_(Blocks.f_49991_)) {
                    // Make sure there's enough space
                    if (y + size.m_123342_() < level.m_151558_() - 5) {
                        return checkPos;
                    }
                }
            }
        }

        // After 32 failed attempts the home is skipped, and the caller tries again on a later tick.
        return null;
    }

    /**
     * Finds a chest in the structure area
     */
    private BlockPos findChestInArea(ServerLevel level, BlockPos origin, Vec3i size) {
        // The box reaches 2 past the largest horizontal size in every direction to cover any
        // rotation. A 7x5x9 template gives x/z offsets of -11..11 and y offsets of -1..7. The
        // first chest found in x, y, z loop order wins.
        int scanXZ = Math.max(size.m_123341_(), size.m_123343_()) + 2;
        int scanY = size.m_123342_() + 2;
        
        for (int dx = -scanXZ; dx <= scanXZ; dx++) {
            for (int dy = -1; dy <= scanY; dy++) {
                for (int dz = -scanXZ; dz <= scanXZ; dz++) {
                    BlockPos check = origin.m_7918_(dx, dy, dz);
                    if (level.m_8055_(check).m_60713_(Blocks.f_50087_)) {
                        return check;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Places a journal book with stats in the chest
     */
    private void placeJournalInChest(ServerLevel level, BlockPos chestPos, ServerPlayer player) {
        if (!(level.m_7702_(chestPos) instanceof ChestBlockEntity chest)) {
            return;
        }

        ItemStack book = createJournalBook(player);

        // Place in first slot
        chest.m_6836_(0, book);
        chest.m_6596_();
        DebugLogger.debug("Placed journal book in chest at [{} {} {}]",
                chestPos.m_123341_(), chestPos.m_123342_(), chestPos.m_123343_());
    }

    /**
     * Creates a written book with player's activity stats
     */
    private ItemStack createJournalBook(ServerPlayer player) {
        ItemStack book = new ItemStack(Items.f_42615_); // Written book
        CompoundTag tag = book.m_41784_();

        tag.m_128359_("title", Component.m_237115_("book.no_one_here.stalker_journal.title").getString());
        tag.m_128359_("author", Component.m_237115_("book.no_one_here.stalker_journal.author").getString());

        // Build journal content using translation keys
        StringBuilder text = new StringBuilder();

        String playerName = player.m_36316_().getName();
        text.append(Component.m_237110_("book.no_one_here.stalker_journal.intro", playerName).getString());

        PlayerActivityTracker.Activities activities = activityTracker.getActivities(player);

        // Each activity adds its paragraph only when its count is above zero or its flag is set.
        // The intro and the warning are always present.
        if (activities.builtStructures > 0) {
            text.append(Component.m_237110_("book.no_one_here.stalker_journal.builder", playerName).getString());
        }
        if (activities.minedWood > 0) {
            text.append(Component.m_237110_("book.no_one_here.stalker_journal.tree_breaker", playerName).getString());
        }
        if (activities.killedAnimals > 0) {
            text.append(Component.m_237110_("book.no_one_here.stalker_journal.animal_killer", playerName).getString());
        }
        if (activities.exploredCaves) {
            text.append(Component.m_237110_("book.no_one_here.stalker_journal.cave_lover", playerName).getString());
        }
        if (activities.minedOres > 0) {
            text.append(Component.m_237110_("book.no_one_here.stalker_journal.ore_miner", playerName).getString());
        }
        if (activities.killedMobs > 0) {
            text.append(Component.m_237110_("book.no_one_here.stalker_journal.warrior", playerName).getString());
        }

        text.append(Component.m_237110_("book.no_one_here.stalker_journal.warning", playerName).getString());

        // Split text into pages of 200 characters
        net.minecraft.nbt.ListTag pages = new net.minecraft.nbt.ListTag();
        String fullText = text.toString();
        int pageSize = 200;

        // The text is split every 200 characters, possibly mid-word. For example, 450 characters
        // become pages of 200, 200 and 50.
        for (int i = 0; i < fullText.length(); i += pageSize) {
            String pageText = fullText.substring(i, Math.min(i + pageSize, fullText.length()));
            // Each page is stored as a serialized JSON text component.
            pages.add(net.minecraft.nbt.StringTag.m_129297_(
                net.minecraft.network.chat.Component.Serializer.m_130703_(Component.m_237113_(pageText))
            ));
        }

        tag.m_128365_("pages", pages);

        return book;
    }

    /**
     * Get activity tracker for external updates (from event handlers)
     */
    public PlayerActivityTracker getActivityTracker() {
        // Event handlers update the same tracker that createJournalBook reads.
        return activityTracker;
    }
}
