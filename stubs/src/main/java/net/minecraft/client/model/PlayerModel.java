// Stand-in for Minecraft 1.19.2's net.minecraft.client.model.PlayerModel: humanoid model with slim-arms flag and show/hide-all.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
    }

    public void m_8009_(boolean visible) {
        for (ModelPart part : root.children.values()) part.visible = visible;
    }
}
