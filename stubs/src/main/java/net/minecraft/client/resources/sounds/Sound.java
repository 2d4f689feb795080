// Stand-in for Minecraft 1.19.2's net.minecraft.client.resources.sounds.Sound: one resolved sound file.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    public final ResourceLocation location;

    public Sound(ResourceLocation location) { this.location = location; }
}
