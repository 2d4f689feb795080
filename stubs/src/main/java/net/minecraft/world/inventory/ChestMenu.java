// Stand-in for Minecraft 1.19.2's net.minecraft.world.inventory.ChestMenu: a chest's slots followed by the player's main inventory and hotbar.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Inventory inventory, Container chest) {
        super(containerId);
        for (int i = 0; i < chest.m_6643_(); i++) m_38897_(new Slot(chest, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 9; i < 36; i++) m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, 85 + i / 9 * 18));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 8 + i * 18, 161));
    }
}
