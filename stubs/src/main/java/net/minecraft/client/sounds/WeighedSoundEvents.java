// Stand-in for Minecraft 1.19.2's net.minecraft.client.sounds.WeighedSoundEvents: the sounds registered under one event id.
package net.minecraft.client.sounds;

import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    public final List<Sound> sounds;

    public WeighedSoundEvents(List<Sound> sounds) { this.sounds = sounds; }

    public Sound pick(RandomSource random) { return sounds.isEmpty() ? null : sounds.get(random.m_188503_(sounds.size())); }
}
