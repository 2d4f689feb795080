// Stand-in for Forge 43's net.minecraftforge.event.entity.EntityTeleportEvent: cancelable teleport of an entity (by /tp: TeleportCommand; by a thrown pearl: EnderPearl).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityTeleportEvent extends EntityEvent {
    public EntityTeleportEvent(Entity entity) { super(entity); }
    @Override public boolean isCancelable() { return true; }

    public static class TeleportCommand extends EntityTeleportEvent {
        public TeleportCommand(Entity entity) { super(entity); }
    }

    public static class EnderPearl extends EntityTeleportEvent {
        public EnderPearl(Entity entity) { super(entity); }
    }
}
