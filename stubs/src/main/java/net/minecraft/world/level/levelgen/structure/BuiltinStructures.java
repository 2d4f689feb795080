// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.BuiltinStructures: keys of the vanilla structures the mod asks about, each registered with its structure and tags.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.structures.MineshaftStructure;

public final class BuiltinStructures {
    private static final ResourceKey<Registry<Structure>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));
    public static final ResourceKey<Structure> f_209846_ = register("mineshaft", new MineshaftStructure(), StructureTags.f_215890_);
    public static final ResourceKey<Structure> f_209847_ = register("mineshaft_mesa", new MineshaftStructure(), StructureTags.f_215890_);

    private BuiltinStructures() {}

    @SafeVarargs
    private static ResourceKey<Structure> register(String id, Structure structure, TagKey<Structure>... tags) {
        // Vanilla's constants are bare keys; loading this stub class also registers each structure
        // and adds it to its tags.
        Registry.<Structure>root(REGISTRY).register(new ResourceLocation(id), structure);
        for (TagKey<Structure> tag : tags) tag.add(structure);
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(id));
    }
}
