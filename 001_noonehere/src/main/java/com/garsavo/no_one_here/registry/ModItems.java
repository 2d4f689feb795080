package com.garsavo.no_one_here.registry;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "no_one_here");

    /**
     * For RecordItem, 15 is the comparator output and 4220 is the length in ticks: 4220 / 20 = 211
     * s, or 3 min 31 s. The sound is passed as a RegistryObject so it is resolved later, not while
     * the item is built.
     */
    public static final RegistryObject<Item> MUSIC_DISC_DLYF = ITEMS.register("music_disc_dlyf",
            () -> new RecordItem(15, ModSounds.DLYF_MUSIC, new Item.Properties()
                    .m_41487_(1)
                    .m_41491_(CreativeModeTab.f_40753_)
                    .m_41497_(Rarity.RARE), 4220));

    /**
     * The id is "scheme", not the field name. Lookups and assets use no_one_here:scheme.
     */
    public static final RegistryObject<Item> PORTAL_SCHEME = ITEMS.register("scheme",
            () -> new Item(new Item.Properties()
                    .m_41487_(1)
                    .m_41491_(CreativeModeTab.f_40753_)
                    .m_41497_(Rarity.UNCOMMON)));

    private ModItems() {
    }
}
