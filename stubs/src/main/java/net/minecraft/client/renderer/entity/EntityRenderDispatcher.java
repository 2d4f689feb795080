// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.entity.EntityRenderDispatcher: renderer factories by entity type; renderers built on first use; the game's own types have theirs (drawing nothing here).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityModelSet models;

    public EntityRenderDispatcher(EntityModelSet models) { this.models = models; }

    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        providers.put(type, provider);
        renderers.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // Each renderer is built on its first lookup and kept per type, while the game builds them
        // all at once on resource reload and picks players' renderers by skin model.
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.m_6095_(), type -> {
            EntityRendererProvider<?> provider = providers.get(type);
            EntityRendererProvider.Context context = new EntityRendererProvider.Context(models, new ItemInHandRenderer());
            if (provider != null) return provider.m_174009_(context);
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            return id == null || !id.m_135827_().equals("minecraft") ? null : new EntityRenderer<Entity>(context) {
                @Override public ResourceLocation m_5478_(Entity e) { return null; }
            };
        });
    }
}
