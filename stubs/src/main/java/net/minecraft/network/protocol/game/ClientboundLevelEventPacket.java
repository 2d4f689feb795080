// Stand-in for Minecraft 1.19.2's net.minecraft.network.protocol.game.ClientboundLevelEventPacket: a level event (type, block, data) sent to the players near it.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

public record ClientboundLevelEventPacket(int type, BlockPos pos, int data, boolean global) implements Packet<Object> {
}
