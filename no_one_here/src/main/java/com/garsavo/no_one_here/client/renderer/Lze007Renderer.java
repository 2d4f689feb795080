/*
 * Client renderer that draws Lze007Entity with Lze007Model and one fixed texture.
 */
package com.garsavo.no_one_here.client.renderer;

import com.garsavo.no_one_here.entity.Lze007Entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class Lze007Renderer extends MobRenderer<Lze007Entity, Lze007Model<Lze007Entity>> {
    private static final net.minecraft.resources.ResourceLocation TEXTURE = new net.minecraft.resources.ResourceLocation("no_one_here", "textures/entity/lze007.png");

    public Lze007Renderer(EntityRendererProvider.Context context) {
        // The model is built through the context from Lze007Model.LAYER_LOCATION, and 0.7 is
        // MobRenderer's shadow radius, wider than the 0.45 used for the still-life entity.
        super(context, new Lze007Model<>(context.m_174023_(Lze007Model.LAYER_LOCATION)), 0.7f);
    }

    @Override
    public ResourceLocation m_5478_(Lze007Entity entity) {
        return TEXTURE;
    }
}
