/*
 * Builds a still frame of cubes under one root part and swings two of its 13-unit columns to and
 * fro on a fixed five-tick loop. The per-frame method finds the point in the loop from ageInTicks
 * alone and uses lerpDegrees to get an angle between 0 and 25 degrees. It writes that angle with
 * opposite signs to the two columns, so they spread and close together. Every other part keeps the
 * pose it was built with, and render draws the whole tree from its root.
 */
package com.garsavo.no_one_here.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class CrossignModel<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
        new ResourceLocation("no_one_here", "crossign"), "main"
    );

    private final ModelPart bone5;
    private final ModelPart bone;
    private final ModelPart bone2;

    /**
     * Keeps only the root and the two swinging columns; bone3, bone4, cube_r1 and cube_r2 are
     * built in createBodyLayer but never moved, so they are drawn only as children of the root.
     */
    public CrossignModel(ModelPart root) {
        this.bone5 = root.m_171324_("bone5");
        this.bone = this.bone5.m_171324_("bone");
        this.bone2 = this.bone5.m_171324_("bone2");
    }

    /**
     * Places the root at (-2.25, 13, -2), turned -1.5708 radians (about -90 degrees) on its second
     * rotation argument, with seven cubes of its own. Two children tilted ±0.3927 radians (22.5
     * degrees) cross each other, and two one-unit cubes sit at z 0 and -6. The columns bone and
     * bone2 are pivoted at the y 0 end of their cubes, 4 units apart in z, so each swings around
     * that end. The texture is 64 by 64.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();
        PartDefinition bone5 = partdefinition.m_171599_(
            "bone5",
            CubeListBuilder.m_171558_()
                .m_171514_(26, 0).m_171488_(1.25F, -10.0F, -7.0F, 1.0F, 1.0F, 9.0F, new CubeDeformation(0.0F))
                .m_171514_(26, 10).m_171488_(1.25F, -3.0F, -6.0F, 1.0F, 1.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(26, 18).m_171488_(1.25F, -21.0F, -3.0F, 1.0F, 19.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 28).m_171488_(0.25F, -9.0F, -7.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(8, 28).m_171488_(0.25F, -9.0F, -1.0F, 1.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(30, 18).m_171488_(1.25F, -9.0F, 0.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(30, 20).m_171488_(1.25F, -9.0F, -6.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.m_171423_(-2.25F, 13.0F, -2.0F, 0.0F, -1.5708F, 0.0F)
        );
        bone5.m_171599_(
            "cube_r1",
            CubeListBuilder.m_171558_().m_171514_(0, 14).m_171488_(0.0F, -1.0F, -3.0F, 1.0F, 2.0F, 12.0F, new CubeDeformation(0.0F)),
            PartPose.m_171423_(0.25F, -15.75F, -5.0F, 0.3927F, 0.0F, 0.0F)
        );
        bone5.m_171599_(
            "cube_r2",
            CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(0.0F, -1.0F, -3.0F, 1.0F, 2.0F, 12.0F, new CubeDeformation(0.0F)),
            PartPose.m_171423_(0.25F, -18.0F, -5.0F, -0.3927F, 0.0F, 0.0F)
        );
        bone5.m_171599_(
            "bone3",
            CubeListBuilder.m_171558_().m_171514_(30, 22).m_171488_(0.0F, -8.0F, 0.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.f_171404_
        );
        bone5.m_171599_(
            "bone4",
            CubeListBuilder.m_171558_().m_171514_(30, 24).m_171488_(0.0F, -8.0F, 0.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.m_171419_(0.0F, 0.0F, -6.0F)
        );
        bone5.m_171599_(
            "bone",
            CubeListBuilder.m_171558_().m_171514_(20, 28).m_171488_(0.0F, 0.0F, 0.0F, 1.0F, 13.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.m_171419_(1.25F, -2.0F, -1.0F)
        );
        bone5.m_171599_(
            "bone2",
            CubeListBuilder.m_171558_().m_171514_(16, 28).m_171488_(0.0F, 0.0F, 0.0F, 1.0F, 13.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.m_171419_(1.25F, -2.0F, -5.0F)
        );
        return LayerDefinition.m_171565_(meshdefinition, 64, 64);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Legs swing through a 5-tick cycle: out during the first half, back to rest in the second
        float cycle = (ageInTicks % 5.0F) / 5.0F;
        float boneAngle;
        float boneTwoAngle;
        // Cycle 0.25 is in the first half, where progress 0.5 gives bone 12.5 and bone2 -12.5
        // degrees; cycle 0.75 also gives progress 0.5 and the same angles on the way back. Both
        // halves meet at 25 degrees at cycle 0.5, so the motion has no jump.
        if (cycle < 0.5F) {
            float progress = cycle / 0.5F;
            boneAngle = this.lerpDegrees(0.0F, 25.0F, progress);
            boneTwoAngle = this.lerpDegrees(0.0F, -25.0F, progress);
        } else {
            float progress = (cycle - 0.5F) / 0.5F;
            boneAngle = this.lerpDegrees(25.0F, 0.0F, progress);
            boneTwoAngle = this.lerpDegrees(-25.0F, 0.0F, progress);
        }

        // Only this one rotation of each column is written, and it is fully overwritten each
        // frame, so nothing carries over; the factor turns degrees into radians.
        this.bone.f_104205_ = boneAngle * ((float) Math.PI / 180F);
        this.bone2.f_104205_ = boneTwoAngle * ((float) Math.PI / 180F);
    }

    /**
     * Plain linear blend with no wrap-around, so it works on any unit: start + (end − start) ×
     * progress, for example 25 + (0 − 25) × 0.5 = 12.5.
     */
    private float lerpDegrees(float start, float end, float progress) {
        return start + (end - start) * progress;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Draws from the root, which carries every child; no scaling is added here.
        this.bone5.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
