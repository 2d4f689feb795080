/*
 * Draws the crossign entity with CrossignModel from its layer key, one fixed texture and a 0.4
 * shadow size, enlarging the model by 1.2 on every axis.
 */
package com.garsavo.no_one_here.client.renderer;

import com.garsavo.no_one_here.entity.CrossignEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class CrossignRenderer extends MobRenderer<CrossignEntity, CrossignModel<CrossignEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("no_one_here", "textures/entity/crossign.png");

    public CrossignRenderer(EntityRendererProvider.Context context) {
        super(context, new CrossignModel<>(context.m_174023_(CrossignModel.LAYER_LOCATION)), 0.4F);
    }

    /**
     * The 1.2 factor is applied on each call whatever the entity's state, so every crossign is
     * drawn at the same enlarged size.
     */
    @Override
    protected void m_7546_(CrossignEntity entity, PoseStack poseStack, float partialTickTime) {
        poseStack.m_85841_(1.2F, 1.2F, 1.2F);
    }

    @Override
    public ResourceLocation m_5478_(CrossignEntity entity) {
        return TEXTURE;
    }
}
