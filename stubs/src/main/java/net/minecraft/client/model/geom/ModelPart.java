// Stand-in for Minecraft 1.19.2's net.minecraft.client.model.geom.ModelPart: pose (with initial pose to reset to), visibility, cubes and named children; render only walks the pose stack.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import net.minecraft.client.model.geom.builders.CubeListBuilder;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_, f_104203_, f_104204_, f_104205_;
    public boolean visible = true;
    public final List<CubeListBuilder.Cube> cubes;
    public final Map<String, ModelPart> children;
    private final PartPose initialPose;

    public ModelPart(List<CubeListBuilder.Cube> cubes, Map<String, ModelPart> children, PartPose initialPose) {
        this.cubes = cubes;
        this.children = children;
        this.initialPose = initialPose;
        m_171322_(initialPose);
    }

    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public ModelPart find(String name) {
        for (Map.Entry<String, ModelPart> e : children.entrySet()) {
            ModelPart found = e.getKey().equals(name) ? e.getValue() : e.getValue().find(name);
            if (found != null) return found;
        }
        return null;
    }

    public Stream<ModelPart> m_171331_() { return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_)); }

    public void m_104227_(float x, float y, float z) {
        f_104200_ = x;
        f_104201_ = y;
        f_104202_ = z;
    }

    public void m_171327_(float xRot, float yRot, float zRot) {
        f_104203_ = xRot;
        f_104204_ = yRot;
        f_104205_ = zRot;
    }

    public void m_171322_(PartPose pose) {
        m_104227_(pose.x, pose.y, pose.z);
        m_171327_(pose.xRot, pose.yRot, pose.zRot);
    }

    public void m_233569_() { m_171322_(initialPose); }

    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        if (!visible) return;
        poseStack.m_85836_();
        // Only translates by the position over 16 and recurses; Minecraft also applies the three
        // rotations and draws the cubes.
        poseStack.m_85837_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        for (ModelPart child : children.values()) child.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }
}
