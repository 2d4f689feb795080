// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.monster.Monster: base of hostile mobs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;

public abstract class Monster extends PathfinderMob {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
}
