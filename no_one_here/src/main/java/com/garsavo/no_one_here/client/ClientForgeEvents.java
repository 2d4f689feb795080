/*
 * Client-side Forge event handlers for the mod. Each END client tick drives the handheld camera,
 * the VHS static, reactor ghost mode, perspective sync to the server and the cinematic HUD
 * timeout. Attack and use keys either send a screamer point in the Rooms dimension or feed camera
 * zoom, and the two paths exclude each other. Options screens get extra sliders, mod sounds are
 * wrapped for volume scaling, and fog is overridden in the structure and wheat field dimensions.
 * The static flags set through the public setters are read later by the tick and fog handlers, so
 * a setter call takes effect on the next tick or frame.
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
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.SoundOptionsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "no_one_here", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientForgeEvents
{
    /**
     * When true, the structure dimension keeps default fog and fog colour instead of the black
     * short-range override.
     */
    private static boolean structureFogDisabled;
    /**
     * While true, the tick handler sets f_19794_ on the local player again every tick.
     */
    private static boolean reactorGhostMode;
    /**
     * Ticks left before the HUD is forced back on; 0 means no timer is running.
     */
    private static int cinematicTicks;
    /**
     * Null forces a send on the next tick that has a player and level; Boolean rather than boolean
     * so "never sent" differs from false.
     */
    private static Boolean lastThirdPerson;

    private ClientForgeEvents()
    {
    }

    public static void setStructureFogDisabled(boolean disabled)
    {
        structureFogDisabled = disabled;
    }

    public static void setReactorGhostMode(boolean active)
    {
        reactorGhostMode = active;
        Minecraft minecraft = Minecraft.m_91087_();
        // Turning off clears f_19794_ once, since the tick stops setting it; turning on sets
        // nothing here and relies on the next tick.
        if (!active && minecraft.f_91074_ != null)
        {
            minecraft.f_91074_.f_19794_ = false;
        }
    }

    /**
     * The time-loop swap's cinematic view: the HUD is hidden until the end packet comes or ticks
     * run out.
     */
    public static void setTimeLoopCinematic(int ticks, boolean active)
    {
        // An inactive call zeroes the counter, so a running timeout cannot later write f_92062_
        // again.
        cinematicTicks = active ? ticks : 0;
        Minecraft.m_91087_().f_91066_.f_92062_ = active;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event)
    {
        // Only the END phase runs, so each handler below runs once per tick.
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        HandheldCameraService.clientTick(minecraft);
        CameraVhsStaticController.clientTick(minecraft);
        tickReactorGhostMode();
        tickPerspectiveSync(minecraft);
        // The timeout covers a scene the server drops without sending the end packet.
        if (cinematicTicks > 0 && --cinematicTicks == 0)
        {
            minecraft.f_91066_.f_92062_ = false;
        }
    }

    private static void tickPerspectiveSync(Minecraft minecraft)
    {
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null)
        {
            lastThirdPerson = null;
            return;
        }

        // Third person is taken as the negation of m_90612_ on the current camera type.
        boolean thirdPerson = !minecraft.f_91066_.m_92176_().m_90612_();
        // Sends on the first tick with a world and then only when the view changes, so the server
        // gets one packet per switch, not one per tick.
        if (lastThirdPerson == null || lastThirdPerson != thirdPerson)
        {
            lastThirdPerson = thirdPerson;
            ModNetwork.CHANNEL.sendToServer(new ClientPerspectivePacket(thirdPerson));
        }
    }

    private static void tickReactorGhostMode()
    {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!reactorGhostMode || minecraft.f_91074_ == null)
        {
            return;
        }

        // Applied every tick so that other code resetting these values is overridden for as long
        // as the mode lasts.
        minecraft.f_91074_.f_19794_ = true;
        minecraft.f_91074_.m_20242_(false);
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event)
    {
        HandheldCameraService.apply(event);
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event)
    {
        HandheldCameraService.applyFov(event);
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        // The screamer packet needs an attack with m_96639_ false, no open screen, the Rooms
        // dimension and a crosshair that hits nothing; it sends the look vector and does not
        // cancel the attack.
        if (event.isAttack()
                && !Screen.m_96639_()
                && minecraft.f_91074_ != null
                && minecraft.f_91080_ == null
                && minecraft.f_91073_ != null
                && minecraft.f_91073_.m_46472_() == ModDimensions.ROOMS_LEVEL
                && minecraft.f_91077_ != null
                && minecraft.f_91077_.m_6662_() == HitResult.Type.MISS)
        {
            Vec3 look = minecraft.f_91074_.m_20154_();
            ModNetwork.CHANNEL.sendToServer(new RoomsScreamerPointPacket(look.f_82479_, look.f_82480_, look.f_82481_));
        }

        // The zoom path needs m_96639_ true, the opposite of the screamer test, so one key press
        // never triggers both.
        if (!Screen.m_96639_() || minecraft.f_91074_ == null || minecraft.f_91080_ != null)
        {
            return;
        }

        boolean handled = false;
        if (event.isAttack())
        {
            handled = HandheldCameraService.handleZoomInput(true);
        }
        else if (event.isUseItem())
        {
            handled = HandheldCameraService.handleZoomInput(false);
        }

        // The press is cancelled, and the arm swing hidden, only when the camera consumed it;
        // otherwise the normal attack or use goes through.
        if (handled)
        {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event)
    {
        if (event.getScreen() instanceof SoundOptionsScreen screen)
        {
            addNoOneHereSoundSlider(event, screen);
        }

        // The camera tuning sliders appear only on OptionsScreen and only while debugLogging is
        // on; the sound slider above does not depend on it.
        if (!ModConfig.COMMON.debugLogging.get() || !(event.getScreen() instanceof OptionsScreen optionsScreen))
        {
            return;
        }

        // Right-aligned near the bottom and clamped to 8 px; with width 480, x = 480 - 180 - 70 -
        // 4 - 8 = 218. The turn slider row sits 24 px lower.
        int y = Math.max(8, optionsScreen.f_96544_ - 100);
        int sliderWidth = 180;
        int resetWidth = 70;
        int gap = 4;
        int x = Math.max(8, optionsScreen.f_96543_ - sliderWidth - resetWidth - gap - 8);
        HandheldCameraStrengthSlider slider = new HandheldCameraStrengthSlider(x, y, sliderWidth, 20);
        event.addListener(slider);
        event.addListener(new Button(x + sliderWidth + gap, y, resetWidth, 20,
                Component.m_237115_("gui.no_one_here.options.reset"),
                button -> slider.resetToDefault()));

        HandheldCameraTurnSlider turnSlider = new HandheldCameraTurnSlider(x, y + 24, sliderWidth, 20);
        event.addListener(turnSlider);
        event.addListener(new Button(x + sliderWidth + gap, y + 24, resetWidth, 20,
                Component.m_237115_("gui.no_one_here.options.reset"),
                button -> turnSlider.resetToDefault()));
    }

    private static void addNoOneHereSoundSlider(ScreenEvent.Init.Post event, SoundOptionsScreen screen)
    {
        int baseY = screen.f_96544_ / 6 - 12;
        // Counts one slot per SoundSource plus one, rounded up to even so the new slider starts a
        // fresh row of two; with 10 sources index goes 11 to 12, row 6, y = baseY + 132.
        int index = 2 + SoundSource.values().length - 1;
        if (index % 2 == 1)
        {
            index++;
        }

        int y = baseY + 22 * (index >> 1);
        // Every widget at or below the new row moves down one 22 px row to free the space.
        for (GuiEventListener listener : event.getListenersList())
        {
            if (listener instanceof AbstractWidget widget && widget.f_93621_ >= y)
            {
                widget.f_93621_ += 22;
            }
        }

        event.addListener(new NoOneHereSoundSlider(screen.f_96543_ / 2 - 155, y, 310, 20));
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event)
    {
        SoundInstance sound = event.getSound();
        // Null sounds, sounds outside the no_one_here namespace and sounds that are already
        // wrappers pass unchanged; the last test keeps a wrapper from being wrapped again.
        if (sound == null
                || sound instanceof NoOneHereScaledSoundInstance
                || !"no_one_here".equals(sound.m_7904_().m_135827_()))
        {
            return;
        }

        event.setSound(new NoOneHereScaledSoundInstance(sound));
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event)
    {
        CameraSlotOverlay.render(event.getScreen(), event.getPoseStack(), event.getMouseX(), event.getMouseY());
    }

    @SubscribeEvent
    public static void onMouseButtonPressed(ScreenEvent.MouseButtonPressed.Pre event)
    {
        // Cancelling stops the screen from also handling a click the overlay consumed.
        if (CameraSlotOverlay.mouseClicked(event.getScreen(), event.getMouseX(), event.getMouseY(), event.getButton()))
        {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        // Scrolling changes frequency only with m_96638_ true, no screen open and a radio in
        // either hand.
        if (!Screen.m_96638_() || minecraft.f_91074_ == null || minecraft.f_91080_ != null || !hasRadioInHand())
        {
            return;
        }

        // Only the direction is sent: any positive delta is +1, and zero or negative is -1.
        int delta = event.getScrollDelta() > 0.0D ? 1 : -1;
        ModNetwork.CHANNEL.sendToServer(new RadioFrequencyPacket(delta));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event)
    {
        // The structure check comes first, so its black fog wins over the wheat field colour.
        if (isInStructure() && !structureFogDisabled)
        {
            event.setRed(0.0F);
            event.setGreen(0.0F);
            event.setBlue(0.0F);
            return;
        }

        if (!isInWheatField())
        {
            return;
        }

        // Sky-blue fog scaled by time of day; at the night floor of 0.08 it gives about 0.034,
        // 0.049 and 0.073.
        float brightness = getWheatFieldFogBrightness();
        event.setRed(0.42F * brightness);
        event.setGreen(0.61F * brightness);
        event.setBlue(0.91F * brightness);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event)
    {
        if (isInStructure() && !structureFogDisabled)
        {
            event.setNearPlaneDistance(8.0F);
            event.setFarPlaneDistance(NightGogglesOverlay.hasActiveGoggles() ? 96.0F : 32.0F);
            event.setFogShape(FogShape.SPHERE);
            // Forge applies the changed fog values only when the event is cancelled, so both
            // branches cancel after setting them.
            event.setCanceled(true);
            return;
        }

        if (!isInWheatField())
        {
            return;
        }

        // Pushes fog out to 512 and 4096 blocks, so the wheat field shows almost no fog.
        event.setNearPlaneDistance(512.0F);
        event.setFarPlaneDistance(4096.0F);
        event.setFogShape(FogShape.SPHERE);
        event.setCanceled(true);
    }

    private static boolean isInWheatField()
    {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91073_ != null && minecraft.f_91073_.m_46472_() == ModDimensions.WHEAT_FIELD_LEVEL;
    }

    private static boolean isInStructure()
    {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91073_ != null && minecraft.f_91073_.m_46472_() == ModDimensions.STRUCTURE_LEVEL;
    }

    private static boolean hasRadioInHand()
    {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null)
        {
            return false;
        }

        ItemStack mainHand = minecraft.f_91074_.m_21205_();
        ItemStack offhand = minecraft.f_91074_.m_21206_();
        return mainHand.m_150930_(ModItems.RADIO.get()) || offhand.m_150930_(ModItems.RADIO.get());
    }

    private static float getWheatFieldFogBrightness()
    {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null)
        {
            return 1.0F;
        }

        // floorMod keeps negative or very large day times in 0 to 23999.
        long dayTime = Math.floorMod(level.m_46468_(), 24000L);
        if (dayTime < 12000L)
        {
            return 1.0F;
        }

        if (dayTime < 13500L)
        {
            // Dusk fades over 1500 ticks; at 12750, delta is 0.5 and brightness is 1 + (0.08 - 1)
            // * 0.5 = 0.54.
            return lerp(1.0F, 0.08F, (dayTime - 12000L) / 1500.0F);
        }

        if (dayTime < 22500L)
        {
            return 0.08F;
        }

        // Dawn mirrors dusk from 22500 to 24000, rising from 0.08 back to 1.
        return lerp(0.08F, 1.0F, (dayTime - 22500L) / 1500.0F);
    }

    private static float lerp(float from, float to, float delta)
    {
        // Delta is clamped to 0..1, so the result never leaves the range between from and to.
        return from + (to - from) * Math.max(0.0F, Math.min(1.0F, delta));
    }
}
