package com.garsavo.no_one_here.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * One centred title at a time, faded in and out in ticks. "translate:key" shows the key's
 * translation; other text is shown as is.
 */
@Mod.EventBusSubscriber(modid = "no_one_here", value = Dist.CLIENT)
public final class InBetweenTitleOverlay {
    private static final String TRANSLATE_PREFIX = "translate:";

    private static String text = "";
    private static int ticks;
    private static int fadeInTicks;
    private static int fadeOutTicks;
    private static int totalTicks;

    private InBetweenTitleOverlay() {
    }

    public static void show(String title, int fadeIn, int stay, int fadeOut) {
        text = title.startsWith(TRANSLATE_PREFIX) ? Component.m_237115_(title.substring(TRANSLATE_PREFIX.length())).getString() : title;
        ticks = 0;
        fadeInTicks = Math.max(1, fadeIn);
        fadeOutTicks = Math.max(1, fadeOut);
        totalTicks = fadeIn + stay + fadeOut;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && ticks < totalTicks) {
            ticks++;
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // Alpha ramps up over fadeIn and down over the last fadeOut ticks. Under 5 the font would
        // draw it opaque, so it is skipped.
        float alpha = Math.min(1.0F, Math.min((float) ticks / fadeInTicks, (float) (totalTicks - ticks) / fadeOutTicks));
        int alphaByte = (int) (alpha * 255.0F);
        // Posted once per HUD overlay: drawn once a frame, after the last one.
        if (ticks >= totalTicks || alphaByte < 5 || event.getOverlay() != VanillaGuiOverlay.PLAYER_LIST.type()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        PoseStack poseStack = event.getPoseStack();
        // Drawn at twice the font size, centred a little above the middle.
        poseStack.m_85836_();
        poseStack.m_85837_(minecraft.m_91268_().m_85445_() / 2.0D, minecraft.m_91268_().m_85446_() / 2.0D - 20.0D, 0.0D);
        poseStack.m_85841_(2.0F, 2.0F, 1.0F);
        minecraft.f_91062_.m_92883_(poseStack, text, -minecraft.f_91062_.m_92895_(text) / 2.0F, 0.0F, (alphaByte << 24) | 0xFFFFFF);
        poseStack.m_85849_();
    }
}
