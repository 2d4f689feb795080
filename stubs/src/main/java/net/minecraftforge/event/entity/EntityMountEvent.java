// Stand-in for Forge 43's net.minecraftforge.event.entity.EntityMountEvent: cancelable mount/dismount event.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityMountEvent extends EntityEvent {
    private final Entity mounted;
    private final Level level;
    private final boolean mounting;

    public EntityMountEvent(Entity mounting, Entity mounted, Level level, boolean isMounting) {
        super(mounting);
        this.mounted = mounted;
        this.level = level;
        this.mounting = isMounting;
    }
    @Override public boolean isCancelable() { return true; }
    public boolean isMounting() { return mounting; }
    public Entity getEntityMounting() { return getEntity(); }
    public Entity getEntityBeingMounted() { return mounted; }
    public Level getLevel() { return level; }
}
