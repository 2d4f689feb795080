// Stand-in for Minecraft 1.19.2's net.minecraft.sounds.SoundEvents: the vanilla sound events the mod plays (ids named after their fields).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11706_ = of("f_11706_");
    public static final SoundEvent f_11713_ = of("f_11713_");
    public static final SoundEvent f_11736_ = of("f_11736_");
    public static final SoundEvent f_11749_ = of("f_11749_");
    public static final SoundEvent f_11750_ = of("f_11750_");
    public static final SoundEvent f_11830_ = of("f_11830_");
    public static final SoundEvent f_11850_ = of("f_11850_");
    public static final SoundEvent f_11860_ = of("f_11860_");
    public static final SoundEvent f_11993_ = of("f_11993_");
    public static final SoundEvent f_12024_ = of("f_12024_");
    public static final SoundEvent f_12208_ = of("f_12208_");
    public static final SoundEvent f_12209_ = of("f_12209_");
    public static final SoundEvent f_12210_ = of("f_12210_");
    public static final SoundEvent f_12233_ = of("f_12233_");
    public static final SoundEvent f_12316_ = of("f_12316_");
    public static final SoundEvent f_12341_ = of("f_12341_");
    public static final SoundEvent f_12435_ = of("f_12435_");
    public static final SoundEvent f_12442_ = of("f_12442_");
    public static final SoundEvent f_12447_ = of("f_12447_");
    public static final SoundEvent f_12503_ = of("f_12503_");
    public static final SoundEvent f_12627_ = of("f_12627_");
    public static final SoundEvent f_12630_ = of("f_12630_");
    public static final SoundEvent f_12635_ = of("f_12635_");
    public static final SoundEvent f_12638_ = of("f_12638_");
    public static final SoundEvent f_215773_ = of("f_215773_");

    private SoundEvents() {}

    /**
     * Ids here are field names, not the game's real sound ids.
     */
    private static SoundEvent of(String name) { return new SoundEvent(new ResourceLocation("minecraft", name)); }
}
