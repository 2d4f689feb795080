// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.entity.EntityRenderer: texture lookup, shadow radius, name-tag decision.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;
    public boolean lastNameShown;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract ResourceLocation m_5478_(T entity);

    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Only the decision is stored here, while the game draws the name tag when it is true.
        lastNameShown = m_6512_(entity);
    }

    protected boolean m_6512_(T entity) { return entity.m_6052_(); }
}
