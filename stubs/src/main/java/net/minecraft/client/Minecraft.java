// Stand-in for Minecraft 1.19.2's net.minecraft.client.Minecraft: client singleton holding player, level, screen, options and services; host drives tick/render/input and carries out on the server what the player does.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public ClientPacketListener connection;
    public boolean running = true;
    public double mouseX, mouseY;
    public ServerSide serverSide;
    public final File f_91069_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final Gui f_91065_ = new Gui();
    public final GameRenderer f_91063_ = new GameRenderer(this);
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels));

    // The integrated server's side of what this client's player does (the game sends each as a packet); the host provides it.
    public interface ServerSide {
        void attack(HitResult hit);
        void use(HitResult hit);
        void swapHands();
        void drop();
        void sprint(boolean sprinting);
        void turn(float yRot, float xRot);
        void select(int slot);
        void clickSlot(int slot);
    }

    private Minecraft(File gameDirectory) { f_91069_ = gameDirectory; }

    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft(new File(System.getProperty("minecraft.gameDir", ".")));
        return instance;
    }

    public SoundManager m_91106_() { return soundManager; }
    public Window m_91268_() { return window; }
    public ClientPacketListener m_91403_() { return connection; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    public EntityModelSet m_167973_() { return entityModels; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public ModelManager m_91304_() { return modelManager; }
    public ItemRenderer m_91291_() { return itemRenderer; }

    /**
     * The screen being replaced is not told it is removed, and a replacement screen set by an
     * Opening handler is ignored, unlike Minecraft with Forge; a dead player also gets no death
     * screen here.
     */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        if (screen != null) {
            if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(screen))) return;
            KeyMapping.releaseAll();
        }
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /**
     * Pausing depends only on the open screen here, unlike Minecraft, which also requires a
     * single-player server that is not opened to the network.
     */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }

    public void stop() { running = false; }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        f_91065_.tick();
        if (f_91080_ != null) f_91080_.m_86600_();
        else if (f_91074_ != null) handleKeybinds();
        if (f_91074_ != null && f_91066_.keySprint.m_90857_() != f_91074_.m_20142_()) {
            f_91074_.m_6858_(!f_91074_.m_20142_());
            serverSide.sprint(f_91074_.m_20142_());
        }
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void handleKeybinds() {
        f_91063_.m_109087_(1.0F);
        while (f_91066_.keyTogglePerspective.m_90859_()) f_91066_.m_92157_(CameraType.values()[(f_91066_.m_92176_().ordinal() + 1) % CameraType.values().length]);
        while (f_91066_.keyInventory.m_90859_()) m_91152_(new InventoryScreen(f_91074_));
        while (f_91066_.keyDrop.m_90859_()) serverSide.drop();
        while (f_91066_.keySwapOffhand.m_90859_()) serverSide.swapHands();
        while (f_91066_.keyAttack.m_90859_())
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(f_91066_.keyAttack))) serverSide.attack(f_91077_);
        while (f_91066_.keyUse.m_90859_())
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(f_91066_.keyUse))) serverSide.use(f_91077_);
    }

    public void render(float partialTick) {
        f_91062_.drawn.clear();
        PoseStack poseStack = new PoseStack();
        if (f_91073_ != null) {
            f_91063_.render(partialTick);
            // Each overlay gets only a Post event here, with no Pre event that a handler could
            // cancel, unlike Forge's overlay rendering.
            if (!f_91066_.f_92062_)
                for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(poseStack, partialTick, overlay.type()));
        }
        if (f_91080_ != null) {
            f_91080_.m_6305_(poseStack, (int) mouseX, (int) mouseY, partialTick);
            // Only the Post render event is posted for the screen; Forge also posts a cancellable
            // Pre event before drawing.
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(f_91080_, poseStack, (int) mouseX, (int) mouseY));
        }
    }

    // Input: a key pressed with a screen open goes to the screen; key mappings see keys only with none open.
    public void keyPressed(int key) {
        window.heldKeys.add(key);
        if (f_91080_ != null) f_91080_.m_7933_(key, 0, 0);
        else KeyMapping.set(key, true);
    }

    public void keyReleased(int key) {
        window.heldKeys.remove(key);
        KeyMapping.set(key, false);
    }

    // With no screen open the mouse is the player's view: each pixel moved turns it 0.15 degrees.
    public void mouseMoved(double x, double y) {
        if (f_91080_ == null && f_91074_ != null) {
            f_91074_.m_146922_(f_91074_.m_146908_() + (float) (x - mouseX) * 0.15F);
            f_91074_.m_146926_(Math.max(-90.0F, Math.min(90.0F, f_91074_.m_146909_() + (float) (y - mouseY) * 0.15F)));
            serverSide.turn(f_91074_.m_146908_(), f_91074_.m_146909_());
        }
        mouseX = x;
        mouseY = y;
    }

    public void mouseClicked(double x, double y, int button) {
        if (f_91080_ == null) {
            KeyMapping.set(button, true);
            return;
        }
        mouseMoved(x, y);
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(f_91080_, x, y, button))) f_91080_.m_6375_(x, y, button);
    }

    public void mouseReleased(int button) { KeyMapping.set(button, false); }

    // With no screen open, a scroll the Forge event leaves is the game's: the next or previous hotbar slot.
    public void mouseScrolled(double delta) {
        if (f_91080_ != null || f_91074_ == null || MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta))) return;
        f_91074_.m_150109_().f_35977_ = Math.floorMod(f_91074_.m_150109_().f_35977_ - (int) Math.signum(delta), 9);
        serverSide.select(f_91074_.m_150109_().f_35977_);
    }
}
