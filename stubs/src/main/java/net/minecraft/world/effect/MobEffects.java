// Stand-in for Minecraft 1.19.2's net.minecraft.world.effect.MobEffects: the vanilla effects the mod applies, registered under their vanilla ids.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    public static final MobEffect f_19597_ = reg("slowness");
    public static final MobEffect f_19606_ = reg("resistance");
    public static final MobEffect f_19610_ = reg("blindness");
    public static final MobEffect f_19612_ = reg("hunger");

    private static MobEffect reg(String id) {
        MobEffect effect = new MobEffect();
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), effect);
        return effect;
    }
}
