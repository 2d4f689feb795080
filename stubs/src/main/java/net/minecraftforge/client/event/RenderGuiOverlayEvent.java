// Stand-in for Forge 43's net.minecraftforge.client.event.RenderGuiOverlayEvent: one HUD overlay's render pass data.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's event, this stub carries no game window and has no getWindow.
 */
public abstract class RenderGuiOverlayEvent extends Event {
    private final PoseStack poseStack;
    private final float partialTick;
    private final NamedGuiOverlay overlay;

    protected RenderGuiOverlayEvent(PoseStack poseStack, float partialTick, NamedGuiOverlay overlay) {
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.overlay = overlay;
    }

    public PoseStack getPoseStack() { return poseStack; }
    public float getPartialTick() { return partialTick; }
    public NamedGuiOverlay getOverlay() { return overlay; }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(PoseStack poseStack, float partialTick, NamedGuiOverlay overlay) { super(poseStack, partialTick, overlay); }
    }
}
