// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.BlockGetter: read access to block states and block entities, with ray clipping against block shapes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);
    BlockEntity m_7702_(BlockPos pos);

    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from, to = ctx.to;
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_}, d = {to.f_82479_ - o[0], to.f_82480_ - o[1], to.f_82481_ - o[2]};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(o[i]);
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.MAX_VALUE : 1 / Math.abs(d[i]);
            next[i] = step[i] == 0 ? Double.MAX_VALUE : (step[i] > 0 ? cell[i] + 1 - o[i] : o[i] - cell[i]) * delta[i];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockHitResult hit = clipBox(ctx.shape(m_8055_(pos), this, pos), pos, o, d);
            if (hit != null) return hit;
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            if (next[axis] > 1) break;
            cell[axis] += step[axis];
            next[axis] += delta[axis];
        }
        // On a miss the face follows the ray's travel, while the game's miss faces back toward the
        // start.
        int main = Math.abs(d[0]) >= Math.abs(d[1]) ? (Math.abs(d[0]) >= Math.abs(d[2]) ? 0 : 2) : (Math.abs(d[1]) >= Math.abs(d[2]) ? 1 : 2);
        return BlockHitResult.m_82426_(to, face(main, d[main] < 0), new BlockPos(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private static BlockHitResult clipBox(VoxelShape shape, BlockPos pos, double[] o, double[] d) {
        if (shape.m_83281_()) return null;
        // Only the shape's overall bounding box is tested, so a ray through a gap in a stair or
        // fence still hits; the game clips each box.
        AABB b = shape.m_83215_();
        double[] min = {b.f_82288_ + pos.m_123341_(), b.f_82289_ + pos.m_123342_(), b.f_82290_ + pos.m_123343_()};
        double[] max = {b.f_82291_ + pos.m_123341_(), b.f_82292_ + pos.m_123342_(), b.f_82293_ + pos.m_123343_()};
        double enter = -Double.MAX_VALUE, exit = Double.MAX_VALUE;
        int enterAxis = 0;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (o[i] < min[i] || o[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
            if (Math.min(t1, t2) > enter) { enter = Math.min(t1, t2); enterAxis = i; }
            exit = Math.min(exit, Math.max(t1, t2));
        }
        if (enter > exit || exit < 0 || enter > 1) return null;
        boolean inside = enter < 0;
        double t = Math.max(enter, 0);
        Vec3 at = new Vec3(o[0] + d[0] * t, o[1] + d[1] * t, o[2] + d[2] * t);
        return new BlockHitResult(at, face(enterAxis, d[enterAxis] > 0), pos, inside);
    }

    private static Direction face(int axis, boolean negative) {
        return switch (axis) {
            case 0 -> negative ? Direction.WEST : Direction.EAST;
            case 1 -> negative ? Direction.DOWN : Direction.UP;
            default -> negative ? Direction.NORTH : Direction.SOUTH;
        };
    }
}
