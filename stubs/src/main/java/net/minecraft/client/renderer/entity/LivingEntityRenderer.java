// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.entity.LivingEntityRenderer: model, layers; render poses the model and feeds the buffer source.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public M m_7200_() { return model; }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.m_85836_();
        m_7546_(entity, poseStack, partialTick);
        // Limb swing and head yaw are zero here, while the game passes the walk animation and the
        // head's turn against the body.
        model.m_6973_(entity, 0, 0, entity.f_19797_ + partialTick, 0, entity.m_146909_());
        RenderType type = m_7225_(entity, !entity.m_20145_(), false, false);
        // Added layers are never rendered here, while the game renders each one after the model.
        if (type != null) model.m_7695_(poseStack, buffers.m_6299_(type), light, 0, 1, 1, 1, 1);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, light);
    }

    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {}

    protected RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return bodyVisible ? RenderType.m_110473_(m_5478_(entity)) : null;
    }
}
