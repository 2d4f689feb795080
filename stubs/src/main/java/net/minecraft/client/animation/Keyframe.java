// Stand-in for Minecraft 1.19.2's net.minecraft.client.animation.Keyframe: a target vector at a time (seconds) with its interpolation.
package net.minecraft.client.animation;

import com.mojang.math.Vector3f;

public record Keyframe(float timestamp, Vector3f target, AnimationChannel.Interpolation interpolation) {}
