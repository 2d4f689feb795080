// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.GameRenderer: main camera and the per-frame FOV/fog values the viewport events set.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    public double fov;
    public float fogRed, fogGreen, fogBlue, fogStart, fogEnd;
    public FogShape fogShape = FogShape.CYLINDER;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera m_109153_() { return mainCamera; }

    public void render(float partialTick) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(partialTick, player.m_146908_(), player.m_146909_(), 0);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.setup(player.m_146892_(), angles.getYaw(), angles.getPitch(), angles.getRoll());
        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(partialTick, minecraft.f_91066_.m_231837_().m_231551_(), true);
        MinecraftForge.EVENT_BUS.post(fovEvent);
        fov = fovEvent.getFOV();
        ViewportEvent.ComputeFogColor color = new ViewportEvent.ComputeFogColor(partialTick, 0.75F, 0.85F, 1.0F);
        MinecraftForge.EVENT_BUS.post(color);
        fogRed = color.getRed();
        fogGreen = color.getGreen();
        fogBlue = color.getBlue();
        float far = minecraft.f_91066_.renderDistance * 16.0F;
        ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(partialTick, far * 0.9F, far, FogShape.CYLINDER);
        boolean custom = MinecraftForge.EVENT_BUS.post(fog);
        fogStart = custom ? fog.getNearPlaneDistance() : far * 0.9F;
        fogEnd = custom ? fog.getFarPlaneDistance() : far;
        fogShape = custom ? fog.getFogShape() : FogShape.CYLINDER;
    }
}
