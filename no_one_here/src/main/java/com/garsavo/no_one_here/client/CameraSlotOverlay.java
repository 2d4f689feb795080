/*
 * Draws an extra camera slot beside the helmet slot on the player inventory and creative inventory
 * screens, and turns a left click on it into a CameraSlotClickPacket. render and mouseClicked
 * apply the same gates: the screen must be a container screen of a supported kind, a helmet slot
 * must be found, and the mouse must be inside the hover area from isVisible. The slot position is
 * worked out from the helmet slot on every call. The item shown comes from ClientCameraSlotState,
 * so the overlay holds no state of its own.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.network.CameraSlotClickPacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class CameraSlotOverlay {
    private static final ResourceLocation CAMERA_SLOT_TEXTURE =
            new ResourceLocation("no_one_here", "textures/gui/camera.png");
    private static final int SLOT_SIZE = 18;
    /**
     * Places the slot 22 units left of the helmet slot; with 18-wide slots that leaves a 4-unit
     * gap between the two.
     */
    private static final int CAMERA_SLOT_OFFSET_X = -22;

    private CameraSlotOverlay() {
    }

    public static void render(Screen screen, PoseStack poseStack, int mouseX, int mouseY) {
        if (!(screen instanceof AbstractContainerScreen<?> containerScreen)
                || !isSupportedInventoryScreen(screen)
                || !isVisible(containerScreen, mouseX, mouseY)) {
            return;
        }

        int x = cameraSlotX(containerScreen);
        int y = cameraSlotY(containerScreen);
        Minecraft minecraft = Minecraft.m_91087_();

        renderSlotBackground(poseStack, x, y);
        ItemStack cameraStack = ClientCameraSlotState.get();
        // An empty-looking stack shows the camera texture as a 16 by 16 placeholder; any other
        // stack is drawn through two item-renderer calls. Both are inset one unit inside the
        // frame.
        if (!cameraStack.m_41619_()) {
            minecraft.m_91291_().m_115203_(cameraStack, x + 1, y + 1);
            minecraft.m_91291_().m_115169_(minecraft.f_91062_, cameraStack, x + 1, y + 1);
        } else {
            RenderSystem.m_157456_(0, CAMERA_SLOT_TEXTURE);
            GuiComponent.m_93133_(poseStack, x + 1, y + 1, 0.0F, 0.0F, 16, 16, 16, 16);
        }

        // The tooltip shows only over the slot itself, not over the strip that keeps the slot
        // visible.
        if (isInside(mouseX, mouseY, x, y, SLOT_SIZE, SLOT_SIZE)) {
            screen.m_96602_(poseStack, Component.m_237115_("item.no_one_here.camera"), mouseX, mouseY);
        }
    }

    public static boolean mouseClicked(Screen screen, double mouseX, double mouseY, int button) {
        // Only button 0 counts; any other button falls through to the screen.
        if (button != 0
                || !(screen instanceof AbstractContainerScreen<?> containerScreen)
                || !isSupportedInventoryScreen(screen)
                || !isVisible(containerScreen, (int) mouseX, (int) mouseY)) {
            return false;
        }

        if (!isInside((int) mouseX, (int) mouseY, cameraSlotX(containerScreen), cameraSlotY(containerScreen),
                SLOT_SIZE, SLOT_SIZE)) {
            return false;
        }

        // The packet carries the stack from m_142621_ of the open menu; returning true lets the
        // caller cancel the click so the screen does not also handle it.
        ModNetwork.CHANNEL.sendToServer(new CameraSlotClickPacket(containerScreen.m_6262_().m_142621_()));
        return true;
    }

    private static boolean isSupportedInventoryScreen(Screen screen) {
        return screen instanceof InventoryScreen || screen instanceof CreativeModeInventoryScreen;
    }

    // The slot only shows while the mouse is over the helmet slot, the camera slot or the strip between them.
    private static boolean isVisible(AbstractContainerScreen<?> screen, int mouseX, int mouseY) {
        Slot helmetSlot = helmetSlot(screen);
        if (helmetSlot == null) {
            return false;
        }

        int slotX = cameraSlotX(screen);
        int slotY = cameraSlotY(screen);
        int helmetX = screen.getGuiLeft() + helmetSlot.f_40220_;
        int helmetY = screen.getGuiTop() + helmetSlot.f_40221_;
        // Example: a helmet at guiLeft + 8 puts the camera slot at guiLeft - 14, so the strip
        // starts there with width 8 + 18 + 14 = 40, covering both slots and the gap on the helmet
        // row.
        int bridgeX = Math.min(helmetX, slotX);
        int bridgeWidth = Math.max(helmetX, slotX) + SLOT_SIZE - bridgeX;

        return isInside(mouseX, mouseY, bridgeX, helmetY, bridgeWidth, SLOT_SIZE)
                || isInside(mouseX, mouseY, slotX, slotY, SLOT_SIZE, SLOT_SIZE);
    }

    private static int cameraSlotX(AbstractContainerScreen<?> screen) {
        Slot helmetSlot = helmetSlot(screen);
        // Without a helmet slot, both coordinates fall back to an offset of 8.
        return screen.getGuiLeft() + (helmetSlot == null ? 8 : helmetSlot.f_40220_) + CAMERA_SLOT_OFFSET_X;
    }

    private static int cameraSlotY(AbstractContainerScreen<?> screen) {
        Slot helmetSlot = helmetSlot(screen);
        return screen.getGuiTop() + (helmetSlot == null ? 8 : helmetSlot.f_40221_);
    }

    // Inventory index 39 is the head armor slot of the local player's inventory.
    private static Slot helmetSlot(AbstractContainerScreen<?> screen) {
        if (Minecraft.m_91087_().f_91074_ == null) {
            return null;
        }

        for (Slot slot : screen.m_6262_().f_38839_) {
            // The slot must belong to the local player's own inventory and have a y offset of 30
            // or less, so an index-39 slot from another container, or one lower on the screen, is
            // skipped; the first match wins.
            if (slot.getSlotIndex() == 39
                    && slot.f_40218_ == Minecraft.m_91087_().f_91074_.m_150109_()
                    && slot.f_40221_ <= 30) {
                return slot;
            }
        }
        return null;
    }

    private static void renderSlotBackground(PoseStack poseStack, int x, int y) {
        // Four filled rectangles, each inset one unit from the one before, starting one unit
        // outside the 18-unit slot; each paints over the last, so the order decides which colour
        // shows in each ring.
        GuiComponent.m_93172_(poseStack, x - 1, y - 1, x + SLOT_SIZE + 1, y + SLOT_SIZE + 1, 0xFF8B8B8B);
        GuiComponent.m_93172_(poseStack, x, y, x + SLOT_SIZE, y + SLOT_SIZE, 0xFFC6C6C6);
        GuiComponent.m_93172_(poseStack, x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xFF8B8B8B);
        GuiComponent.m_93172_(poseStack, x + 2, y + 2, x + SLOT_SIZE - 2, y + SLOT_SIZE - 2, 0xFFB8B8B8);
    }

    private static boolean isInside(int mouseX, int mouseY, int x, int y, int width, int height) {
        // Half-open test: x = 10 with width 18 accepts 10 through 27 but not 28, so two adjacent
        // areas never both claim the shared edge.
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }
}
