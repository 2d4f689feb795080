// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.npc.Villager: the vanilla villager.
package net.minecraft.world.entity.npc;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;

public class Villager extends AgeableMob {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }
}
