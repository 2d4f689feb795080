// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.animal.horse.TraderLlama: the vanilla trader llama.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;

public class TraderLlama extends Animal {
    public TraderLlama(EntityType<? extends TraderLlama> type, Level level) {
        super(type, level);
    }
}
