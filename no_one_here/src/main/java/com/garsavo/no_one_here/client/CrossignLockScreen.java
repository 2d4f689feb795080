package com.garsavo.no_one_here.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Black screen over a player the Crossign caught. Esc does not close it and it does not pause the
 * game; the server keeps the lock and resends it on every login.
 */
@Mod.EventBusSubscriber(modid = "no_one_here", value = Dist.CLIENT)
public final class CrossignLockScreen extends Screen {
    /**
     * -1 means nothing is scheduled.
     */
    private static int delayTicks = -1;

    private CrossignLockScreen() {
        super(Component.m_237119_());
    }

    public static void schedule(int delay) {
        delayTicks = Math.max(0, delay);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END && delayTicks >= 0 && delayTicks-- == 0) {
            Minecraft.m_91087_().m_91152_(new CrossignLockScreen());
        }
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        GuiComponent.m_93172_(poseStack, 0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
    }
}
