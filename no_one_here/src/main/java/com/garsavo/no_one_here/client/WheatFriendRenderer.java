/*
 * Draws WheatFriendEntity with a player model, an armour layer and a held-item layer, and picks
 * its texture per entity. The ghost texture is used when the entity asks for it. Otherwise the
 * skin of the listed player matching its appearance UUID is used, then the local player's skin,
 * and last a default skin chosen from the entity itself.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.entity.WheatFriendEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class WheatFriendRenderer extends LivingEntityRenderer<WheatFriendEntity, PlayerModel<WheatFriendEntity>> {

    private static final ResourceLocation GHOST_TEXTURE = new ResourceLocation("no_one_here", "textures/entity/ghost.png");

    public WheatFriendRenderer(EntityRendererProvider.Context context) {
        // The player model is built with false, and 0.5F sets the shadow radius.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        // Используем стандартные слои моделей брони игрока
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_))));
        // Добавляем слой для отображения предмета в руке
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(WheatFriendEntity entity) {
        if (entity.isGhostAppearance()) {
            return GHOST_TEXTURE;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // The player lookup is skipped when m_91403_() is null or the entity has no appearance
        // UUID. A UUID with no listed player also falls through.
        if (minecraft.m_91403_() != null && entity.getAppearanceUUID().isPresent()) {
            // Используем скин игрока из списка подключения, если он есть
            PlayerInfo playerInfo = minecraft.m_91403_().m_104949_(entity.getAppearanceUUID().get());
            if (playerInfo != null) {
                return playerInfo.m_105337_();
            }
        }
        // Фоллбэк на скин клиентского игрока, иначе стандартный
        if (minecraft.f_91074_ != null) {
            return minecraft.f_91074_.m_108560_();
        }
        return DefaultPlayerSkin.m_118627_(entity.m_20148_());
    }

    @Override
    public void m_7392_(WheatFriendEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The call on the renderer's model runs on every frame, immediately before the superclass
        // render.
        this.m_7200_().m_8009_(true);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    protected boolean m_6512_(WheatFriendEntity entity) {
        // Показ имени определяется самой сущностью
        return entity.m_6052_();
    }
}
