// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.BuiltinStructures: keys of the vanilla structures the mod asks about.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltinStructures {
    private static final ResourceKey<Registry<Structure>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));
    public static final ResourceKey<Structure> f_209846_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("mineshaft"));
    public static final ResourceKey<Structure> f_209847_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("mineshaft_mesa"));

    private BuiltinStructures() {}
}
