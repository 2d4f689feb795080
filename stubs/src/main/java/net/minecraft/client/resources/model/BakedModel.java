// Stand-in for Minecraft 1.19.2's net.minecraft.client.resources.model.BakedModel: a baked model handle; carries no geometry.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
