// Stand-in for Minecraft 1.19.2's net.minecraft.client.model.geom.ModelLayers: the vanilla player layers the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = player("main");
    public static final ModelLayerLocation f_171164_ = player("inner_armor");
    public static final ModelLayerLocation f_171165_ = player("outer_armor");

    private static ModelLayerLocation player(String layer) { return new ModelLayerLocation(new ResourceLocation("minecraft", "player"), layer); }
}
