// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.npc.WanderingTrader: the vanilla wandering trader.
package net.minecraft.world.entity.npc;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;

public class WanderingTrader extends AgeableMob {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }
}
