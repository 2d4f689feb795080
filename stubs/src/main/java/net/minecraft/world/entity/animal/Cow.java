// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.animal.Cow: the vanilla cow.
package net.minecraft.world.entity.animal;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.EntityType;

public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
    }
}
