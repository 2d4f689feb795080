// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.animal.Sheep: the vanilla sheep.
package net.minecraft.world.entity.animal;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.EntityType;

public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }
}
