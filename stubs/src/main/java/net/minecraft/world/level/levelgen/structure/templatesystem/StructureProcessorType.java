// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType: the kind tag of a processor.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public interface StructureProcessorType<P extends StructureProcessor> {
    StructureProcessorType<BlockIgnoreProcessor> f_74456_ = new StructureProcessorType<>() {};
}
