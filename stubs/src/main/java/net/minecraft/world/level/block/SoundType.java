// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.SoundType: a block sound group (no sounds are played), kept by name.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood");
    public static final SoundType f_56743_ = new SoundType("metal");
    public static final SoundType f_56758_ = new SoundType("crop");
    private final String name;

    private SoundType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
