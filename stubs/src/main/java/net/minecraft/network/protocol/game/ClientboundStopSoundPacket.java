// Stand-in for Minecraft 1.19.2's net.minecraft.network.protocol.game.ClientboundStopSoundPacket: which sound and category to stop.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public record ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) implements Packet<Object> {
}
