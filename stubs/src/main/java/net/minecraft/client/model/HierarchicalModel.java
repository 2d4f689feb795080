// Stand-in for Minecraft 1.19.2's net.minecraft.client.model.HierarchicalModel: a model rendered from one root part (keyframe animations target it).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Vector3f;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    protected static final Vector3f f_233379_ = new Vector3f(0, 0, 0);

    public abstract ModelPart m_142109_();

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        m_142109_().m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
    }
}
