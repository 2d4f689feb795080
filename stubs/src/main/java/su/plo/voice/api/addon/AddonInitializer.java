// Stand-in for Plasmo Voice's su.plo.voice.api.addon.AddonInitializer: addon start and stop hooks.
package su.plo.voice.api.addon;

public interface AddonInitializer {
    void onAddonInitialize();

    void onAddonShutdown();
}
