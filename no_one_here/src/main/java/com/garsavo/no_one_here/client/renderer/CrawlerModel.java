/*
 * Builds a small figure whose legs, arms, head and body all hang under one root part, and poses it
 * each frame from the crawler entity's animation event and tick count. The per-frame method first
 * restores a fixed baseline with resetPose and then applies one of four poses. The stand, run and
 * death poses are built on top of another pose, either crawl at tick zero or the finished stand,
 * and then overwrite or add to selected values. Several steps add to values instead of setting
 * them, so the reset before every pose keeps angles from piling up across frames. Rendering scales
 * the whole figure by six.
 */
package com.garsavo.no_one_here.client.renderer;

import com.garsavo.no_one_here.entity.CrawlerEntity;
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
import net.minecraft.util.Mth;

public class CrawlerModel<T extends CrawlerEntity> extends EntityModel<T> {
    /**
     * Uniform factor the render method applies to the whole tree, so these cubes, only a few units
     * each, are drawn six times larger.
     */
    private static final float SCALE = 6.0F;
    /**
     * createBodyLayer and resetPose both place the bone at this y.
     */
    private static final float ROOT_Y = 4F;
    /**
     * Height the root reaches when standing up is finished: standPose blends its y from ROOT_Y (4)
     * toward 2.67 as progress goes from 0 to 1, and runPose starts from that fully raised value.
     */
    private static final float RAISED_ANIMATION_Y = 2.67F;

    /**
     * Key under which this model's part tree is looked up; CrawlerRenderer passes it to its
     * context to get the root handed to the constructor.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
        new ResourceLocation("no_one_here", "crawler"), "main"
    );

    /**
     * Root of the tree; every other part is its child, so moving or turning it carries the whole
     * figure, and render is called on this part alone.
     */
    private final ModelPart bone;
    private final ModelPart leftLeg;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart body;
    private final ModelPart rightLeg;

    /**
     * Reads each part by the name createBodyLayer gave it, with the limbs, head and body read as
     * children of bone, so a part renamed or moved in the layer has to be changed here as well.
     */
    public CrawlerModel(ModelPart root) {
        this.bone = root.m_171324_("bone");
        this.leftLeg = this.bone.m_171324_("left_leg");
        this.head = this.bone.m_171324_("head");
        this.rightArm = this.bone.m_171324_("right_arm");
        this.leftArm = this.bone.m_171324_("left_arm");
        this.body = this.bone.m_171324_("body");
        this.rightLeg = this.bone.m_171324_("right_leg");
    }

    /**
     * Defines an empty root named bone, placed at ROOT_Y and turned 1.5708 radians (about 90
     * degrees) on its first rotation argument, with six cube parts under it. Each part has a
     * texture offset, a cube corner and size, and a pivot relative to bone, all on a 16 by 16
     * texture.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();
        PartDefinition bone = partdefinition.m_171599_(
            "bone",
            CubeListBuilder.m_171558_(),
            PartPose.m_171423_(0.0F, ROOT_Y, 1.5F, 1.5708F, 0.0F, 0.0F)
        );
        bone.m_171599_(
            "left_leg",
            CubeListBuilder.m_171558_().m_171514_(4, 12).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.m_171419_(-0.5F, -2.0F, 0.5F)
        );
        bone.m_171599_(
            "head",
            CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
            PartPose.m_171419_(0.0F, -5.0F, 0.5F)
        );
        bone.m_171599_(
            "right_arm",
            CubeListBuilder.m_171558_().m_171514_(10, 4).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.m_171419_(1.5F, -5.0F, 0.5F)
        );
        bone.m_171599_(
            "left_arm",
            CubeListBuilder.m_171558_().m_171514_(8, 12).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.m_171419_(-1.5F, -5.0F, 0.5F)
        );
        bone.m_171599_(
            "body",
            CubeListBuilder.m_171558_().m_171514_(4, 4).m_171488_(-1.0F, -2.0F, 0.0F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.m_171419_(0.0F, -3.0F, 0.0F)
        );
        bone.m_171599_(
            "right_leg",
            CubeListBuilder.m_171558_().m_171514_(0, 4).m_171488_(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
            PartPose.m_171419_(0.5F, -2.0F, 0.5F)
        );
        return LayerDefinition.m_171565_(meshdefinition, 16, 16);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Resetting comes first because later steps add to angles and offsets (the crawl leg
        // swing, the run swing, the death shifts), and standPose reads the arm heights as its
        // start; without it those values would grow frame after frame.
        this.resetPose();
        int event = entity.getAnimationEvent();

        // 1 = standing up, 2 = running, 3 = dying, anything else = crawling
        if (event == CrawlerEntity.EVENT_CRAWLER_STAND) {
            // Dividing the tick count by 10 turns it into stand-up progress bounded by 0 and 1, so
            // 5 ticks gives 0.5 and 10 or more gives the finished pose.
            float progress = Mth.m_14036_(entity.getAnimationTicks() / 10.0F, 0.0F, 1.0F);
            this.standPose(progress);
        } else if (event == CrawlerEntity.EVENT_CRAWLER_RUN) {
            // Running has no progress value; it swings with the walk inputs over the fully raised
            // stand pose.
            this.runPose(limbSwing, limbSwingAmount);
        } else if (event == CrawlerEntity.EVENT_CRAWLER_DEAD) {
            // The death pose spreads over 30 ticks instead of 10: 15 ticks gives 0.5, and 30 or
            // more holds the final pose.
            float progress = Mth.m_14036_(entity.getAnimationTicks() / 30.0F, 0.0F, 1.0F);
            this.deadPose(progress);
        } else {
            // Any event value not matched above falls back to crawling, driven by ageInTicks.
            this.crawlPose(ageInTicks);
        }
    }

    /**
     * Sets every part's offset and rotation to fixed values. The root matches createBodyLayer, but
     * the legs sit at x ±0.35 and the arms at ±1.2 instead of the layer's ±0.5 and ±1.5, so from
     * the first frame on these values are the resting layout.
     */
    private void resetPose() {
        this.bone.m_104227_(0.0F, ROOT_Y, 1.5F);
        this.bone.m_171327_(1.5708F, 0.0F, 0.0F);

        this.leftLeg.m_104227_(-0.35F, -2.0F, 0.5F);
        this.leftLeg.m_171327_(0.0F, 0.0F, 0.0F);
        this.rightLeg.m_104227_(0.35F, -2.0F, 0.5F);
        this.rightLeg.m_171327_(0.0F, 0.0F, 0.0F);

        this.leftArm.m_104227_(-1.2F, -5.0F, 0.5F);
        this.leftArm.m_171327_(0.0F, 0.0F, 0.0F);
        this.rightArm.m_104227_(1.2F, -5.0F, 0.5F);
        this.rightArm.m_171327_(0.0F, 0.0F, 0.0F);
        this.head.m_104227_(0.0F, -5.0F, 0.5F);
        this.head.m_171327_(0.0F, 0.0F, 0.0F);
        this.body.m_104227_(0.0F, -3.0F, 0.0F);
        this.body.m_171327_(0.0F, 0.0F, 0.0F);
    }

    /**
     * Arms and head get fixed angles, and then each limb's offset and angle wobble around their
     * set values with phase = ageInTicks × 0.28. Adding PI to the phase puts the right arm and
     * left leg half a cycle away from the left arm and right leg, so diagonal limbs move together.
     * The head turns on its own slower cycle at 0.08 per tick.
     */
    private void crawlPose(float ageInTicks) {
        float phase = ageInTicks * 0.28F;
        // In degrees these are 182.5 and 185, the same angles standPose and deadPose blend from;
        // the head's -1.9198622 is -110 degrees, which is where deadPose starts the head.
        this.leftArm.f_104203_ = 3.185226F;
        this.rightArm.f_104203_ = 3.2288592F;
        this.head.f_104203_ = -1.9198622F;
        this.head.f_104204_ = Mth.m_14031_(ageInTicks * 0.08F) * 0.18F;
        this.leftArm.f_104200_ = -1.05F;
        this.rightArm.f_104200_ = 1.05F;
        this.leftLeg.f_104200_ = -0.4F;
        this.rightLeg.f_104200_ = 0.4F;
        this.leftArm.f_104202_ = 0.55F + Mth.m_14031_(phase) * 0.08F;
        this.rightArm.f_104202_ = 0.55F + Mth.m_14031_(phase + (float) Math.PI) * 0.08F;
        this.leftLeg.f_104202_ = 0.55F + Mth.m_14031_(phase + (float) Math.PI) * 0.06F;
        this.rightLeg.f_104202_ = 0.55F + Mth.m_14031_(phase) * 0.06F;
        // For the arms these add to the values just set, but for the legs they add to whatever the
        // angle already held, which is 0 only because resetPose ran first.
        this.leftArm.f_104203_ += Mth.m_14031_(phase) * 0.08F;
        this.rightArm.f_104203_ += Mth.m_14031_(phase + (float) Math.PI) * 0.08F;
        this.leftLeg.f_104203_ += Mth.m_14031_(phase + (float) Math.PI) * 0.06F;
        this.rightLeg.f_104203_ += Mth.m_14031_(phase) * 0.06F;
    }

    /**
     * Blends from the crawl pose at tick zero to an upright pose as progress goes from 0 to 1,
     * with angles written in degrees and turned into radians by the PI/180 factor. At progress 0.5
     * the left arm gets 182.5 + (265 − 182.5) × 0.5 = 223.75 degrees.
     */
    private void standPose(float progress) {
        this.crawlPose(0.0F);
        this.bone.f_104201_ = Mth.m_14179_(progress, ROOT_Y, RAISED_ANIMATION_Y);
        this.leftArm.f_104203_ = Mth.m_14179_(progress, 182.5F, 265.0F) * ((float) Math.PI / 180F);
        this.rightArm.f_104203_ = Mth.m_14179_(progress, 185.0F, 267.5F) * ((float) Math.PI / 180F);
        // Starts from the arm's current height, which resetPose set to -5.0, so the arm moves from
        // -5.0 to -5.5.
        this.leftArm.f_104201_ = Mth.m_14179_(progress, this.leftArm.f_104201_, -5.5F);
        this.leftArm.f_104202_ = Mth.m_14179_(progress, 0.5F, 0.9F);
        this.rightArm.f_104201_ = Mth.m_14179_(progress, this.rightArm.f_104201_, -5.5F);
        this.rightArm.f_104202_ = Mth.m_14179_(progress, 0.5F, 1.0F);
        this.leftLeg.f_104203_ = Mth.m_14179_(progress, 0.0F, -87.5F) * ((float) Math.PI / 180F);
        this.rightLeg.f_104203_ = Mth.m_14179_(progress, 0.0F, -80.0F) * ((float) Math.PI / 180F);
        this.leftLeg.f_104202_ = Mth.m_14179_(progress, 0.5F, 1.0F);
        this.rightLeg.f_104202_ = Mth.m_14179_(progress, 0.5F, 1.0F);
    }

    /**
     * Holds the finished stand pose and adds one swing value, plus on the left arm and right leg
     * and minus on the right arm and left leg, so opposite corners move together. The swing is
     * scaled by limbSwingAmount bounded to 0..1, so at amount 0 only the plain stand pose shows.
     */
    private void runPose(float limbSwing, float limbSwingAmount) {
        this.standPose(1.0F);
        float amount = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
        float swing = Mth.m_14031_(limbSwing * 0.95F) * 0.45F * amount;
        this.leftArm.f_104203_ += swing;
        this.rightArm.f_104203_ -= swing;
        this.leftLeg.f_104203_ -= swing;
        this.rightLeg.f_104203_ += swing;
        // The root bobs at 1.9, twice the 0.95 rate of the limb swing, so it moves up to 0.12
        // units twice per limb cycle.
        this.bone.f_104201_ += Mth.m_14031_(limbSwing * 1.9F) * 0.12F * amount;
    }

    /**
     * Starts from crawl at tick zero and, as progress goes from 0 to 1, rotates the arms on more
     * axes, shifts each arm 0.5 sideways, moves the right arm 0.5 along y, and takes the head's
     * angle from -110 to 4.4 degrees.
     */
    private void deadPose(float progress) {
        this.crawlPose(0.0F);
        this.leftArm.f_104203_ = Mth.m_14179_(progress, 182.5F, 178.0F) * ((float) Math.PI / 180F);
        this.leftArm.f_104205_ = Mth.m_14179_(progress, 0.0F, -142.5F) * ((float) Math.PI / 180F);
        // Adds to the crawl offset of -1.05, so at progress 1 the left arm sits at -0.55; the
        // right arm mirrors this, going from 1.05 to 0.55.
        this.leftArm.f_104200_ += progress * 0.5F;
        this.rightArm.f_104203_ = Mth.m_14179_(progress, 185.0F, 184.0F) * ((float) Math.PI / 180F);
        this.rightArm.f_104204_ = Mth.m_14179_(progress, 0.0F, -2.9F) * ((float) Math.PI / 180F);
        this.rightArm.f_104205_ = Mth.m_14179_(progress, 0.0F, 34.9F) * ((float) Math.PI / 180F);
        this.rightArm.f_104200_ -= progress * 0.5F;
        this.rightArm.f_104201_ += progress * 0.5F;
        this.head.f_104203_ = Mth.m_14179_(progress, -110.0F, 4.4F) * ((float) Math.PI / 180F);
        this.head.f_104204_ = -0.23561944F * progress;
        this.head.f_104205_ = 0.08726646F * progress;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Scaling happens between the opening and closing pose-stack calls, so the factor of 6
        // applies only while bone is drawn.
        poseStack.m_85836_();
        poseStack.m_85841_(SCALE, SCALE, SCALE);
        this.bone.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }
}
