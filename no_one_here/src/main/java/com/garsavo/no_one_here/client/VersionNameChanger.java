package com.garsavo.no_one_here.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Клиентский класс для изменения версии в заголовке окна игры.
 * Принудительно устанавливает заголовок "Minecraft 1.19.2_02 constantResearch Edition"
 * через GLFW API.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "no_one_here", value = Dist.CLIENT)
public class VersionNameChanger {
    
    public static final String CUSTOM_VERSION = "Minecraft 1.19.2_02 constantResearch Edition";
    
    private static boolean windowTitleSet = false;
    private static long lastTitleUpdate = 0;
    
    /**
     * Обработчик тика клиента для постоянного обновления заголовка окна.
     * Обновляет заголовок не чаще одного раза в 500 мс.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the check runs once per client tick. LOWEST priority
        // places this after other listeners of the same event.
        if (event.phase != TickEvent.Phase.END) return;
        
        Minecraft mc = Minecraft.m_91087_();
        // Returns early until the window exists; the screen handlers rely on setWindowTitle making
        // the same check.
        if (mc.m_91268_() == null) return;
        
        long currentTime = System.currentTimeMillis();
        // The first tick always writes because lastTitleUpdate starts at 0; after that the title
        // is written at most once per 500 ms. If the system clock jumps backwards, the difference
        // goes negative and tick writes pause until the clock passes the stored time again.
        if (currentTime - lastTitleUpdate > 500) {
            setWindowTitle(mc);
            lastTitleUpdate = currentTime;
        }
    }
    
    /**
     * Обработчик открытия GUI.
     * Обновляет заголовок при открытии любого экрана.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenOpen(ScreenEvent.Opening event) {
        setWindowTitle(Minecraft.m_91087_());
    }
    
    /**
     * Обработчик инициализации GUI.
     * Обновляет заголовок после полной инициализации экрана.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        setWindowTitle(Minecraft.m_91087_());
    }
    
    /**
     * Обработчик рендеринга GUI.
     * Обновляет заголовок при каждом рендеринге главного меню.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        // Обновляем заголовок при рендеринге главного меню
        if (event.getScreen() instanceof TitleScreen) {
            setWindowTitle(Minecraft.m_91087_());
        }
    }
    
    /**
     * Устанавливает заголовок окна через GLFW.
     */
    private static void setWindowTitle(Minecraft mc) {
        // Any exception is swallowed, leaving both the title and windowTitleSet unchanged.
        try {
            Window window = mc.m_91268_();
            if (window != null) {
                long windowHandle = window.m_85439_();
                // A zero handle is not a usable GLFW window, so the call is skipped.
                if (windowHandle != 0) {
                    GLFW.glfwSetWindowTitle(windowHandle, CUSTOM_VERSION);
                    // This flag only ever changes from false to true. It records that at least one
                    // call got through, not that the title is still current.
                    windowTitleSet = true;
                }
            }
        } catch (Exception e) {
            // Игнорируем ошибки при попытке установить заголовок
        }
    }
    
    /**
     * Возвращает кастомную версию для использования в других местах.
     */
    public static String getCustomVersion() {
        return CUSTOM_VERSION;
    }
    
    /**
     * Проверяет, был ли уже установлен заголовок окна.
     */
    public static boolean isWindowTitleSet() {
        return windowTitleSet;
    }
}
