/*
 * Draws the crawler entity with CrawlerModel, built from the part tree stored under that model's
 * layer key, using one fixed texture and a 0.55 shadow size.
 */
package com.garsavo.no_one_here.client.renderer;

import com.garsavo.no_one_here.entity.CrawlerEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class CrawlerRenderer extends MobRenderer<CrawlerEntity, CrawlerModel<CrawlerEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("no_one_here", "textures/entity/ghost.png");

    public CrawlerRenderer(EntityRendererProvider.Context context) {
        super(context, new CrawlerModel<>(context.m_174023_(CrawlerModel.LAYER_LOCATION)), 0.55F);
    }

    @Override
    public ResourceLocation m_5478_(CrawlerEntity entity) {
        return TEXTURE;
    }

    /**
     * Builds the render type from the same texture m_5478_ returns; the visible, translucent and
     * glowing flags are never read, so every crawler gets this one type.
     */
    @Override
    protected RenderType m_7225_(CrawlerEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return RenderType.m_110473_(this.m_5478_(entity));
    }
}
