// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.vehicle.Boat: a boat.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }
}
