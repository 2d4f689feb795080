// Stand-in for Forge 43's net.minecraftforge.event.entity.ProjectileImpactEvent: cancelable projectile hit.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;

public class ProjectileImpactEvent extends EntityEvent {
    /**
     * Takes no hit result, unlike Forge's constructor.
     */
    public ProjectileImpactEvent(Projectile projectile) { super(projectile); }
    @Override public boolean isCancelable() { return true; }
    public Projectile getProjectile() { return (Projectile) getEntity(); }
}
