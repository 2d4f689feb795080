// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.StructureManager: lookup of generated structures; with no world generator there are none.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> structure) { return StructureStart.f_73561_; }
}
