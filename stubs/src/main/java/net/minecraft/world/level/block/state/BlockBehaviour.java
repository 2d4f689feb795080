// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.state.BlockBehaviour: block settings and the overridable per-state behaviour with plain defaults.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Material;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties props;

    protected BlockBehaviour(Properties props) { this.props = props; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return props.air ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return props.collision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    public FluidState getFluidState(BlockState state) { return FluidState.EMPTY; }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {}
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {}
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {}
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public RenderShape m_7514_(BlockState state) { return props.air ? RenderShape.INVISIBLE : RenderShape.MODEL; }
    public PushReaction m_5537_(BlockState state) { return props.material.pushReaction(); }

    /**
     * Unlike Minecraft, this ignores the player's dig speed and tool. Progress per tick is
     * 1/time/30, as for a correct tool at speed 1, so a time of 1.5 gives about 0.022, which takes
     * 45 ticks. A negative time gives 0.
     */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float time = state.m_60800_(level, pos);
        return time < 0 ? 0 : time == 0 ? 1 : 1 / time / 30;
    }

    /**
     * Minecraft's default returns the state unchanged. Here every Direction value is turned, and
     * on quarter turns an X axis becomes Z and a Z axis becomes X.
     */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        for (Property<?> p : ((Block) this).m_49965_().m_61092_()) {
            Object v = state.m_61143_(p);
            if (v instanceof Direction d) state = with(state, p, rotation.m_55954_(d));
            else if (v instanceof Direction.Axis a && a != Direction.Axis.Y && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90))
                state = with(state, p, a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }
        return state;
    }

    /**
     * Minecraft's default also returns the state unchanged. Here Direction values that lie on the
     * mirrored axis are reversed.
     */
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        for (Property<?> p : ((Block) this).m_49965_().m_61092_()) {
            if (state.m_61143_(p) instanceof Direction d) state = with(state, p, mirror.m_54846_(d).m_55954_(d));
        }
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState with(BlockState state, Property p, Comparable v) {
        return p.m_6908_().contains(v) ? state.m_61124_(p, v) : state;
    }

    public static class Properties {
        final Material material;
        boolean collision = true, occludes = true, air;
        float destroyTime, explosionResistance;
        ToIntFunction<BlockState> light = s -> 0, signal = s -> 0;

        private Properties(Material material) {
            this.material = material;
            // Here collision and occlusion follow the material. Minecraft starts both as true and
            // clears them only through an explicit call.
            this.collision = material.blocksMotion();
            this.occludes = material.blocksMotion();
        }

        public static Properties m_60939_(Material material) { return new Properties(material); }

        public Properties m_60910_() { collision = false; occludes = false; return this; }
        public Properties m_60955_() { occludes = false; return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60913_(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        public Properties m_60966_() { return m_60978_(0); }
        public Properties m_60918_(SoundType s) { return this; }
        public Properties m_60953_(ToIntFunction<BlockState> f) { light = f; return this; }
        public Properties m_222994_() { return this; }
        public Properties m_60999_() { return this; }
        public Properties air() { air = true; return m_60910_(); }
        public Properties signal(ToIntFunction<BlockState> f) { signal = f; return this; }
        public float explosionResistance() { return explosionResistance; }
    }
}
