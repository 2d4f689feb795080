/*
 * Loads the PlasmoVoice radio addon through reflection, but only when the plasmovoice mod is
 * present. tryLoad gets the static addons loader from the server API and pulls the loader's
 * addonManager field out of its class hierarchy. It then looks for ADDON_ID in the manager's
 * initialized set before calling the loader's load method with a new PlasmoVoiceRadioAddon. The
 * static loadRequested flag makes later calls return early, and any failure is logged and never
 * thrown to the caller.
 */
package com.garsavo.no_one_here.compat;

import com.garsavo.no_one_here.No_one_here;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import net.minecraftforge.fml.ModList;

public final class PlasmoVoiceCompat {
    public static final String ADDON_ID = "no_one_here_radio";

    /**
     * Set after a successful load, or when the addon is found already initialized, and never reset
     * here.
     */
    private static boolean loadRequested;

    private PlasmoVoiceCompat() {
    }

    public static void tryLoad() {
        if (!ModList.get().isLoaded("plasmovoice")) {
            return;
        }

        try {
            Class<?> serverClass = Class.forName("su.plo.voice.api.server.PlasmoVoiceServer");
            Method getAddonsLoader = serverClass.getMethod("getAddonsLoader");
            // The target is null because getAddonsLoader is invoked as a static method.
            Object loader = getAddonsLoader.invoke(null);

            Object manager = getAddonManager(loader);
            // This runs before the flag test, so an addon already loaded by other means also sets
            // loadRequested.
            if (isInitialized(manager, ADDON_ID)) {
                loadRequested = true;
                return;
            }
            if (loadRequested) {
                return;
            }

            Method load = loader.getClass().getMethod("load", Object.class);
            load.invoke(loader, new PlasmoVoiceRadioAddon());
            loadRequested = true;
            No_one_here.LOGGER.info("Loaded PlasmoVoice radio addon");
        } catch (Throwable throwable) {
            No_one_here.LOGGER.warn("Failed to load PlasmoVoice radio addon", throwable);
        }
    }

    // Reads the addon manager's private set of initialized addon ids.
    private static boolean isInitialized(Object manager, String id) {
        // A missing manager counts as not initialized, so tryLoad goes on to load.
        if (manager == null) {
            return false;
        }

        try {
            Field field = manager.getClass().getDeclaredField("initializedAddons");
            field.setAccessible(true);
            Object value = field.get(manager);
            // Returns false when the field holds something other than a Set.
            return value instanceof Set<?> set && set.contains(id);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Searches from the loader's runtime class up through its superclasses, because the field may
     * be declared on a parent. Returns null when no class declares the field or it cannot be read.
     */
    private static Object getAddonManager(Object loader) {
        Class<?> type = loader.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField("addonManager");
                field.setAccessible(true);
                return field.get(loader);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            } catch (IllegalAccessException ignored) {
                return null;
            }
        }
        return null;
    }
}
