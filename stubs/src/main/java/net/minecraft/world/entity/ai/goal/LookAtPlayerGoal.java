// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal: now and then looks at the nearest entity of a class for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> type;
    private final float distance, probability;
    private LivingEntity target;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float distance, float probability) {
        this.mob = mob;
        this.type = type;
        this.distance = distance;
        this.probability = probability;
        flags.add(Flag.LOOK);
    }

    /**
     * Unlike the game, which looks at the mob's attack target when it has one, this always picks
     * the nearest living entity of the class.
     */
    @Override public boolean canUse() {
        if (mob.m_217043_().m_188501_() >= probability) return false;
        target = mob.f_19853_.m_45976_(type, mob.m_20191_().m_82400_(distance)).stream()
            .filter(e -> e != mob && e.m_6084_())
            .min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
        return target != null;
    }

    @Override public boolean canContinueToUse() {
        return target.m_6084_() && mob.m_20280_(target) <= distance * distance && lookTime > 0;
    }

    @Override public void start() { lookTime = 40 + mob.m_217043_().m_188503_(40); }
    @Override public void stop() { target = null; }

    @Override public void tick() {
        mob.m_21563_().setLookAt(target.m_20185_(), target.m_20186_() + target.m_20192_(), target.m_20189_());
        lookTime--;
    }
}
