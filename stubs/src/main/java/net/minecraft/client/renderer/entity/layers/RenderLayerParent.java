// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.entity.layers.RenderLayerParent: what a layer reads from its renderer.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M m_7200_();
    ResourceLocation m_5478_(T entity);
}
