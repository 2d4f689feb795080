/*
 * Implements an invisible two-way portal between Level.f_46428_ and the ModDimensions cave
 * dimension. When an entity touches it on the server, pets that pass m_21824_ are never moved, and
 * inside the caves they are pushed back out. Players are teleported once they pass a cooldown
 * stored in their persistent data and the DimensionAccessService check; the destination spot comes
 * from DimensionSafetyService. Leaving the caves also updates the overworld's WorldAnomalyState
 * and gives a disc once per player. Neighbor updates turn portal blocks with an unsupported
 * in-plane neighbor into another block, and createPortalColumn places a two-high column.
 */
package com.garsavo.no_one_here.block;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.service.DimensionAccessService;
import com.garsavo.no_one_here.service.DimensionSafetyService;
import com.garsavo.no_one_here.service.RiftSpawnService;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.mojang.math.Vector3f;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EndlessCavePortalBlock extends Block {
    /**
     * The axis the portal plane runs along; m_7417_ uses it to decide which neighbor directions
     * matter.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;

    /**
     * Persistent-data key holding the game time before which the player cannot use any portal of
     * this class again. 40 ticks are added after a refused access check and 80 after a teleport.
     */
    private static final String PORTAL_COOLDOWN_KEY = "no_one_here_portal_cd";

    public EndlessCavePortalBlock(Properties properties) {
        super(properties);
        // The default state uses axis X; placement code that needs Z must set it, as
        // createPortalColumn does.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(AXIS, Direction.Axis.X));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Without adding AXIS here, every m_61124_(AXIS, ...) call on this block's states would
        // throw, because the state would not carry the property.
        builder.m_61104_(AXIS);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Nothing is drawn for the block itself; the only visible sign is the dust particles from
        // m_214162_.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public PushReaction m_5537_(BlockState state) {
        // PushReaction.BLOCK makes pistons unable to move the portal, so a piston cannot shift it
        // out of its frame.
        return PushReaction.BLOCK;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                                   LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        Direction.Axis axis = state.m_61143_(AXIS);
        // For axis X, updates from any direction except along Z are in the portal plane; for axis
        // Z, any except along X. Example: on an X-axis portal, a change above comes from a
        // direction whose axis is Y, so inPortalPlane is true.
        boolean inPortalPlane = axis == Direction.Axis.X
                ? direction.m_122434_() != Direction.Axis.Z
                : direction.m_122434_() != Direction.Axis.X;

        // Any in-plane neighbor other than this block or Blocks.f_50075_ replaces the portal with
        // Blocks.f_50016_'s default state. That change updates the next portal block, which
        // removes itself the same way, so the column breaks as a whole.
        if (inPortalPlane && !neighborState.m_60713_(this) && !neighborState.m_60713_(Blocks.f_50075_)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particle coordinates are the block corner plus 0.2, 0.1 and 0.2, plus a random factor
        // times 0.6, 0.8 and 0.6. For factors from 0 to 1, this keeps each particle inside the
        // block, away from its edges.
        if (random.m_188503_(3) == 0) {
            double x = pos.m_123341_() + 0.2 + random.m_188500_() * 0.6;
            double y = pos.m_123342_() + 0.1 + random.m_188500_() * 0.8;
            double z = pos.m_123343_() + 0.2 + random.m_188500_() * 0.6;
            // The dust colour is near-black at 0.02 per channel with scale 1.3, and each particle
            // is given a velocity of -0.01 on Y only.
            level.m_7106_(new DustParticleOptions(new Vector3f(0.02f, 0.02f, 0.02f), 1.3f), x, y, z, 0, -0.01, 0);
        }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.f_46443_) return;

        // Pets in this branch always return before the player logic, so they never teleport. In
        // the caves, their movement is rewritten with factor -1.5, and the owner's warning is
        // limited by its own persistent key to once per 60 game ticks.
        if (entity instanceof TamableAnimal pet && pet.m_21824_()) {
            if (level.m_46472_() == ModDimensions.ENDLESS_CAVES_LEVEL) {
                entity.m_20256_(entity.m_20184_().m_82490_(-1.5));
                if (pet.m_21826_() instanceof ServerPlayer owner) {
                    long gameTime = owner.f_19853_.m_46467_();
                    long msgCd = owner.getPersistentData().m_128454_("no_one_here_pet_msg_cd");
                    if (gameTime > msgCd) {
                        owner.m_213846_(
                                Component.m_237115_("message.no_one_here.pet_blocked")
                                        .m_130940_(ChatFormatting.RED));
                        owner.getPersistentData().m_128356_("no_one_here_pet_msg_cd", gameTime + 60);
                    }
                }
            }
            return;
        }

        // Only ServerPlayer entities continue; other mobs and item entities pass through
        // untouched.
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        long gameTime = player.f_19853_.m_46467_();
        long cooldown = player.getPersistentData().m_128454_(PORTAL_COOLDOWN_KEY);
        if (gameTime < cooldown) {
            return;
        }

        // The direction depends only on the player's current dimension. From the caves the target
        // is Level.f_46428_; from any other dimension it is the caves.
        boolean leavingCaves = player.f_19853_.m_46472_() == ModDimensions.ENDLESS_CAVES_LEVEL;
        ServerLevel targetLevel;

        if (leavingCaves) {
            targetLevel = player.f_8924_.m_129880_(Level.f_46428_);
        } else {
            targetLevel = player.f_8924_.m_129880_(ModDimensions.ENDLESS_CAVES_LEVEL);
        }

        // When the server has no level for the key, the player stays in place and no cooldown is
        // written, so the lookup repeats on the next contact.
        if (targetLevel == null) {
            return;
        }

        // A refused player gets a 40-tick delay, so the access check is not repeated on every tick
        // they stand in the portal.
        if (!DimensionAccessService.canEnter(player, targetLevel)) {
            player.getPersistentData().m_128356_(PORTAL_COOLDOWN_KEY, gameTime + 40);
            return;
        }

        BlockPos targetPos;
        if (leavingCaves) {
            targetPos = DimensionSafetyService.findSafeOverworldReturn(player, targetLevel);
        } else {
            targetPos = DimensionSafetyService.findSafeRespawn(targetLevel, player.m_20183_());
        }
        // Centres the player on the target block (+0.5 on X and Z) and passes their own two
        // rotation values through unchanged.
        player.m_8999_(
                targetLevel,
                targetPos.m_123341_() + 0.5,
                targetPos.m_123342_(),
                targetPos.m_123343_() + 0.5,
                player.m_146908_(),
                player.m_146909_()
        );
        // Written after the move, so a player whose arrival spot touches another portal of this
        // class is not sent straight back.
        player.getPersistentData().m_128356_(PORTAL_COOLDOWN_KEY, gameTime + 80);

        // Arriving in Level.f_46428_ calls restoreOverworldMobSpawning; arriving anywhere else
        // calls m_9158_ with that dimension and the arrival position.
        if (targetLevel.m_46472_() == Level.f_46428_) {
            DimensionSafetyService.restoreOverworldMobSpawning(targetLevel);
        } else {
            player.m_9158_(targetLevel.m_46472_(), targetPos, player.m_146908_(), true, false);
        }
        No_one_here.LOGGER.info("Set respawn point for {} at {} in {}", player.m_36316_().getName(), targetPos, targetLevel.m_46472_().m_135782_());

        // Special logic for returning from caves
        if (leavingCaves) {
            // On this path targetLevel already refers to Level.f_46428_, so this lookup returns
            // the same dimension.
            ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
            if (overworld != null) {
                WorldAnomalyState anomalyState = WorldAnomalyState.get(overworld);

                // Re-enable mob spawning in overworld if it was disabled
                if (anomalyState.isMobSpawningDisabled()) {
                    anomalyState.setSpawningRestored(true);
                    No_one_here.LOGGER.info("Player returned from caves \u2014 mob spawning restored");
                }

                // Start rift removal in overworld if rifts haven't been disabled yet
                if (!anomalyState.areRiftsDisabled()) {
                    anomalyState.setRiftsDisabled(true);
                    RiftSpawnService.removeAllRifts(overworld);
                    No_one_here.LOGGER.info("Player returned from caves \u2014 rifts disabled and removed");
                }
            }

            // Give music disc on first return
            if (!player.getPersistentData().m_128471_("no_one_here_disc_given")) {
                ItemStack disc = new ItemStack(ModItems.MUSIC_DISC_DLYF.get());
                if (!player.m_150109_().m_36054_(disc)) {
                    player.m_36176_(disc, false);
                }
                // The flag is set whether the disc was stored or handed to m_36176_, so the disc
                // is never given twice.
                player.getPersistentData().m_128379_("no_one_here_disc_given", true);
                player.m_213846_(
                        Component.m_237115_("message.no_one_here.disc_received")
                                .m_130940_(ChatFormatting.GOLD)
                );
                No_one_here.LOGGER.info("Player {} received music disc DLYF", player.m_36316_().getName());
            }
        }

        // Only two names are possible, matching the two targets chosen above; the string becomes
        // the argument of the translated message.
        String dimName = targetLevel.m_46472_() == ModDimensions.ENDLESS_CAVES_LEVEL
                ? "endless caves" : "overworld";
        player.m_213846_(
                Component.m_237110_("message.no_one_here.portal_transition", dimName)
        );

        No_one_here.LOGGER.info("Player {} moved through endless cave portal to {}", player.m_36316_().getName(), targetLevel.m_46472_().m_135782_());
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * Tries a bed spot first, then a surface band, then a low band, and finally carves a pocket.
     * The bed spot applies only when the player's respawn dimension is Level.f_46428_ and the
     * block there is a BedBlock; it searches radius 5 over Y 10 to 320. The surface band covers Y
     * 60 to 256 within 16 blocks, the low band Y 10 to 60, and the carved pocket is placed at Y
     * 64.
     */
    private BlockPos findOverworldSpawn(ServerPlayer player, ServerLevel overworld) {
        // Try player's bed first
        BlockPos respawnPos = player.m_8961_();
        if (respawnPos != null && player.m_8963_() == Level.f_46428_) {
            if (overworld.m_8055_(respawnPos).m_60734_() instanceof BedBlock) {
                BlockPos bedSpawn = findSafeSpotNear(overworld, respawnPos, 5, 10, 320);
                if (bedSpawn != null) {
                    return bedSpawn;
                }
            }
        }

        BlockPos reference = player.m_20183_();

        // Try surface first (typical spawn)
        BlockPos surfaceSpawn = findSafeSpotNear(overworld, reference, 16, 60, 256);
        if (surfaceSpawn != null) {
            return surfaceSpawn;
        }

        // Try cave air pocket
        BlockPos caveSpawn = findSafeSpotNear(overworld, reference, 16, 10, 60);
        if (caveSpawn != null) {
            return caveSpawn;
        }

        // Last resort: carve air pocket on the fly
        return carveSpawnPocket(overworld, reference, 64);
    }

    private BlockPos findCavesSpawn(ServerLevel cavesLevel, BlockPos reference) {
        int x = reference.m_123341_();
        int z = reference.m_123343_();

        // x >> 4 and z >> 4 turn block coordinates into chunk coordinates, so the reference
        // column's chunk is fetched before scanning. Example: x = -17 gives -2, since the shift
        // rounds toward negative infinity.
        cavesLevel.m_6325_(x >> 4, z >> 4);

        int minY = cavesLevel.m_141937_() + 6;
        int maxY = cavesLevel.m_151558_() - 6;

        BlockPos safePos = findSafeSpotNear(cavesLevel, reference, 16, minY, maxY);
        if (safePos != null) {
            return safePos;
        }

        // The pocket goes to the middle of the band. Example: if m_141937_ returns 0 and m_151558_
        // returns 256, minY is 6, maxY is 250 and the target is 128.
        return carveSpawnPocket(cavesLevel, reference, (minY + maxY) / 2);
    }

    /**
     * Returns the highest safe feet position, checking the centre column first and then square
     * rings of growing radius. Within a ring, the first match in dx-then-dz order wins, which is
     * not necessarily the nearest. Ring r visits the 8r cells on its edge, so radius 16 covers up
     * to 1088 columns, each scanned from maxY down to minY.
     */
    private BlockPos findSafeSpotNear(ServerLevel level, BlockPos center, int radius, int minY, int maxY) {
        int cx = center.m_123341_();
        int cz = center.m_123343_();

        // Scan the center column from top to bottom
        for (int y = maxY; y >= minY; y--) {
            BlockPos pos = new BlockPos(cx, y, cz);
            if (isSafeSpawn(level, pos)) {
                return pos;
            }
        }

        // Expand outward in rings, only through loaded chunks
        for (int r = 1; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Skips cells strictly inside the ring, since smaller rings already covered
                    // them.
                    if (Math.abs(dx) < r && Math.abs(dz) < r) continue;
                    int px = cx + dx;
                    int pz = cz + dz;
                    // Columns whose chunk fails this check are skipped instead of being loaded;
                    // the centre column above has no such check.
                    if (!level.m_7726_().m_5563_(px >> 4, pz >> 4)) continue;
                    for (int y = maxY; y >= minY; y--) {
                        BlockPos pos = new BlockPos(px, y, pz);
                        if (isSafeSpawn(level, pos)) {
                            return pos;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Safe means the feet and head cells pass isFullyPassable, the floor passes isFullSolidBlock,
     * and neither the floor nor the cell two above the feet is Blocks.f_50752_. That upper cell is
     * checked only for that block, not for being passable.
     */
    private boolean isSafeSpawn(ServerLevel level, BlockPos feetPos) {
        BlockPos headPos = feetPos.m_7494_();
        BlockPos floorPos = feetPos.m_7495_();
        BlockPos ceilingCheck = feetPos.m_6630_(2);

        BlockState feetState = level.m_8055_(feetPos);
        BlockState headState = level.m_8055_(headPos);
        BlockState floorState = level.m_8055_(floorPos);
        BlockState ceilingState = level.m_8055_(ceilingCheck);

        if (!isFullyPassable(level, feetPos, feetState)) {
            return false;
        }
        if (!isFullyPassable(level, headPos, headState)) {
            return false;
        }
        if (!isFullSolidBlock(level, floorPos, floorState)) {
            return false;
        }

        if (floorState.m_60713_(Blocks.f_50752_)) return false;
        if (ceilingState.m_60713_(Blocks.f_50752_)) return false;

        return true;
    }

    private boolean isFullyPassable(ServerLevel level, BlockPos pos, BlockState state) {
        // The m_60795_ check avoids the collision-shape lookup; otherwise the shape from m_60812_
        // must satisfy m_83281_.
        if (state.m_60795_()) return true;
        return state.m_60812_(level, pos).m_83281_();
    }

    private boolean isFullSolidBlock(ServerLevel level, BlockPos pos, BlockState state) {
        // A state can fail both this test and isFullyPassable, so such a floor or body cell makes
        // the spot unsafe either way.
        if (state.m_60795_()) return false;
        if (state.m_60812_(level, pos).m_83281_()) return false;
        return state.m_60838_(level, pos);
    }

    private BlockPos carveSpawnPocket(ServerLevel level, BlockPos reference, int targetY) {
        int x = reference.m_123341_();
        int z = reference.m_123343_();
        int minY = level.m_141937_() + 6;
        int maxY = level.m_151558_() - 6;

        // Clamps targetY into minY..maxY - 3 so the three cleared cells fit. Example: with limits
        // -64 and 320, minY is -58 and maxY is 314, so 64 stays 64 while 320 becomes 311.
        int y = Math.max(minY, Math.min(maxY - 3, targetY));

        BlockPos feet = new BlockPos(x, y, z);

        level.m_6325_(x >> 4, z >> 4);
        // Feet, head and the cell above the head are overwritten with flag 3, whatever they held.
        level.m_7731_(feet, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(feet.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(feet.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);

        BlockPos floor = feet.m_7495_();
        // The floor is replaced only when it passes m_60795_ or is Blocks.f_50752_, mirroring the
        // floor rules in isSafeSpawn. Any other floor, even a non-solid one, is kept.
        if (level.m_8055_(floor).m_60795_() || level.m_8055_(floor).m_60713_(Blocks.f_50752_)) {
            level.m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
        }

        No_one_here.LOGGER.info("Carved spawn pocket at [{} {} {}]", x, y, z);
        return feet;
    }

    /**
     * Both blocks get AXIS set to the given axis, so the passed portalState may carry either axis.
     * The column is exactly two blocks high, starting at bottomPos.
     */
    public static void createPortalColumn(LevelAccessor level, BlockPos bottomPos, Direction.Axis axis, BlockState portalState) {
        level.m_7731_(bottomPos, portalState.m_61124_(AXIS, axis), 3);
        level.m_7731_(bottomPos.m_7494_(), portalState.m_61124_(AXIS, axis), 3);
    }
}
