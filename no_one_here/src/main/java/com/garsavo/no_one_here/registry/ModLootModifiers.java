/*
 * Holds the deferred register for the mod's global loot modifier codecs, with one entry. Nothing
 * is registered until LOOT_MODIFIERS is attached to the mod event bus. The codec supplier is
 * called at registration time, not when the class loads.
 */
package com.garsavo.no_one_here.registry;

import com.garsavo.no_one_here.loot.EndlessCavesMineshaftIronModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModLootModifiers {

    /**
     * The namespace here and the registered name together form the id, and the loot modifier JSON
     * must use that id as its type to find this codec.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "no_one_here");

    /**
     * The id is the "type" named in data/no_one_here/loot_modifiers/endless_caves_mineshaft_iron.json.
     */
    public static final RegistryObject<Codec<EndlessCavesMineshaftIronModifier>> ENDLESS_CAVES_MINESHAFT_IRON =
            LOOT_MODIFIERS.register("endless_caves_mineshaft_iron", () -> EndlessCavesMineshaftIronModifier.CODEC);

    private ModLootModifiers() {
    }
}
