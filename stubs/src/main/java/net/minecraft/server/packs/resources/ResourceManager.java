// Stand-in for Minecraft 1.19.2's net.minecraft.server.packs.resources.ResourceManager: resource lookup, here from the classpath.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation location);

    /**
     * Not in the game: finds resources on the classpath.
     */
    static ResourceManager ofClasspath(String root) {
        ClassLoader cl = ResourceManager.class.getClassLoader();
        return loc -> Optional.ofNullable(cl.getResource(root + "/" + loc.m_135827_() + "/" + loc.m_135815_())).map(u -> new Resource(u));
    }
}
