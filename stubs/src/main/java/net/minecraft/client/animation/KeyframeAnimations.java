// Stand-in for Minecraft 1.19.2's net.minecraft.client.animation.KeyframeAnimations: degree vectors and applying a definition to a model at a time (linear keyframe blend).
package net.minecraft.client.animation;

import com.mojang.math.Vector3f;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

public class KeyframeAnimations {
    public static Vector3f m_232331_(float x, float y, float z) {
        float r = (float) (Math.PI / 180.0D);
        return new Vector3f(x * r, y * r, z * r);
    }

    /**
     * The cache vector is never used here; Minecraft writes each interpolated value into it
     * instead of creating a new vector.
     */
    public static void m_232319_(HierarchicalModel<?> model, AnimationDefinition definition, long elapsedMillis, float scale, Vector3f cache) {
        float length = definition.lengthInSeconds(), seconds = elapsedMillis / 1000.0F;
        float t = definition.looping() && length > 0 ? seconds % length : Math.min(seconds, length);
        definition.boneAnimations().forEach((bone, channels) -> {
            ModelPart part = model.m_142109_().find(bone);
            if (part == null) return;
            for (AnimationChannel channel : channels) {
                Keyframe[] k = channel.keyframes();
                int i = 0;
                while (i < k.length - 2 && k[i + 1].timestamp() <= t) i++;
                int j = Math.min(k.length - 1, i + 1);
                float span = k[j].timestamp() - k[i].timestamp();
                float alpha = span > 0 ? Math.max(0, Math.min(1, (t - k[i].timestamp()) / span)) : 0;
                channel.target().apply(part, k[j].interpolation().apply(alpha, k[i], k[j], scale));
            }
        });
    }
}
