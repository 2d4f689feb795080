// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.BaseSpawner: the entity type a spawner is set to.
package net.minecraft.world.level;

import net.minecraft.world.entity.EntityType;

public class BaseSpawner {
    private EntityType<?> type;

    public void m_45462_(EntityType<?> type) { this.type = type; }
    public EntityType<?> type() { return type; }
}
