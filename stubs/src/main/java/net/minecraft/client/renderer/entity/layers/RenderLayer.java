// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.entity.layers.RenderLayer: an extra render layer bound to its parent renderer.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    protected final RenderLayerParent<T, M> parent;

    protected RenderLayer(RenderLayerParent<T, M> parent) { this.parent = parent; }
}
