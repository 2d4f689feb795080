// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.Heightmap: which blocks count as the top of a column.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE(s -> !s.m_60795_()),
        MOTION_BLOCKING(s -> s.m_60767_().blocksMotion() || !s.m_60819_().m_76178_()),
        /**
         * Leaves out blocks by a block tag, where Minecraft leaves out LeavesBlock instances.
         */
        MOTION_BLOCKING_NO_LEAVES(s -> (s.m_60767_().blocksMotion() || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        public boolean test(BlockState state) { return opaque.test(state); }
    }
}
