// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.ai.navigation.PathNavigation: walks a mob in a straight line toward a target point (no path search).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game, no path is searched: the mob is set straight toward the point each tick,
 * through blocks, and m_7864_ never returns null for an unreachable target.
 */
public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) { return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed); }

    public Path m_7864_(Entity entity, int accuracy) { return new Path(entity.m_20183_()); }
    public Path m_7864_(BlockPos pos, int accuracy) { return new Path(pos); }

    public boolean m_26536_(Path path, double speed) {
        if (path == null) return false;
        BlockPos p = path.m_77406_();
        return m_26519_(p.m_123341_() + 0.5D, p.m_123342_(), p.m_123343_() + 0.5D, speed);
    }

    public boolean m_26571_() { return target == null; }
    public boolean m_26572_() { return target != null; }
    public void m_26573_() { target = null; }

    public void tick() {
        if (target == null) return;
        Vec3 delta = target.m_82546_(mob.m_20182_());
        double step = speed * mob.m_21133_(Attributes.f_22279_);
        double dist = delta.m_82553_();
        if (dist <= Math.max(step, 0.05D)) {
            mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            target = null;
            return;
        }
        Vec3 move = delta.m_82490_(step / dist);
        if (move.m_165925_() > 1.0E-7D) {
            float yaw = (float) Math.toDegrees(Math.atan2(move.f_82481_, move.f_82479_)) - 90.0F;
            mob.m_146922_(yaw);
            mob.m_5618_(yaw);
        }
        mob.m_6034_(mob.m_20185_() + move.f_82479_, mob.m_20186_() + move.f_82480_, mob.m_20189_() + move.f_82481_);
    }
}
