// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor: drops template blocks of the listed kinds.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockIgnoreProcessor extends StructureProcessor {
    public static final BlockIgnoreProcessor f_74046_ = new BlockIgnoreProcessor(List.of(Blocks.f_50677_));
    public static final BlockIgnoreProcessor f_74048_ = new BlockIgnoreProcessor(List.of(Blocks.f_50016_, Blocks.f_50677_));
    private final List<Block> ignored;

    /**
     * Keeps the caller's list as given, so later changes to that list show here, while Minecraft
     * copies it into an immutable list.
     */
    public BlockIgnoreProcessor(List<Block> ignored) { this.ignored = ignored; }

    @Override public StructureTemplate.StructureBlockInfo process(LevelReader level, BlockPos offset, BlockPos pos, StructureTemplate.StructureBlockInfo original,
                                                                  StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings, StructureTemplate template) {
        return ignored.contains(current.f_74676_.m_60734_()) ? null : current;
    }

    @Override protected StructureProcessorType<?> m_6953_() { return StructureProcessorType.f_74456_; }
}
