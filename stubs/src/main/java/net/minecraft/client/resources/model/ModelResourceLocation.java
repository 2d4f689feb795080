// Stand-in for Minecraft 1.19.2's net.minecraft.client.resources.model.ModelResourceLocation: a resource location with a model variant.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelResourceLocation extends ResourceLocation {
    private final String variant;

    public ModelResourceLocation(ResourceLocation location, String variant) {
        super(location.m_135827_(), location.m_135815_());
        // The variant is kept as given, while the game lowercases it.
        this.variant = variant;
    }

    @Override public boolean equals(Object o) { return o instanceof ModelResourceLocation m && super.equals(o) && m.variant.equals(variant); }
    @Override public int hashCode() { return 31 * super.hashCode() + variant.hashCode(); }
    @Override public String toString() { return super.toString() + "#" + variant; }
}
