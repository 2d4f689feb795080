// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: blocks read from structure NBT, placed rotated/mirrored through processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.f_123288_;

    /**
     * Reads only size, palette and blocks, with no entities, which Minecraft's template also
     * reads.
     */
    void load(CompoundTag root) {
        ListTag s = root.m_128437_("size", 3);
        if (s.size() == 3) size = new Vec3i(s.m_128763_(0), s.m_128763_(1), s.m_128763_(2));
        // Always takes the first of several palettes, while Minecraft picks one at random for each
        // placement.
        ListTag paletteTag = root.m_128441_("palettes") ? (ListTag) root.m_128437_("palettes", 9).get(0) : root.m_128437_("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(readState(paletteTag.m_128728_(i)));
        ListTag list = root.m_128437_("blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.m_128728_(i);
            ListTag p = b.m_128437_("pos", 3);
            blocks.add(new StructureBlockInfo(new BlockPos(p.m_128763_(0), p.m_128763_(1), p.m_128763_(2)), palette.get(b.m_128451_("state")),
                b.m_128441_("nbt") ? b.m_128469_("nbt") : null));
        }
    }

    private static BlockState readState(CompoundTag tag) {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(tag.m_128461_("Name")));
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (String key : props.m_128431_()) {
            Property<?> property = block.m_49965_().m_61081_(key);
            if (property != null) state = with(state, property, props.m_128461_(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.m_6215_(value);
        return parsed.isPresent() ? state.m_61124_(property, parsed.get()) : state;
    }

    public Vec3i m_163801_() { return size; }

    public Vec3i m_163808_(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90 ? new Vec3i(size.m_123343_(), size.m_123342_(), size.m_123341_()) : size;
    }

    /**
     * Turns about the origin only, while Minecraft turns about the pivot set in the placement
     * settings, which this stub has no field for.
     */
    static BlockPos transform(BlockPos p, Mirror mirror, Rotation rotation) {
        int x = p.m_123341_(), y = p.m_123342_(), z = p.m_123343_();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        if (mirror == Mirror.FRONT_BACK) x = -x;
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
            case NONE -> new BlockPos(x, y, z);
        };
    }

    public boolean m_230328_(LevelAccessor level, BlockPos offset, BlockPos pos, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        int placeFlags = settings.knownShape ? flags | 16 : flags;
        for (StructureBlockInfo original : blocks) {
            StructureBlockInfo current = new StructureBlockInfo(transform(original.f_74675_, settings.mirror, settings.rotation).m_121955_(offset), original.f_74676_, original.f_74677_);
            for (StructureProcessor processor : settings.processors) {
                if (current == null) break;
                current = processor.process(level, offset, pos, original, current, settings, this);
            }
            // Sets only the block state and never writes the block's nbt into a block entity,
            // unlike Minecraft, which also fills block entities and handles fluids.
            if (current != null) level.m_7731_(current.f_74675_, current.f_74676_.mirror(settings.mirror).m_60717_(settings.rotation), placeFlags);
        }
        return true;
    }

    public static class StructureBlockInfo {
        public final BlockPos f_74675_;
        public final BlockState f_74676_;
        public final CompoundTag f_74677_;

        public StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
            f_74675_ = pos;
            f_74676_ = state;
            f_74677_ = nbt;
        }
    }
}
