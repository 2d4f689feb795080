// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.StructureManager: a level's generated structure starts (recorded by /place structure) and lookup of the one whose pieces hold a position.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private static final ResourceKey<Registry<Structure>> STRUCTURES = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> structure) {
        Structure wanted = Registry.<Structure>root(STRUCTURES).m_7745_(structure.m_135782_());
        // Scans the starts added through addStart in insertion order and returns the first match,
        // unlike Minecraft, which reads the structure references stored in the chunks.
        for (StructureStart start : starts)
            if (start.structure() == wanted && start.pieces().stream().anyMatch(box -> box.m_71051_(pos))) return start;
        return StructureStart.f_73561_;
    }

    public void addStart(StructureStart start) { starts.add(start); }
    public List<StructureStart> starts() { return starts; }
}
