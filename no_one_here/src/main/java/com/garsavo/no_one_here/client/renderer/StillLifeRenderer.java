/*
 * Client renderer pairing StillLifeEntity with StillLifeModel and a single texture under the
 * no_one_here namespace.
 */
package com.garsavo.no_one_here.client.renderer;

import com.garsavo.no_one_here.entity.StillLifeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class StillLifeRenderer extends MobRenderer<StillLifeEntity, StillLifeModel<StillLifeEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("no_one_here", "textures/entity/still_life.png");

    public StillLifeRenderer(EntityRendererProvider.Context context) {
        // 0.45 is the shadow radius passed to MobRenderer, and the model is built through the
        // context from StillLifeModel.LAYER_LOCATION.
        super(context, new StillLifeModel<>(context.m_174023_(StillLifeModel.LAYER_LOCATION)), 0.45f);
    }

    @Override
    public ResourceLocation m_5478_(StillLifeEntity entity) {
        // Every entity instance gets this same texture, with no per-entity variation.
        return TEXTURE;
    }
}
