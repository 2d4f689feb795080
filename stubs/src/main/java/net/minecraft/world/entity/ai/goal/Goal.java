// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.ai.goal.Goal: a mob behaviour with use checks, start/stop, tick and control flags.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();
    public boolean canContinueToUse() { return canUse(); }
    public void start() {}
    public void stop() {}
    public void tick() {}

    public enum Flag { MOVE, LOOK }
}
