// Stand-in for Minecraft 1.19.2's net.minecraft.client.model.geom.ModelLayerLocation: model id plus layer name, a map key.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override public String toString() { return model + "#" + layer; }
}
