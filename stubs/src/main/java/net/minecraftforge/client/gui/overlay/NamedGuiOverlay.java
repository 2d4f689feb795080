// Stand-in for Forge 43's net.minecraftforge.client.gui.overlay.NamedGuiOverlay: one HUD overlay by its id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {}
