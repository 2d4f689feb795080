// Stand-in for Forge 43's net.minecraftforge.event.entity.living.LivingSpawnEvent: mob spawn events (CheckSpawn uses the allow/deny result).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;

public class LivingSpawnEvent extends LivingEvent {
    private final LevelAccessor level;

    public LivingSpawnEvent(Mob mob, LevelAccessor level) {
        super(mob);
        this.level = level;
    }
    public LevelAccessor getLevel() { return level; }

    public static class CheckSpawn extends LivingSpawnEvent {
        private final MobSpawnType reason;

        /**
         * No x, y, z or spawner here, unlike Forge's constructor.
         */
        public CheckSpawn(Mob mob, LevelAccessor level, MobSpawnType reason) {
            super(mob, level);
            this.reason = reason;
        }
        public MobSpawnType getSpawnReason() { return reason; }
    }
}
