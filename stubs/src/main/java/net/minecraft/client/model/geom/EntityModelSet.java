// Stand-in for Minecraft 1.19.2's net.minecraft.client.model.geom.EntityModelSet: layer definitions by location (vanilla player layers preset), baked on demand.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public EntityModelSet() {
        // Only the three player layers are preset; Minecraft's set holds every vanilla layer,
        // loaded on resource reload.
        for (ModelLayerLocation l : new ModelLayerLocation[] {ModelLayers.f_171162_, ModelLayers.f_171164_, ModelLayers.f_171165_})
            register(l, LayerDefinition.m_171565_(HumanoidModel.createMesh(), 64, 64));
    }

    public void register(ModelLayerLocation location, LayerDefinition definition) { roots.put(location, definition); }

    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.m_171564_();
    }
}
