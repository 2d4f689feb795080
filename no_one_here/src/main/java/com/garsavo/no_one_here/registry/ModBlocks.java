/*
 * Registers the mod's one block, the endless cave portal, through a Forge deferred register under
 * the "no_one_here" namespace. The block is built only after register(bus) has hooked the register
 * to the mod event bus and Forge fires block registration.
 */
package com.garsavo.no_one_here.registry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Material;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {

    /**
     * Holds a supplier, not a block, until registration runs.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "no_one_here");

    public static final RegistryObject<Block> ENDLESS_CAVE_PORTAL = BLOCKS.register("endless_cave_portal",
            () -> new Block(BlockBehaviour.Properties.m_60939_(Material.f_76298_)
                    .m_60910_()
                    .m_60978_(-1.0f)
                    .m_222994_()));

    private ModBlocks() {
    }

    /**
     * Call once during mod construction; until registration has run, ENDLESS_CAVE_PORTAL.get()
     * throws.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
