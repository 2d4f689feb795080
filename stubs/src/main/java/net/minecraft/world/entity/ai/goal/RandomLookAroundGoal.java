// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.ai.goal.RandomLookAroundGoal: idly looks toward a random direction for a short time.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private double dx, dz;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        flags.add(Flag.MOVE);
        flags.add(Flag.LOOK);
    }

    @Override public boolean canUse() { return mob.m_217043_().m_188501_() < 0.02F; }
    @Override public boolean canContinueToUse() { return lookTime >= 0; }

    @Override public void start() {
        double angle = Math.PI * 2.0D * mob.m_217043_().m_188500_();
        dx = Math.cos(angle);
        dz = Math.sin(angle);
        lookTime = 20 + mob.m_217043_().m_188503_(20);
    }

    @Override public void tick() {
        lookTime--;
        mob.m_21563_().setLookAt(mob.m_20185_() + dx, mob.m_20186_() + mob.m_20192_(), mob.m_20189_() + dz);
    }
}
