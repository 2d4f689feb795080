// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.inventory.InventoryScreen: the survival inventory over the player's menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) { super(player.f_36095_, player.m_150109_(), Component.m_237115_("container.crafting")); }
}
