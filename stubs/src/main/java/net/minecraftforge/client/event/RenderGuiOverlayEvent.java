// Stand-in for Forge 43's net.minecraftforge.client.event.RenderGuiOverlayEvent: HUD overlay render pass data.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    private final PoseStack poseStack;
    private final float partialTick;

    protected RenderGuiOverlayEvent(PoseStack poseStack, float partialTick) {
        this.poseStack = poseStack;
        this.partialTick = partialTick;
    }

    public PoseStack getPoseStack() { return poseStack; }
    public float getPartialTick() { return partialTick; }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(PoseStack poseStack, float partialTick) { super(poseStack, partialTick); }
    }
}
