// Stand-in for Minecraft 1.19.2's net.minecraft.client.model.HumanoidModel: head/body/arms/legs parts with a simple head-look and limb swing.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    protected final ModelPart root;
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        this.root = root;
        head = root.m_171324_("head");
        hat = root.m_171324_("hat");
        body = root.m_171324_("body");
        rightArm = root.m_171324_("right_arm");
        leftArm = root.m_171324_("left_arm");
        rightLeg = root.m_171324_("right_leg");
        leftLeg = root.m_171324_("left_leg");
    }

    public static MeshDefinition createMesh() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Every part gets an empty cube list, so baked parts carry no boxes, unlike Minecraft's
        // mesh, which adds the head, body and limb boxes.
        for (String name : new String[] {"head", "hat", "body"}) root.m_171599_(name, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5, 2, 0));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(5, 2, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-2, 12, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(2, 12, 0));
        return mesh;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.m_171327_((float) Math.toRadians(headPitch), (float) Math.toRadians(netHeadYaw), 0);
        hat.m_171327_(head.f_104203_, head.f_104204_, 0);
        // A plain sine of limbSwing scaled by limbSwingAmount; Minecraft uses a cosine of 0.6662
        // times limbSwing with a wider leg swing, and also poses crouching and attacks.
        float swing = (float) Math.sin(limbSwing) * limbSwingAmount;
        rightArm.f_104203_ = swing;
        leftArm.f_104203_ = -swing;
        rightLeg.f_104203_ = -swing;
        leftLeg.f_104203_ = swing;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
    }
}
