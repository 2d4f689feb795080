/*
 * Registers the mod's client-side rendering and input pieces on the MOD event bus, and runs only
 * on the client. Each handler feeds one Forge registration event. Entity types are paired with
 * renderer constructors, model classes hand over their body layer definitions, the skip key
 * mapping is registered, and two standalone camera models are added. Him and the doppelganger
 * share the playerLike factory, which builds an anonymous player-model renderer, so neither needs
 * a model or renderer class of its own.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.client.renderer.CrawlerModel;
import com.garsavo.no_one_here.client.renderer.CrawlerRenderer;
import com.garsavo.no_one_here.client.renderer.CrossignModel;
import com.garsavo.no_one_here.client.renderer.CrossignRenderer;
import com.garsavo.no_one_here.client.renderer.LickRenderer;
import com.garsavo.no_one_here.client.renderer.Lze007Model;
import com.garsavo.no_one_here.client.renderer.Lze007Renderer;
import com.garsavo.no_one_here.client.renderer.StillLifeModel;
import com.garsavo.no_one_here.client.renderer.StillLifeRenderer;
import com.garsavo.no_one_here.registry.ModEntities;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client registrations on the MOD bus: entity renderers, model layers, the skip key and the
 * camera item's two extra models.
 */
@Mod.EventBusSubscriber(modid = No_one_here.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference serves as the provider, and Forge calls it with a context
        // when it builds the renderers.
        event.registerEntityRenderer(ModEntities.CRAWLER.get(), CrawlerRenderer::new);
        event.registerEntityRenderer(ModEntities.CROSSIGN.get(), CrossignRenderer::new);
        event.registerEntityRenderer(ModEntities.LICK.get(), LickRenderer::new);
        event.registerEntityRenderer(ModEntities.LZE007.get(), Lze007Renderer::new);
        event.registerEntityRenderer(ModEntities.STILL_LIFE.get(), StillLifeRenderer::new);
        event.registerEntityRenderer(ModEntities.WHEAT_FRIEND.get(), WheatFriendRenderer::new);
        // Both types use the same factory, and each call builds a separate renderer instance.
        event.registerEntityRenderer(ModEntities.HIM.get(), ClientModEvents::playerLike);
        event.registerEntityRenderer(ModEntities.DOPPELGANGER.get(), ClientModEvents::playerLike);
    }

    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each model's body layer is registered under its LAYER_LOCATION, so that location can be
        // baked from the renderer context.
        event.registerLayerDefinition(CrawlerModel.LAYER_LOCATION, CrawlerModel::createBodyLayer);
        event.registerLayerDefinition(CrossignModel.LAYER_LOCATION, CrossignModel::createBodyLayer);
        event.registerLayerDefinition(Lze007Model.LAYER_LOCATION, Lze007Model::createBodyLayer);
        event.registerLayerDefinition(StillLifeModel.LAYER_LOCATION, StillLifeModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // Registering the mapping lists it in the controls screen under the
        // key.categories.no_one_here category, with Enter as the default.
        event.register(KeyBindings.SKIP_WARNING);
    }

    @SubscribeEvent
    public static void onRegisterModels(ModelEvent.RegisterAdditional event) {
        // CameraItemRenderer looks both up as "inventory" variants.
        event.register(new ModelResourceLocation(new ResourceLocation("no_one_here", "camera_3d"), "inventory"));
        // These two models belong to no item or block, so they would not be loaded unless they are
        // registered here.
        event.register(new ModelResourceLocation(new ResourceLocation("no_one_here", "camera_flat"), "inventory"));
    }

    /**
     * Him and the doppelganger have no model of their own: the player model in the default skin.
     */
    private static <T extends Mob> EntityRenderer<T> playerLike(EntityRendererProvider.Context context) {
        // The player model is baked from ModelLayers.f_171162_. false picks the wide-armed
        // variant, and 0.5F is the shadow radius.
        return new MobRenderer<T, PlayerModel<T>>(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F) {
            @Override
            public ResourceLocation m_5478_(T entity) {
                // The texture comes from DefaultPlayerSkin.m_118627_, called with the entity's
                // m_20148_ value.
                return DefaultPlayerSkin.m_118627_(entity.m_20148_());
            }
        };
    }
}
