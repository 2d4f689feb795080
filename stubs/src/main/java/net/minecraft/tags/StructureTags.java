// Stand-in for Minecraft 1.19.2's net.minecraft.tags.StructureTags: the structure tag the mod searches for (mineshafts).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    private static final ResourceKey<Registry<Structure>> STRUCTURE = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));
    public static final TagKey<Structure> f_215890_ = TagKey.m_203882_(STRUCTURE, new ResourceLocation("mineshaft"));

    private StructureTags() {}
}
