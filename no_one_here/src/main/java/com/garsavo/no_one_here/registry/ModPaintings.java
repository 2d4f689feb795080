package com.garsavo.no_one_here.registry;

import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModPaintings {

    public static final DeferredRegister<PaintingVariant> PAINTINGS =
            DeferredRegister.create(ForgeRegistries.PAINTING_VARIANTS, "no_one_here");

    // Size is in pixels: 64 x 64 is the 4 x 4 block area RoomsPaintingService checks. It looks the
    // variant up by key, so no field keeps the entry.
    static {
        PAINTINGS.register("natyurmort", () -> new PaintingVariant(64, 64));
    }

    private ModPaintings() {
    }
}
