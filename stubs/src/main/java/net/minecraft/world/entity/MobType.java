// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.MobType: creature kinds (only the default one is named by the mod).
package net.minecraft.world.entity;

public class MobType {
    public static final MobType f_21640_ = new MobType();
}
