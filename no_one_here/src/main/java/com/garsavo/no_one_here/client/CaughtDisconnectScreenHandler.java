/*
 * After any disconnected screen finishes building its widgets, this relabels every Button among
 * its listeners with the gui.no_one_here.disconnect.delete_world text key; no other property is
 * touched here.
 */
package com.garsavo.no_one_here.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "no_one_here", value = Dist.CLIENT)
public final class CaughtDisconnectScreenHandler {
    private CaughtDisconnectScreenHandler() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof DisconnectedScreen)) {
            return;
        }

        event.getListenersList().forEach(listener -> {
            if (listener instanceof Button button) {
                button.m_93666_(Component.m_237115_("gui.no_one_here.disconnect.delete_world"));
            }
        });
    }
}
