package com.garsavo.no_one_here.registry;

import com.garsavo.no_one_here.entity.DoppelgangerEntity;
import com.garsavo.no_one_here.entity.HimEntity;
import com.garsavo.no_one_here.entity.LickEntity;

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
     * Each living entity type must get its attributes here, or spawning it fails. The event runs
     * after registration, so .get() is valid.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(DOPPELGANGER.get(), DoppelgangerEntity.createAttributes().m_22265_());
        event.put(HIM.get(), HimEntity.createAttributes().m_22265_());
        event.put(LICK.get(), LickEntity.createAttributes().m_22265_());
    }

    private ModEntities() {
    }
}
