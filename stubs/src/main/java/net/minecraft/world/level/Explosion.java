// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.Explosion: a blast that picks the blocks it can break within its radius and removes them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Vec3 center;
    private final float radius;
    private final BlockInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, BlockInteraction interaction) {
        this.level = level;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.interaction = interaction;
    }

    public Vec3 getPosition() { return center; }

    /**
     * Picks blocks by distance from the centre with no randomness or entity damage; the game casts
     * rays weakened by each block's resistance.
     */
    void explode() {
        if (interaction == BlockInteraction.NONE) return;
        int r = (int) Math.ceil(radius);
        BlockPos c = new BlockPos(center.f_82479_, center.f_82480_, center.f_82481_);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos pos = c.m_7918_(dx, dy, dz);
            double dist = Math.sqrt(center.m_82557_(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)));
            BlockState state = level.m_8055_(pos);
            if (dist > radius || state.m_60795_() || !state.m_60819_().m_76178_()) continue;
            if ((radius - dist) * 1.3F > (state.m_60734_().explosionResistance() + 0.3F) * 0.3F) toBlow.add(pos);
        }
    }

    void finalizeExplosion() {
        for (BlockPos pos : toBlow) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            // Removes blocks without any drops, unlike the game.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            state.m_60734_().m_7592_(level, pos, this);
        }
    }

    public enum BlockInteraction { NONE, BREAK, DESTROY }
}
