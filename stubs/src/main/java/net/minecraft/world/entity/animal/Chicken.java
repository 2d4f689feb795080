// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.animal.Chicken: the vanilla chicken.
package net.minecraft.world.entity.animal;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.EntityType;

public class Chicken extends Animal {
    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
    }
}
