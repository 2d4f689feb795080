/*
 * Routes client-side Forge events into the mod's camera, fog, radio and perspective features. Each
 * end-phase client tick runs the handheld camera, the static sound controller, reactor ghost mode
 * and perspective sync, in that order. Fog colour and distance are overridden in the structure
 * dimension unless disabled through setStructureFogDisabled. In the wheat field dimension they are
 * also overridden, with a colour that follows the time of day. Input hooks send packets for the
 * rooms screamer, camera zoom and radio frequency, and screen hooks add debug sliders to the
 * options screen and wire in the camera slot overlay.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.config.ModConfig;
import com.garsavo.no_one_here.network.ClientPerspectivePacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.network.RadioFrequencyPacket;
import com.garsavo.no_one_here.network.RoomsScreamerPointPacket;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModItems;
import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "no_one_here", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientForgeEvents {
    /**
     * Set from outside; while true, the structure dimension keeps its normal fog.
     */
    private static boolean structureFogDisabled;
    private static boolean reactorGhostMode;
    /**
     * Null means nothing has been sent yet, so the next sync always sends.
     */
    private static Boolean lastThirdPerson;

    private ClientForgeEvents() {
    }

    public static void setStructureFogDisabled(boolean disabled) {
        structureFogDisabled = disabled;
    }

    public static void setReactorGhostMode(boolean active) {
        reactorGhostMode = active;
        Minecraft minecraft = Minecraft.m_91087_();
        if (!active && minecraft.f_91074_ != null) {
            // The flag has to be cleared once here because the tick only ever sets it to true
            // while the mode is on.
            minecraft.f_91074_.f_19794_ = false;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so each tick does this work once rather than in both phases.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        HandheldCameraService.clientTick(minecraft);
        CameraVhsStaticController.clientTick(minecraft);
        tickReactorGhostMode();
        tickPerspectiveSync(minecraft);
    }

    private static void tickPerspectiveSync(Minecraft minecraft) {
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            // Reset when the world is left, so rejoining sends the current perspective again.
            lastThirdPerson = null;
            return;
        }
        boolean thirdPerson = !minecraft.f_91066_.m_92176_().m_90612_();
        if (lastThirdPerson == null || lastThirdPerson != thirdPerson) {
            lastThirdPerson = thirdPerson;
            ModNetwork.CHANNEL.sendToServer(new ClientPerspectivePacket(thirdPerson));
        }
    }

    private static void tickReactorGhostMode() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!reactorGhostMode || minecraft.f_91074_ == null) {
            return;
        }
        // Reapplied every tick while the mode is active, so any reset of these values elsewhere is
        // overridden on the next tick.
        minecraft.f_91074_.f_19794_ = true;
        minecraft.f_91074_.m_20242_(false);
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        HandheldCameraService.apply(event);
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        HandheldCameraService.applyFov(event);
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Screamer point: an attack with m_96639_ false, no screen open, in the rooms dimension
        // and with a MISS hit result sends the three components of the look vector.
        if (event.isAttack()
                && !Screen.m_96639_()
                && minecraft.f_91074_ != null
                && minecraft.f_91080_ == null
                && minecraft.f_91073_ != null
                && minecraft.f_91073_.m_46472_() == ModDimensions.ROOMS_LEVEL
                && minecraft.f_91077_ != null
                && minecraft.f_91077_.m_6662_() == HitResult.Type.MISS) {
            Vec3 look = minecraft.f_91074_.m_20154_();
            ModNetwork.CHANNEL.sendToServer(new RoomsScreamerPointPacket(look.f_82479_, look.f_82480_, look.f_82481_));
        }

        // The zoom branch needs m_96639_ to be true, so a single key trigger can reach only one of
        // the two branches.
        if (!Screen.m_96639_() || minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }
        boolean handled = false;
        if (event.isAttack()) {
            handled = HandheldCameraService.handleZoomInput(true);
        } else if (event.isUseItem()) {
            handled = HandheldCameraService.handleZoomInput(false);
        }
        if (handled) {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!ModConfig.COMMON.debugLogging.get() || !(event.getScreen() instanceof OptionsScreen screen)) {
            return;
        }

        // Example at 854 by 480: y = 380 and x = 854 - 262 = 592, which puts the reset button at
        // 776; the second row sits 24 below, and the floors of 8 keep both rows on small screens.
        int y = Math.max(8, screen.f_96544_ - 100);
        int sliderWidth = 180;
        int resetWidth = 70;
        int gap = 4;
        int x = Math.max(8, screen.f_96543_ - sliderWidth - resetWidth - gap - 8);
        HandheldCameraStrengthSlider slider = new HandheldCameraStrengthSlider(x, y, sliderWidth, 20);
        event.addListener(slider);
        event.addListener(new net.minecraft.client.gui.components.Button(
                x + sliderWidth + gap,
                y,
                resetWidth,
                20,
                Component.m_237115_("gui.no_one_here.options.reset"),
                button -> slider.resetToDefault()
        ));
        HandheldCameraTurnSlider turnSlider = new HandheldCameraTurnSlider(x, y + 24, sliderWidth, 20);
        event.addListener(turnSlider);
        event.addListener(new net.minecraft.client.gui.components.Button(
                x + sliderWidth + gap,
                y + 24,
                resetWidth,
                20,
                Component.m_237115_("gui.no_one_here.options.reset"),
                button -> turnSlider.resetToDefault()
        ));
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        CameraSlotOverlay.render(event.getScreen(), event.getPoseStack(), event.getMouseX(), event.getMouseY());
    }

    @SubscribeEvent
    public static void onMouseButtonPressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // Canceling stops the screen from also handling a click the overlay has already used.
        if (CameraSlotOverlay.mouseClicked(event.getScreen(), event.getMouseX(), event.getMouseY(), event.getButton())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!Screen.m_96638_() || minecraft.f_91074_ == null || minecraft.f_91080_ != null || !hasRadioInHand()) {
            return;
        }
        // Any delta above zero gives +1 and anything else, including 0.0, gives -1, so each event
        // moves one step whatever the scroll speed.
        int delta = event.getScrollDelta() > 0.0D ? 1 : -1;
        ModNetwork.CHANNEL.sendToServer(new RadioFrequencyPacket(delta));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        // The structure check comes first and returns, so it takes priority over the wheat field
        // case.
        if (isInStructure() && !structureFogDisabled) {
            event.setRed(0.0F);
            event.setGreen(0.0F);
            event.setBlue(0.0F);
            return;
        }
        if (!isInWheatField()) {
            return;
        }

        // Example: at day time 12750 the brightness is 0.54, giving red 0.227, green 0.329 and
        // blue 0.491.
        float brightness = getWheatFieldFogBrightness();
        event.setRed(0.42F * brightness);
        event.setGreen(0.61F * brightness);
        event.setBlue(0.91F * brightness);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (isInStructure() && !structureFogDisabled) {
            // Canceling the event is what makes the changed distances and shape apply; active
            // night goggles triple the far plane from 32 to 96.
            event.setNearPlaneDistance(8.0F);
            event.setFarPlaneDistance(NightGogglesOverlay.hasActiveGoggles() ? 96.0F : 32.0F);
            event.setFogShape(FogShape.SPHERE);
            event.setCanceled(true);
            return;
        }
        if (!isInWheatField()) {
            return;
        }

        // A near plane at 512 and a far plane at 4096 push the fog far out in the wheat field.
        event.setNearPlaneDistance(512.0F);
        event.setFarPlaneDistance(4096.0F);
        event.setFogShape(FogShape.SPHERE);
        event.setCanceled(true);
    }

    private static boolean isInWheatField() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91073_ != null
                && minecraft.f_91073_.m_46472_() == ModDimensions.WHEAT_FIELD_LEVEL;
    }

    private static boolean isInStructure() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91073_ != null
                && minecraft.f_91073_.m_46472_() == ModDimensions.STRUCTURE_LEVEL;
    }

    private static boolean hasRadioInHand() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return false;
        }

        ItemStack mainHand = minecraft.f_91074_.m_21205_();
        ItemStack offhand = minecraft.f_91074_.m_21206_();
        return mainHand.m_150930_(ModItems.RADIO.get()) || offhand.m_150930_(ModItems.RADIO.get());
    }

    // Full brightness by day, fades to dark over dusk and back up over dawn.
    private static float getWheatFieldFogBrightness() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            // Full brightness when no level is loaded.
            return 1.0F;
        }

        // floorMod keeps the time within 0 to 23999 even for a negative total. Example: 12750 is
        // 750 / 1500 = 0.5 of the way from 1.0 to 0.08, which gives 0.54, and 23250 gives the same
        // 0.54 on the way back up.
        long dayTime = Math.floorMod(level.m_46468_(), 24000L);
        if (dayTime < 12000L) {
            return 1.0F;
        }
        if (dayTime < 13500L) {
            return lerp(1.0F, 0.08F, (dayTime - 12000L) / 1500.0F);
        }
        if (dayTime < 22500L) {
            return 0.08F;
        }
        return lerp(0.08F, 1.0F, (dayTime - 22500L) / 1500.0F);
    }

    private static float lerp(float from, float to, float delta) {
        // Clamps delta to the range 0 to 1, so an input outside it returns an end value instead of
        // overshooting.
        return from + (to - from) * Math.max(0.0F, Math.min(1.0F, delta));
    }
}
