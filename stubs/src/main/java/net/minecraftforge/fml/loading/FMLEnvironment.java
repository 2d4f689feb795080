// Stand-in for Forge 43's net.minecraftforge.fml.loading.FMLEnvironment: the physical side (set by the launcher).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
