// Stand-in for Minecraft 1.19.2's net.minecraft.client.Options: client settings (FOV, camera type, volumes, render distance, hide-HUD, attack/use keys).
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", 1, "key.categories.gameplay");
    public final Map<SoundSource, Double> soundVolumes = new EnumMap<>(SoundSource.class);
    public int renderDistance = 12;
    public boolean f_92062_;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options() {
        for (SoundSource s : SoundSource.values()) soundVolumes.put(s, 1.0D);
        KeyMapping.register(keyAttack);
        KeyMapping.register(keyUse);
    }

    public OptionInstance<Integer> m_231837_() { return fov; }
    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { cameraType = type; }
}
