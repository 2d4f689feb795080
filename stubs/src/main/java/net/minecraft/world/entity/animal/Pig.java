// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.animal.Pig: the vanilla pig.
package net.minecraft.world.entity.animal;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.EntityType;

public class Pig extends Animal {
    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }
}
