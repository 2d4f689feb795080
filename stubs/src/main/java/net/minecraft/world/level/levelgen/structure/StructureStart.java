// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.StructureStart: a generated structure instance (only the invalid one exists).
package net.minecraft.world.level.levelgen.structure;

public final class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart();

    private StructureStart() {}

    public boolean m_73603_() { return this != f_73561_; }
}
