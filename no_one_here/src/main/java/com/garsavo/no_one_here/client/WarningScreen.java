/*
 * The static handlers catch the first TitleScreen opening, count 40 end-phase ticks while a
 * TitleScreen is current, and then switch to an IntroScreen holding that title screen. An instance
 * plays the WARN sound once and draws, over black plus VhsEffect noise, a scaled jittering brand,
 * wrapped research text, a yellow header and three grey lines. It ends with the VHS foreground.
 * The OK button or the skip key moves on to
 * ResourcePackAdviceScreen.createNextScreen(titleScreen).
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModSounds;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Предупреждающий экран с кратким описанием и списком предупреждений.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "no_one_here", value = Dist.CLIENT)
public class WarningScreen extends Screen {
    
    /**
     * Static, so it outlives screen instances; the intro is scheduled at most once for the life of
     * the class.
     */
    private static boolean warningShown = false;
    private static final int INTRO_DELAY_TICKS = 40; // 2 seconds
    /**
     * Non-null while an intro is waiting. The tick handler clears it before switching screens, so
     * the switch happens once.
     */
    private static Screen pendingIntroTitleScreen;
    private static int pendingIntroTicks;
    
    /**
     * Per instance, so a newly built warning screen plays its sound again.
     */
    private boolean soundPlayed = false;
    private final Screen titleScreen;
    
    public WarningScreen(Screen titleScreen) {
        super(Component.m_237115_("gui.no_one_here.warning.title"));
        this.titleScreen = titleScreen;
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Кнопка "OK" для перехода к следующему экрану
        int buttonWidth = 120;
        int buttonHeight = 20;
        // Centred horizontally: width 320 gives x = 100. The button sits 60 pixels above the
        // bottom edge.
        int buttonX = (this.f_96543_ - buttonWidth) / 2;
        int buttonY = this.f_96544_ - 60;
        
        this.m_142416_(new Button(
            buttonX,
            buttonY,
            buttonWidth,
            buttonHeight,
            Component.m_237115_("gui.no_one_here.warning.ok"),
            button -> {
                Minecraft.m_91087_().m_91152_(ResourcePackAdviceScreen.createNextScreen(titleScreen));
            }
        ));
    }
    
    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        // Воспроизводим звук один раз
        if (!soundPlayed) {
            // The flag is set before the attempt, so a failing sound is tried once and logged
            // rather than retried on every frame.
            soundPlayed = true;
            try {
                Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(
                        ModSounds.WARN.get(),
                        1.0F,
                        1.0F
                    )
                );
            } catch (Exception e) {
                No_one_here.LOGGER.warn("Could not play warn sound: {}", e.getMessage());
            }
        }
        
        // Черный VHS-стиль фон
        GuiComponent.m_93172_(poseStack, 0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        // partialTick is added so the VHS noise and jitter advance between whole ticks.
        float frame = Minecraft.m_91087_().f_91065_.m_93079_() + partialTick;
        VhsEffect.renderBackground(poseStack, this.f_96543_, this.f_96544_, frame);
        
        Font font = this.f_96547_;

        // Главный заголовок: constantResearch
        String brandTitle = "constantResearch";
        poseStack.m_85836_();
        float brandScale = 3.0F;
        // Width is multiplied by the scale so centring uses the drawn size: text 90 wide becomes
        // 270, and on a 400-wide screen brandX is 65 plus a jitter of up to 2.
        int brandWidth = (int) (font.m_92895_(brandTitle) * brandScale);
        float brandX = ((this.f_96543_ - brandWidth) / 2.0F) + VhsEffect.jitter(frame, 113, 2);
        float brandY = 26 + VhsEffect.jitter(frame, 127, 1);
        poseStack.m_85837_(brandX, brandY, 0.0D);
        poseStack.m_85841_(brandScale, brandScale, 1.0F);
        font.m_92883_(poseStack, brandTitle, 0.0F, 0.0F, 0xFFFFFF);
        poseStack.m_85849_();

        // Краткое описание под заголовком
        List<FormattedCharSequence> headerLines = font.m_92923_(
                Component.m_237115_("gui.no_one_here.warning.research"),
                this.f_96543_ - 80
        );
        // Wrapped lines, at most width - 80 wide, start at y 78 and step 12 apart.
        int headerY = 78;
        for (FormattedCharSequence line : headerLines) {
            font.m_92877_(
                    poseStack,
                    line,
                    (this.f_96543_ - font.m_92724_(line)) / 2.0F,
                    headerY,
                    0xCCCCCC
            );
            headerY += 12;
        }
        
        // Позиция warning-блока
        int y = Math.max(132, headerY + 10);
        int lineHeight = 14;
        
        // Заголовок warning-блока
        String warningHeader = Component.m_237115_("gui.no_one_here.warning.header").getString();
        this.m_93208_(poseStack, font, warningHeader, this.f_96543_ / 2, y, 0xFFFF55);
        // The header gets 5 extra pixels of spacing before the three warning lines.
        y += lineHeight + 5;
        
        // Предупреждение 1
        String line1 = Component.m_237115_("gui.no_one_here.warning.line1").getString();
        this.m_93208_(poseStack, font, line1, this.f_96543_ / 2, y, 0xAAAAAA);
        y += lineHeight;
        
        // Предупреждение 2
        String line2 = Component.m_237115_("gui.no_one_here.warning.line2").getString();
        this.m_93208_(poseStack, font, line2, this.f_96543_ / 2, y, 0xAAAAAA);
        y += lineHeight;
        
        // Предупреждение 3
        String line3 = Component.m_237115_("gui.no_one_here.warning.line3").getString();
        this.m_93208_(poseStack, font, line3, this.f_96543_ / 2, y, 0xAAAAAA);
        
        // The superclass call comes after the text and before renderForeground, so the foreground
        // pass is drawn last over everything.
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        VhsEffect.renderForeground(poseStack, this.f_96543_, this.f_96544_, frame);
    }
    
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Переходим к следующему экрану при нажатии на клавишу пропуска
        if (KeyBindings.SKIP_WARNING.m_90832_(keyCode, scanCode)) {
            Minecraft.m_91087_().m_91152_(ResourcePackAdviceScreen.createNextScreen(titleScreen)); 
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    
    /**
     * Обработчик открытия главного меню - при первом открытии запоминает его
     * для показа IntroScreen после задержки
     */
    @SubscribeEvent
    public static void onTitleScreenOpen(ScreenEvent.Opening event) {
        // Проверяем, что это главное меню
        if (!(event.getScreen() instanceof TitleScreen)) {
            // Screens other than the title screen are ignored.
            return;
        }
        
        // Проверяем, был ли warning уже показан
        if (warningShown) {
            // Later title screen openings do nothing once the intro has been scheduled.
            return;
        }
        
        // Помечаем, что warning будет показан
        warningShown = true;
        
        // Советник ресурспаков должен показываться только после intro warning.
        ResourcePackAdviceScreen.setAdviceShown(true); 
        
        // Сохраняем текущий экран для возврата после warning
        pendingIntroTitleScreen = event.getScreen();
        // The counter starts at 0 for this pending intro.
        pendingIntroTicks = 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || pendingIntroTitleScreen == null) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // While a non-title screen is current, the count pauses without resetting and resumes when
        // a TitleScreen is current again.
        if (!(minecraft.f_91080_ instanceof TitleScreen)) {
            return;
        }

        pendingIntroTicks++;
        if (pendingIntroTicks >= INTRO_DELAY_TICKS) {
            Screen titleScreen = pendingIntroTitleScreen;
            // Pending state is cleared before the screen switch, so later ticks return early.
            pendingIntroTitleScreen = null;
            pendingIntroTicks = 0;
            minecraft.m_91152_(new IntroScreen(titleScreen));
        }
    }
}
