// Stand-in for Minecraft 1.19.2's net.minecraft.client.animation.AnimationChannel: keyframes for one target property (rotation offset), linear interpolation.
package net.minecraft.client.animation;

import com.mojang.math.Vector3f;
import net.minecraft.client.model.geom.ModelPart;

public record AnimationChannel(Target target, Keyframe... keyframes) {
    public interface Target { void apply(ModelPart part, Vector3f value); }

    public interface Interpolation { Vector3f apply(float alpha, Keyframe from, Keyframe to, float scale); }

    public static class Targets {
        public static final Target f_232251_ = (part, v) -> part.m_171327_(part.f_104203_ + v.m_122239_(), part.f_104204_ + v.m_122260_(), part.f_104205_ + v.m_122269_());
    }

    public static class Interpolations {
        public static final Interpolation f_232229_ = (a, from, to, scale) -> {
            Vector3f f = from.target(), t = to.target();
            return new Vector3f((f.m_122239_() + (t.m_122239_() - f.m_122239_()) * a) * scale,
                    (f.m_122260_() + (t.m_122260_() - f.m_122260_()) * a) * scale,
                    (f.m_122269_() + (t.m_122269_() - f.m_122269_()) * a) * scale);
        };
    }
}
