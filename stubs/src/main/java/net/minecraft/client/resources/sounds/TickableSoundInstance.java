// Stand-in for Minecraft 1.19.2's net.minecraft.client.resources.sounds.TickableSoundInstance: a sound ticked each client tick until stopped.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();
    void m_7788_();
}
