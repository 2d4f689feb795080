/*
 * Defines a rigid figure with no animation: a single part holding eleven cubes, placed 24 units
 * down and drawn as it is. The per-frame pose method is empty, so the entity's movement never
 * changes the shape, and render just draws that part.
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

public class Lze007Model<T extends Entity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
        new ResourceLocation("no_one_here", "lze007"), "main"
    );

    /**
     * The only part; every cube belongs to it, so there are no child parts to pose.
     */
    private final ModelPart bbMain;

    public Lze007Model(ModelPart root) {
        this.bbMain = root.m_171324_("bb_main");
    }

    /**
     * Four 10-wide blocks stack from y 0 up to -48 relative to the part, and two 48-wide bars
     * cross x -24 to 24 at y -38 and -26. Since the part sits at y 24, the cubes span y 24 to -24
     * in model space. The texture is 128 by 128.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();
        // The five small cubes and the thin 4-wide one start at z -3.1, 0.1 in front of the
        // blocks' -3 face, so their faces do not share a plane with the blocks they sit on.
        partdefinition.m_171599_(
            "bb_main",
            CubeListBuilder.m_171558_()
                .m_171514_(0, 20).m_171488_(-5.0F, -18.0F, -3.0F, 10.0F, 18.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(32, 20).m_171488_(-5.0F, -28.0F, -3.0F, 10.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(32, 36).m_171488_(-5.0F, -38.0F, -3.0F, 10.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-24.0F, -38.0F, -3.0F, 48.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 10).m_171488_(-24.0F, -26.0F, -3.0F, 48.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 44).m_171488_(-5.0F, -48.0F, -3.0F, 10.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(44, 52).m_171488_(1.0F, -47.0F, -3.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(52, 52).m_171488_(-2.0F, -43.0F, -3.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(44, 56).m_171488_(-4.0F, -47.0F, -3.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(32, 52).m_171488_(-2.0F, -39.0F, -3.1F, 4.0F, 15.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(52, 56).m_171488_(2.0F, -44.0F, -3.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
            PartPose.m_171419_(0.0F, 24.0F, 0.0F)
        );
        return LayerDefinition.m_171565_(meshdefinition, 128, 128);
    }

    /**
     * Left empty, so the model keeps one pose whatever the limb swing, age or head angles.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        this.bbMain.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
