// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen: the creative inventory, here over the player's own menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public CreativeModeInventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237119_());
        imageWidth = 195;
        imageHeight = 136;
    }
}
