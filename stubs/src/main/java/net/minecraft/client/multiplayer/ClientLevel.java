// Stand-in for Minecraft 1.19.2's net.minecraft.client.multiplayer.ClientLevel: the client-side level; the host sets its times from the server's, and its blocks are those the server holds (the chunks it sent).
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    private final BlockGetter chunks;

    public ClientLevel(ResourceKey<Level> dimension, DimensionType type, BlockGetter chunks) {
        super(dimension, type, true);
        this.chunks = chunks;
    }

    @Override public BlockState m_8055_(BlockPos pos) { return chunks.m_8055_(pos); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return chunks.m_7702_(pos); }

    public Iterable<Entity> m_104735_() { return live(Entity.class, e -> true); }

    public void setTimes(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }
}
