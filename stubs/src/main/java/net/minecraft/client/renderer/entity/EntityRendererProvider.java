// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.entity.EntityRendererProvider: renderer factory and its context (model set, held-item renderer).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    /**
     * The game's context also holds the dispatchers, item renderer, resource manager and font,
     * while this one holds two.
     */
    class Context {
        private final EntityModelSet modelSet;
        private final ItemInHandRenderer itemInHandRenderer;

        public Context(EntityModelSet modelSet, ItemInHandRenderer itemInHandRenderer) {
            this.modelSet = modelSet;
            this.itemInHandRenderer = itemInHandRenderer;
        }

        public ModelPart m_174023_(ModelLayerLocation location) { return modelSet.m_171103_(location); }
        public ItemInHandRenderer m_234598_() { return itemInHandRenderer; }
    }
}
