// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.projectile.ThrownEnderpearl: a thrown ender pearl.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }
}
