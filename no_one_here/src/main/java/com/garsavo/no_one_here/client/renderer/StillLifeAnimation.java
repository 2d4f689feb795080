/*
 * Holds one constant keyframe animation that swings the four limbs of a model over a cycle two
 * time units long. Each limb channel starts and ends at zero, so repeating the cycle causes no
 * jump. Diagonal limbs move together while the other pair mirrors them, which gives an alternating
 * walking gait. The channel keys are part names, so the animation only affects a model whose parts
 * use these same names.
 */
package com.garsavo.no_one_here.client.renderer;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

public final class StillLifeAnimation {
    /**
     * Every keyframe sets only the first vector component, to 0, -10 or +10, and all keyframes
     * share one interpolation. For left_arm the trace is 0 at time 0, -10 at 0.5, 0 at 1, +10 at
     * 1.5 and 0 at 2. right_leg follows the same sequence, while right_arm and left_leg are its
     * negation. So at time 0.5, left_arm and right_leg sit at -10 and the other pair at +10.
     */
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.m_232275_(2F).m_232274_()
            .m_232279_("left_arm", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F, KeyframeAnimations.m_232331_(-10F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F, KeyframeAnimations.m_232331_(10F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_arm", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F, KeyframeAnimations.m_232331_(10F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F, KeyframeAnimations.m_232331_(-10F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F, KeyframeAnimations.m_232331_(10F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F, KeyframeAnimations.m_232331_(-10F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F, KeyframeAnimations.m_232331_(-10F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F, KeyframeAnimations.m_232331_(10F, 0F, 0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2F, KeyframeAnimations.m_232331_(0F, 0F, 0F), AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    /**
     * The private constructor means the class only carries the WALK constant and is never
     * instantiated.
     */
    private StillLifeAnimation() {
    }
}
