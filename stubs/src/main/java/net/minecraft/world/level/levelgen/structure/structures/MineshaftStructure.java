// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.structures.MineshaftStructure: a mineshaft laid as one plain corridor piece.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class MineshaftStructure extends Structure {
    private static final int LENGTH = 15;

    // A corridor 3 wide and 3 high running east from the position: carved to air, a rail down the middle, planks
    // under any gap in the floor, and every 4 blocks a support of two fences under a plank beam.
    @Override public StructureStart place(ServerLevel level, BlockPos at) {
        for (int dx = 0; dx < LENGTH; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos floor = at.m_7918_(dx, -1, dz);
                if (level.m_8055_(floor).m_60795_()) level.m_7731_(floor, Blocks.f_50705_.m_49966_(), 2);
                boolean support = dx % 4 == 0;
                for (int dy = 0; dy < 3; dy++) {
                    BlockPos pos = at.m_7918_(dx, dy, dz);
                    if (support && dy == 2) level.m_7731_(pos, Blocks.f_50705_.m_49966_(), 2);
                    else if (support && dz != 0) level.m_7731_(pos, Blocks.f_50132_.m_49966_(), 2);
                    else if (dy == 0 && dz == 0) level.m_7731_(pos, Blocks.f_50156_.m_49966_(), 2);
                    else level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        BoundingBox corridor = new BoundingBox(at.m_123341_(), at.m_123342_() - 1, at.m_123343_() - 1, at.m_123341_() + LENGTH - 1, at.m_123342_() + 2, at.m_123343_() + 1);
        return new StructureStart(this, new ChunkPos(at), List.of(corridor));
    }
}
