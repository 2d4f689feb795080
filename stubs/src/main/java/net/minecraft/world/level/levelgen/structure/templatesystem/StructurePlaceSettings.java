// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings: rotation, mirror, processors and flags for placing a template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    Rotation rotation = Rotation.NONE;
    Mirror mirror = Mirror.NONE;
    boolean knownShape;
    final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; }
    public StructurePlaceSettings m_74377_(Mirror mirror) { this.mirror = mirror; return this; }
    /**
     * Ignores the flag and stores nothing, where Minecraft records whether entities are left out.
     */
    public StructurePlaceSettings m_74392_(boolean ignoreEntities) { return this; }
    public StructurePlaceSettings m_163782_(boolean knownShape) { this.knownShape = knownShape; return this; }
    public StructurePlaceSettings m_74383_(StructureProcessor processor) { processors.add(processor); return this; }
}
