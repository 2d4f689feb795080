package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Launcher;
import standin.Session;

// The client in a world: Dev's view, sounds, HUD and entity renderers (427x240 GUI).
class ClientTest {
    private static Session s;
    private static Minecraft mc;
    private static final List<String> hud = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true"); // the /goto commands
        s = Launcher.start(Files.createTempDirectory("world"));
        mc = s.getMinecraft();
        // Drawing does nothing in the host: a font that keeps the text it is asked to draw shows what the HUD puts on screen.
        Field font = Minecraft.class.getDeclaredField("f_91062_");
        font.setAccessible(true);
        font.set(mc, new Font() {
            @Override
            public int m_92883_(PoseStack pose, String text, float x, float y, int color) {
                hud.add(text);
                return super.m_92883_(pose, text, x, y, color);
            }
        });
    }

    private static long playing(String id) {
        return mc.m_91106_().playing.stream().filter(p -> p.m_7904_().toString().equals(id)).count();
    }

    private static void clickCameraSlot() {
        mc.m_91152_(new InventoryScreen(mc.f_91074_));
        mc.mouseClicked(115, 50, 0); // left of the helmet slot
        mc.m_91152_(null);
    }

    @Test
    void aCameraInTheCameraSlotStartsTheVhsStaticAndTheHandheldCamera() {
        ServerPlayer p = s.getPlayer();
        p.f_36096_.m_142503_(new ItemStack(ModItems.CAMERA.get())); // picked up on the cursor
        clickCameraSlot();
        String out = s.run("tick 1") + s.run("tick 20");
        assertTrue(p.f_36096_.m_142621_().m_41619_());
        assertTrue(out.contains("[sound] no_one_here:vhs_static (voice)"), out);
        assertEquals(1, playing("no_one_here:vhs_static"), "one looping static, not a new one each tick");
        assertNotEquals(0.0F, mc.f_91063_.m_109153_().getRoll()); // sway

        mc.keyPressed(GLFW.GLFW_KEY_LEFT_ALT);
        mc.mouseClicked(0, 0, 0); // attack: zoom in
        mc.mouseReleased(0);
        s.run("tick 20");
        assertTrue(mc.f_91063_.fov < 40, "fov " + mc.f_91063_.fov);
        mc.mouseClicked(0, 0, 1); // use: zoom out
        mc.mouseReleased(1);
        s.run("tick 20");
        mc.keyReleased(GLFW.GLFW_KEY_LEFT_ALT);
        assertTrue(mc.f_91063_.fov > 65, "fov " + mc.f_91063_.fov);

        clickCameraSlot(); // empty cursor: the camera comes back
        s.run("tick 2");
        assertEquals(0, playing("no_one_here:vhs_static"));
        assertEquals(0.0F, mc.f_91063_.m_109153_().getRoll());
    }

    @Test
    void everyModEntityTypeHasARendererThatRendersIt() {
        s.run("tick 1");
        List<ResourceLocation> textures = new ArrayList<>();
        int types = 0;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (!id.m_135827_().equals("no_one_here")) continue;
            types++;
            Entity e = type.m_20615_(mc.f_91073_); // the client's copy of a summoned one
            e.m_7678_(3.5D, 4.0D, 3.5D, 0.0F, 0.0F);
            EntityRenderer<? super Entity> renderer = mc.m_91290_().m_114382_(e);
            assertNotNull(renderer, id.toString());
            renderer.m_7392_(e, 0.0F, 1.0F, new PoseStack(), t -> {
                textures.add(t.texture());
                return VertexConsumer.NONE;
            }, 0xF000F0);
        }
        assertEquals(8, types);
        for (ResourceLocation t : textures)
            if (t.m_135827_().equals("no_one_here")) assertNotNull(getClass().getResource("/assets/no_one_here/" + t.m_135815_()), t.toString());
    }

    @Test
    void theGogglesHudDrawsOnlyWhileGogglesAreWornInTheStructure() {
        s.run("/gotostructure");
        hud.clear();
        s.run("tick 1");
        assertFalse(hud.contains("CR-GOGGLES MK.I"), hud.toString());

        s.run("/give no_one_here:night_goggles");
        for (int i = 0; i < 9; i++) if (s.getPlayer().m_150109_().m_8020_(i).m_150930_(ModItems.NIGHT_GOGGLES.get())) s.run("select " + i);
        s.run("useitem"); // put them on
        hud.clear();
        s.run("tick 1");
        assertTrue(hud.contains("CR-GOGGLES MK.I") && hud.contains("BATTERY 100%"), hud.toString());
    }
}
