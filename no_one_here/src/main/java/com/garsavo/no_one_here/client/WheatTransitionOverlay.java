/*
 * Covers the HUD with a black screen and centred white text for a limited number of client ticks.
 * setVisible resets the counter, stores the text and duration, and plays the WHEAT or GLITCH sound
 * when showing. It also records whether reaching the wheat field dimension should end the overlay
 * early. The tick handler counts end-phase ticks and hides the overlay, and the render handler
 * draws it after the player list overlay.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModSounds;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "no_one_here", value = Dist.CLIENT)
public final class WheatTransitionOverlay {
    /**
     * This is the default duration, 200 ticks, used by the one-argument setVisible and by every
     * hide.
     */
    private static final int MAX_VISIBLE_TICKS = 200;

    private static boolean visible = false;
    private static int visibleTicks = 0;
    private static int maxVisibleTicks = MAX_VISIBLE_TICKS;
    private static String overlayText = "WHEAT";
    private static boolean hideInWheatField = true;

    private WheatTransitionOverlay() {
    }

    public static void setVisible(boolean show) {
        // Shows or hides with the text "WHEAT", the default duration and the glitch sound.
        setVisible(show, "WHEAT", MAX_VISIBLE_TICKS, false);
    }

    public static void setVisible(boolean show, String text, int durationTicks, boolean wheatSound) {
        visible = show;
        // Hiding also resets the counter and goes through the same assignments.
        visibleTicks = 0;
        overlayText = text;
        // Durations below 1 become 1, so a duration of 0 hides the overlay on the first counted
        // tick.
        maxVisibleTicks = Math.max(1, durationTicks);
        if (show) {
            Minecraft minecraft = Minecraft.m_91087_();
            // Shown from inside the wheat field (the Crossign release), it is no entry and runs its
            // full duration.
            hideInWheatField = minecraft.f_91074_ == null || minecraft.f_91074_.f_19853_.m_46472_() != ModDimensions.WHEAT_FIELD_LEVEL;
            // A sound plays only when the overlay is shown; wheatSound picks WHEAT over GLITCH.
            minecraft.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119752_(
                            wheatSound ? ModSounds.WHEAT.get() : ModSounds.GLITCH.get(),
                            1.0F
                    )
            );
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Start-phase ticks are skipped, so the overlay lasts one count per client tick.
        if (event.phase != TickEvent.Phase.END || !visible) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // An entry overlay hides as soon as the player is in the wheat field dimension, before the tick
        // is counted.
        if (hideInWheatField && minecraft.f_91074_ != null && minecraft.f_91074_.f_19853_.m_46472_() == ModDimensions.WHEAT_FIELD_LEVEL) {
            setVisible(false);
            return;
        }

        // With a duration of 200, the overlay hides on the 200th counted tick.
        visibleTicks++;
        if (visibleTicks >= maxVisibleTicks) {
            setVisible(false);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // Posted once per HUD overlay: drawn once a frame, after the last one.
        if (!visible || event.getOverlay() != VanillaGuiOverlay.PLAYER_LIST.type()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // The window size feeds both the black fill and the centring of the text.
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        PoseStack poseStack = event.getPoseStack();

        // Opaque black (alpha 0xFF) hides everything drawn beneath it on the HUD.
        GuiComponent.m_93172_(poseStack, 0, 0, width, height, 0xFF000000);

        // Centred horizontally from the font's text width, and shifted 4 pixels up from the
        // vertical middle.
        float x = (width - minecraft.f_91062_.m_92895_(overlayText)) / 2.0F;
        float y = height / 2.0F - 4.0F;
        minecraft.f_91062_.m_92883_(poseStack, overlayText, x, y, 0xFFFFFFFF);
    }
}
