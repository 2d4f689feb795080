// Stand-in for Minecraft 1.19.2's net.minecraft.client.sounds.SoundManager: list of playing sounds; ticks tickable ones, drops stopped ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    private final Map<ResourceLocation, WeighedSoundEvents> events = new HashMap<>();
    public final List<SoundInstance> playing = new ArrayList<>();

    public WeighedSoundEvents m_120384_(ResourceLocation id) {
        // Any id gets a one-sound entry made from the id itself, while the game returns null for
        // ids missing from its loaded sound definitions.
        return events.computeIfAbsent(id, k -> new WeighedSoundEvents(List.of(new Sound(k))));
    }

    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        sound = event.getSound();
        if (sound == null || !sound.m_7767_() || m_120403_(sound)) return;
        sound.m_6775_(this);
        playing.add(sound);
    }

    public void m_120399_(SoundInstance sound) { playing.removeIf(s -> s == sound); }

    public boolean m_120403_(SoundInstance sound) { return playing.stream().anyMatch(s -> s == sound); }

    public void tick() {
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.m_7801_()) t.m_7788_();
                if (t.m_7801_()) m_120399_(s);
            }
        }
    }
}
