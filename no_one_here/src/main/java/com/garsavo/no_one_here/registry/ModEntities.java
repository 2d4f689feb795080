/*
 * Registers the mod's eight entity types through one deferred register, then gives each one its
 * attribute set. Each RegistryObject holds a supplier that builds its EntityType only when
 * ENTITIES is attached to the mod event bus and the registry event fires, so the fields cannot be
 * resolved with get() before that. Forge then calls registerAttributes on the same bus, which
 * reads each finished type and pairs it with the map built from that entity class's
 * createAttributes. Every type uses MobCategory.MISC.
 */
package com.garsavo.no_one_here.registry;

import com.garsavo.no_one_here.entity.CrawlerEntity;
import com.garsavo.no_one_here.entity.CrossignEntity;
import com.garsavo.no_one_here.entity.DoppelgangerEntity;
import com.garsavo.no_one_here.entity.HimEntity;
import com.garsavo.no_one_here.entity.LickEntity;
import com.garsavo.no_one_here.entity.Lze007Entity;
import com.garsavo.no_one_here.entity.StillLifeEntity;
import com.garsavo.no_one_here.entity.WheatFriendEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subscribed on the MOD bus, so registerAttributes must stay static.
 */
@Mod.EventBusSubscriber(modid = "no_one_here", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntities {

    /**
     * Each id passed to register below becomes no_one_here:<name>. The same string is also passed
     * to the builder's final call.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "no_one_here");

    /**
     * All three types share the same size and tracking values. Keep them in step if one is
     * changed.
     */
    public static final RegistryObject<EntityType<DoppelgangerEntity>> DOPPELGANGER = ENTITIES.register("doppelganger",
            () -> EntityType.Builder.m_20704_(DoppelgangerEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(80)
                    .m_20717_(2)
                    .m_20712_("doppelganger"));

    /**
     * This type has the same 0.6 by 1.8 size as the doppelganger. Five of the eight types use that
     * size; only crawler, crossign and lze007 differ.
     */
    public static final RegistryObject<EntityType<HimEntity>> HIM = ENTITIES.register("him",
            () -> EntityType.Builder.m_20704_(HimEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(80)
                    .m_20717_(2)
                    .m_20712_("him"));

    public static final RegistryObject<EntityType<LickEntity>> LICK = ENTITIES.register("lick",
            () -> EntityType.Builder.m_20704_(LickEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(80)
                    .m_20717_(2)
                    .m_20712_("lick"));

    /**
     * Same tracking values as above. Sizes follow the models: the crawler is low, the crossign is
     * its 1.2-scaled model's height, and lze007 stays under the 2-block spots it is spawned in.
     */
    public static final RegistryObject<EntityType<CrawlerEntity>> CRAWLER = ENTITIES.register("crawler",
            () -> EntityType.Builder.m_20704_(CrawlerEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.7F)
                    .m_20702_(80)
                    .m_20717_(2)
                    .m_20712_("crawler"));

    /**
     * The height 2.4 is 1.2 × 2.0, the scale applied to a 2-block-tall model. The width 0.7 is a
     * little wider than the 0.6 of the humanoid types.
     */
    public static final RegistryObject<EntityType<CrossignEntity>> CROSSIGN = ENTITIES.register("crossign",
            () -> EntityType.Builder.m_20704_(CrossignEntity::new, MobCategory.MISC)
                    .m_20699_(0.7F, 2.4F)
                    .m_20702_(80)
                    .m_20717_(2)
                    .m_20712_("crossign"));

    /**
     * Width 1.0 and height 1.9 leave 0.1 block of headroom in a 2-block spot. This is the only
     * builder chain with an extra call before the final one, so that setting applies to lze007
     * alone.
     */
    public static final RegistryObject<EntityType<Lze007Entity>> LZE007 = ENTITIES.register("lze007",
            () -> EntityType.Builder.m_20704_(Lze007Entity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.9F)
                    .m_20702_(80)
                    .m_20717_(2)
                    .m_20698_()
                    .m_20712_("lze007"));

    public static final RegistryObject<EntityType<StillLifeEntity>> STILL_LIFE = ENTITIES.register("still_life",
            () -> EntityType.Builder.m_20704_(StillLifeEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(80)
                    .m_20717_(2)
                    .m_20712_("still_life"));

    /**
     * This type uses the shared humanoid size and tracking values, but its builder chain is
     * separate, so edits here do not carry over to the other types.
     */
    public static final RegistryObject<EntityType<WheatFriendEntity>> WHEAT_FRIEND = ENTITIES.register("wheat_friend",
            () -> EntityType.Builder.m_20704_(WheatFriendEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(80)
                    .m_20717_(2)
                    .m_20712_("wheat_friend"));

    /**
     * Each living entity type must get its attributes here, or spawning it fails. The event runs
     * after registration, so .get() is valid.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Each line builds one entity's attribute map with the final call and stores it against
        // the registered type. No line depends on the order of the others.
        event.put(DOPPELGANGER.get(), DoppelgangerEntity.createAttributes().m_22265_());
        event.put(HIM.get(), HimEntity.createAttributes().m_22265_());
        event.put(LICK.get(), LickEntity.createAttributes().m_22265_());
        event.put(CRAWLER.get(), CrawlerEntity.createAttributes().m_22265_());
        event.put(CROSSIGN.get(), CrossignEntity.createAttributes().m_22265_());
        event.put(LZE007.get(), Lze007Entity.createAttributes().m_22265_());
        event.put(STILL_LIFE.get(), StillLifeEntity.createAttributes().m_22265_());
        // A new entity type registered above needs its own put here, because nothing in this
        // method walks through ENTITIES.
        event.put(WHEAT_FRIEND.get(), WheatFriendEntity.createAttributes().m_22265_());
    }

    /**
     * The class is never instantiated; it only holds static registrations and the static event
     * handler.
     */
    private ModEntities() {
    }
}
