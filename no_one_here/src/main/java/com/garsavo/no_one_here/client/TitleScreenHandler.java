package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.No_one_here;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Заменяет кнопку "Quit" фейковой копией.
 * При наведении на неё включается крик.
 */
@Mod.EventBusSubscriber(modid = "no_one_here", value = Dist.CLIENT)
public class TitleScreenHandler {

    /**
     * Both flags are static and never reset here, so the scream can fire at most once per game
     * session, even across many title screen inits.
     */
    private static Button fakeQuitButton = null;
    private static boolean screamTriggered = false;

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof TitleScreen)) return;

        // Если уже сработал крик - больше ничего не делаем
        if (screamTriggered) return;

        // Ищем кнопку Quit после инициализации
        Button originalQuit = null;
        // The first button whose label contains "quit" in any case is taken. If the label in the
        // current language lacks that word, nothing matches and the screen is left unchanged.
        for (GuiEventListener widget : event.getListenersList()) {
            if (!(widget instanceof Button btn)) continue;

            if (btn.m_6035_().getString().toLowerCase().contains("quit")) {
                originalQuit = btn;
                break;
            }
        }

        if (originalQuit == null) return;

        // Скрываем настоящую кнопку
        final Button origBtn = originalQuit;
        origBtn.f_93624_ = false;

        // Создаём фейковую кнопку "Quit" с тем же видом
        fakeQuitButton = new Button(
                origBtn.f_93620_, origBtn.f_93621_, origBtn.m_5711_(), origBtn.m_93694_(),
                Component.m_237115_("menu.quit"),
                (b) -> {
                    // onPress вызывается только если active = true
                }
        ) {
            // The scream fires on the first frame the pointer is over the button, with no click
            // needed. From then on this button draws nothing and only the real one stays visible.
            @Override
            public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
                // Если крик уже был - ничего не рисуем
                if (screamTriggered) return;

                // Временно делаем кнопку активной, чтобы она рисовалась как обычная
                boolean wasActive = this.f_93623_;
                // Active is switched on only for the hover test and the draw, then restored, so
                // between frames the fake stays inactive and clicks on it do nothing. An inactive
                // widget is never under the mouse, so the test must run inside this window.
                this.f_93623_ = true;
                if (m_5953_(mouseX, mouseY)) {
                    // Включаем крик напрямую вместо вызова кнопки
                    triggerScream(origBtn);
                } else {
                    super.m_6305_(poseStack, mouseX, mouseY, partialTick);
                }
                this.f_93623_ = wasActive;
            }
        };

        // Начинаем с заблокированной фейковой кнопки
        fakeQuitButton.f_93623_ = false;
        // The fake button copies the original's position and size, so it takes the hidden Quit
        // button's place.
        event.addListener(fakeQuitButton);
    }

    private static void triggerScream(Button originalButton) {
        // Включаем флаг - все последующие рендеры будут проигнорированы
        screamTriggered = true;

        // Воспроизводим крик
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_11850_, 1.0F, 1.0F)
        );

        // Показываем настоящую кнопку
        originalButton.f_93624_ = true;

        No_one_here.LOGGER.info("Title screen scream triggered");
    }

    /**
     * Lowest priority runs this after the other post-render handlers, so the label is drawn over
     * their output.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof TitleScreen)) return;

        Minecraft mc = Minecraft.m_91087_();
        PoseStack poseStack = event.getPoseStack();

        // Получаем размеры экрана напрямую
        int screenWidth = event.getScreen().f_96543_;
        int screenHeight = event.getScreen().f_96544_;

        // Same text as VersionNameChanger.CUSTOM_VERSION. Change both together.
        String versionText = "Minecraft 1.19.2_02 constantResearch Edition";
        int x = 2;
        // The box spans y-1 to y+10 around 9-pixel text. For a height of 240, text starts at 230
        // and the box covers 229..240, ending at the bottom edge.
        int y = screenHeight - 10;

        int textWidth = mc.f_91062_.m_92895_(versionText);
        int borderPadding = 1;

        // Рисуем чёрную обводку
        fill(poseStack,
                x - borderPadding,
                y - borderPadding,
                x + textWidth + borderPadding,
                y + 9 + borderPadding,
                0xFF000000);

        // Рисуем белый текст поверх
        mc.f_91062_.m_92883_(poseStack, versionText, x, y, 0xFFFFFF);
    }

    /**
     * Заливает прямоугольник одним цветом.
     */
    private static void fill(PoseStack poseStack, int x1, int y1, int x2, int y2, int color) {
        GuiComponent.m_93172_(poseStack, x1, y1, x2, y2, color);
    }
}
