/*
 * Holds the skip key mapping, defaulting to Enter, in the mod's own key category.
 */
package com.garsavo.no_one_here.client;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * Registered in ClientModEvents.
 */
public final class KeyBindings {
    public static final KeyMapping SKIP_WARNING = new KeyMapping("key.no_one_here.skip_warning", GLFW.GLFW_KEY_ENTER, "key.categories.no_one_here");

    private KeyBindings() {
    }
}
