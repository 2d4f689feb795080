// Stand-in for Forge 43's net.minecraftforge.client.event.sound.PlaySoundEvent: lets listeners replace or drop a sound about to play.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) { this.sound = sound; }

    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance value) { sound = value; }
}
