/*
 * Defines constant resource keys that name the mod's six levels and one dimension type. Each key
 * pairs a registry with an id in the no_one_here namespace, so other code can refer to those
 * levels without repeating the ids. The keys are built once when the class loads and never change
 * after that.
 */
package com.garsavo.no_one_here.registry;

import com.garsavo.no_one_here.No_one_here;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public final class ModDimensions {

    /**
     * These keys only name the level and its type. Nothing in this class creates the dimension.
     */
    public static final ResourceKey<Level> ENDLESS_CAVES_LEVEL =
            ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("no_one_here", "endless_caves"));

    public static final ResourceKey<Level> WHEAT_FIELD_LEVEL =
            ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("no_one_here", "wheat_field"));

    public static final ResourceKey<Level> ROOMS_LEVEL =
            ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("no_one_here", "rooms"));

    public static final ResourceKey<Level> STRUCTURE_LEVEL =
            ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("no_one_here", "structure"));

    public static final ResourceKey<Level> ENDLESS_LIBRARY_LEVEL =
            ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("no_one_here", "endless_library"));

    public static final ResourceKey<Level> IN_BETWEEN_LEVEL =
            ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("no_one_here", "in_between"));

    /**
     * This type key belongs to a different registry than the level keys above. Its id,
     * endless_caves_type, is also distinct from the level id endless_caves.
     */
    public static final ResourceKey<DimensionType> ENDLESS_CAVES_TYPE =
            ResourceKey.m_135785_(Registry.f_122818_, new ResourceLocation("no_one_here", "endless_caves_type"));

    private ModDimensions() {
    }

    /**
     * Only logs. Calling it also forces the static keys to initialise.
     */
    public static void register() {
        // The namespace is written here as a literal, so it must be changed together with the ids
        // above if they ever move.
        No_one_here.LOGGER.info("Registering dimensions for {}", "no_one_here");
    }
}
