// Stand-in for Forge 43's net.minecraftforge.network.NetworkRegistry: creates named in-process channels.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String v = networkProtocolVersion.get();
        // Throws here if either test rejects v; Forge checks versions at connection.
        if (!clientAcceptedVersions.test(v) || !serverAcceptedVersions.test(v))
            throw new IllegalStateException("Channel " + name + " rejects its own version " + v);
        return new SimpleChannel(name);
    }
}
