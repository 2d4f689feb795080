// Stand-in for Minecraft 1.19.2's net.minecraft.client.Options: client settings (FOV, camera type, volumes, render distance, hide-HUD, the game's keys).
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;
import org.lwjgl.glfw.GLFW;

public class Options {
    /**
     * Attack and use are bound to the plain codes 0 and 1, the button numbers that
     * Minecraft.mouseClicked passes, sharing one code space with keyboard keys; Minecraft keeps
     * mouse buttons as a separate input type.
     */
    public final KeyMapping keyAttack = new KeyMapping("key.attack", 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", 1, "key.categories.gameplay");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", GLFW.GLFW_KEY_F, "key.categories.inventory");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", GLFW.GLFW_KEY_Q, "key.categories.inventory");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", GLFW.GLFW_KEY_F5, "key.categories.misc");
    public final Map<SoundSource, Double> soundVolumes = new EnumMap<>(SoundSource.class);
    public int renderDistance = 12;
    public boolean f_92062_;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options() {
        for (SoundSource s : SoundSource.values()) soundVolumes.put(s, 1.0D);
        for (KeyMapping k : new KeyMapping[] {keyAttack, keyUse, keyInventory, keySwapOffhand, keySprint, keyDrop, keyTogglePerspective}) KeyMapping.register(k);
    }

    public OptionInstance<Integer> m_231837_() { return fov; }
    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { cameraType = type; }
}
