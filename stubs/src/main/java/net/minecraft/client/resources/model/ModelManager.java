// Stand-in for Minecraft 1.19.2's net.minecraft.client.resources.model.ModelManager: baked models by location, the missing model otherwise.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missingModel = new BakedModel() {};

    public void bake(ResourceLocation location) { models.computeIfAbsent(location, l -> new BakedModel() {}); }

    public BakedModel m_119422_(ModelResourceLocation location) { return models.getOrDefault(location, missingModel); }
}
