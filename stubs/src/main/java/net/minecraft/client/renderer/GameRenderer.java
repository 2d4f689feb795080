// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.GameRenderer: main camera, what the player looks at, the per-frame FOV/fog values the viewport events set, and each entity's renderer asked to render it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    public double fov;
    public float fogRed, fogGreen, fogBlue, fogStart, fogEnd;
    public FogShape fogShape = FogShape.CYLINDER;
    // Mod textures an entity renderer asked for that its resources lack (the game draws them as the missing texture).
    public final Set<String> missingTextures = new LinkedHashSet<>();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera m_109153_() { return mainCamera; }

    // What the player looks at within reach: the nearest of the first block outline on the look and a living entity it crosses.
    public void m_109087_(float partialTick) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) return;
        double reach = player.m_7500_() ? 5.0D : 4.5D;
        Vec3 eye = player.m_146892_(), end = eye.m_82549_(player.m_20154_().m_82490_(reach));
        HitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double nearest = hit.m_6662_() == HitResult.Type.MISS ? reach * reach : hit.m_82450_().m_82557_(eye);
        // Only living entities are tested, on their plain boxes, while the game tests any pickable
        // entity that is not a spectator, on its box grown by its pick radius.
        for (LivingEntity e : minecraft.f_91073_.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(reach + 1.0D), e -> e != player)) {
            Optional<Vec3> at = e.m_20191_().m_82371_(eye, end);
            if (at.isPresent() && at.get().m_82557_(eye) < nearest) {
                nearest = at.get().m_82557_(eye);
                hit = new EntityHitResult(e, at.get());
            }
        }
        minecraft.f_91077_ = hit;
    }

    public void render(float partialTick) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;
        m_109087_(partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(partialTick, player.m_146908_(), player.m_146909_(), 0);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.setup(player.m_146892_(), angles.getYaw(), angles.getPitch(), angles.getRoll());
        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(partialTick, minecraft.f_91066_.m_231837_().m_231551_(), true);
        MinecraftForge.EVENT_BUS.post(fovEvent);
        fov = fovEvent.getFOV();
        // The colour starts from a fixed value here, while the game derives it from the biome,
        // time of day, weather and what the camera is in.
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
        for (Entity e : minecraft.f_91073_.m_104735_()) {
            if (e == player) continue;
            EntityRenderer<? super Entity> renderer = minecraft.m_91290_().m_114382_(e);
            if (renderer == null) throw new IllegalStateException("Rendering entity in world: no renderer for " + ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()));
            // Each entity gets an untranslated pose stack and a fixed light value, while the game
            // moves the stack to the entity relative to the camera and reads light from the world.
            renderer.m_7392_(e, e.m_146908_(), partialTick, new PoseStack(), this::buffer, 0xF000F0);
        }
    }

    private VertexConsumer buffer(RenderType type) {
        if (type.texture() != null && !type.texture().m_135827_().equals("minecraft")
                && Minecraft.class.getClassLoader().getResource("assets/" + type.texture().m_135827_() + "/" + type.texture().m_135815_()) == null)
            missingTextures.add(type.texture().toString());
        return VertexConsumer.NONE;
    }
}
