/*
 * Draws the lick entity with the game's stock player model, baked from a built-in model layer
 * rather than one of its own, with one fixed texture and a 0.25 shadow size.
 */
package com.garsavo.no_one_here.client.renderer;

import com.garsavo.no_one_here.entity.LickEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class LickRenderer extends MobRenderer<LickEntity, PlayerModel<LickEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("no_one_here", "textures/entity/lick.png");

    /**
     * No custom model class is involved; the only thing that sets this entity apart is the texture
     * below.
     */
    public LickRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.25F);
    }

    @Override
    public ResourceLocation m_5478_(LickEntity entity) {
        return TEXTURE;
    }
}
