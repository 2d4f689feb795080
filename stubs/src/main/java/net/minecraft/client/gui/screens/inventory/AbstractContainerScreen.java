// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: the menu, the centred panel position, the hovered item's tooltip, slot clicks (sent to the server), the inventory key closing it; it does not pause the game.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176, imageHeight = 166, leftPos, topPos;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void m_7856_() {
        leftPos = (f_96543_ - imageWidth) / 2;
        topPos = (f_96544_ - imageHeight) / 2;
    }

    public T m_6262_() { return menu; }
    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }

    private int slotAt(double mouseX, double mouseY) {
        for (int i = 0; i < menu.f_38839_.size(); i++) {
            Slot slot = menu.f_38839_.get(i);
            int x = leftPos + slot.f_40220_, y = topPos + slot.f_40221_;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) return i;
        }
        return -1;
    }

    // The hovered slot's item shows its tooltip: its name, then the lines the item adds.
    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        int slot = slotAt(mouseX, mouseY);
        ItemStack stack = slot < 0 ? ItemStack.f_41583_ : menu.f_38839_.get(slot).m_7993_();
        if (stack.m_41619_() || !menu.m_142621_().m_41619_()) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // The name comes from an "item." key built from the registry id, unlike Minecraft, which
        // uses the stack's hover name and so shows custom names and block keys.
        List<Component> lines = new ArrayList<>(List.of(Component.m_237115_("item." + id.m_135827_() + "." + id.m_135815_())));
        stack.m_41720_().m_7373_(stack, minecraft.f_91073_, lines, () -> false);
        // Every line is drawn at the same point with no box, unlike Minecraft, which stacks the
        // lines inside a tooltip box.
        for (Component line : lines) f_96547_.m_92889_(poseStack, line, mouseX + 12, mouseY - 12, 0xFFFFFF);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int slot = slotAt(mouseX, mouseY);
        // Only button 0 clicks a slot here; Minecraft also handles right, shift, hotbar and drag
        // clicks on slots.
        if (button != 0 || slot < 0) return super.m_6375_(mouseX, mouseY, button);
        minecraft.serverSide.clickSlot(slot);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!minecraft.f_91066_.keyInventory.m_90832_(keyCode, scanCode)) return super.m_7933_(keyCode, scanCode, modifiers);
        m_7379_();
        return true;
    }

    @Override
    public boolean m_7043_() { return false; }
}
