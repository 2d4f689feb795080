// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.ai.control.LookControl: turns a mob's head toward a wanted point, limited per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Unlike the game, an idle tick leaves the head still rather than easing it back toward the body,
 * and head yaw is not clamped to the body.
 */
public class LookControl {
    private final Mob mob;
    private float yMax = 10.0F, xMax = 40.0F;
    private double wantedX, wantedY, wantedZ;
    private boolean looking;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity target, float yMax, float xMax) {
        this.yMax = yMax;
        this.xMax = xMax;
        setLookAt(target.m_20185_(), target.m_20186_() + target.m_20192_(), target.m_20189_());
    }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        looking = true;
    }

    public void tick() {
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - (mob.m_20186_() + mob.m_20192_()), dz = wantedZ - mob.m_20189_();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat < 1.0E-5D && Math.abs(dy) < 1.0E-5D) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, flat));
        mob.m_5616_(approach(mob.m_6080_(), yaw, yMax));
        mob.m_146926_(approach(mob.m_146909_(), pitch, xMax));
    }

    private static float approach(float from, float to, float max) {
        float diff = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.max(-max, Math.min(max, diff));
    }
}
