/*
 * Declares every item of the mod as a supplier in one deferred register under "no_one_here", so
 * each instance is built only when Forge's item registration fires. Most are plain items in the
 * same creative tab. Others come from the mod's own item classes, a block item for the external
 * radio, a music disc tied to ModSounds, and a camera with a client renderer. The block item's
 * supplier calls get() on a block, which works because Forge registers blocks before items.
 */
package com.garsavo.no_one_here.registry;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.client.CameraItemRenderer;
import com.garsavo.no_one_here.item.AsyncCrystalItem;
import com.garsavo.no_one_here.item.NightGogglesItem;
import com.garsavo.no_one_here.item.RadioItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    /**
     * Entries become live only once this register is attached to the mod event bus; the
     * RegistryObject fields below stay empty until then.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "no_one_here");

    /**
     * Uses Forge's RecordItem constructor that takes a sound supplier, so the sound need not exist
     * when the item is built. 15 is the comparator signal a jukebox gives while holding the disc,
     * and 4220 is the length in ticks: 4220 / 20 = 211 seconds.
     */
    public static final RegistryObject<Item> MUSIC_DISC_DLYF = ITEMS.register("music_disc_dlyf",
            () -> new RecordItem(15, ModSounds.DLYF_MUSIC, new Item.Properties()
                    .m_41487_(1)
                    .m_41491_(CreativeModeTab.f_40753_)
                    .m_41497_(Rarity.RARE), 4220));

    public static final RegistryObject<Item> PORTAL_SCHEME = ITEMS.register("scheme",
            () -> new Item(new Item.Properties()
                    .m_41487_(1)
                    .m_41491_(CreativeModeTab.f_40753_)
                    .m_41497_(Rarity.UNCOMMON)));

    /**
     * Only the radio stacks to 1, since each keeps its own frequency in the stack's tag. Goggles
     * get their limit from the durability NightGogglesItem sets; the rest stack like plain items.
     */
    public static final RegistryObject<Item> RADIO = ITEMS.register("radio",
            () -> new RadioItem(new Item.Properties()
                    .m_41487_(1)
                    .m_41491_(CreativeModeTab.f_40753_)));

    public static final RegistryObject<Item> NIGHT_GOGGLES = ITEMS.register("night_goggles",
            () -> new NightGogglesItem(new Item.Properties()
                    .m_41491_(CreativeModeTab.f_40753_)));

    public static final RegistryObject<Item> ASYNC_CRYSTAL = ITEMS.register("async_crystal",
            () -> new AsyncCrystalItem(new Item.Properties()
                    .m_41491_(CreativeModeTab.f_40753_)));

    /**
     * No_one_here.EXTERNAL_RADIO.get() runs inside the supplier, at item registration after blocks
     * exist. Moving it to class-load time would throw, because the block would not be registered
     * yet.
     */
    public static final RegistryObject<Item> EXTERNAL_RADIO = ITEMS.register("external_radio",
            () -> new BlockItem(No_one_here.EXTERNAL_RADIO.get(), new Item.Properties()
                    .m_41491_(CreativeModeTab.f_40753_)));

    /**
     * Drawn by CameraItemRenderer; Forge asks for the renderer only on the client.
     */
    public static final RegistryObject<Item> CAMERA = ITEMS.register("camera",
            () -> new Item(new Item.Properties()
                    .m_41491_(CreativeModeTab.f_40753_)) {
                // The anonymous subclass exists only for this hook; every camera stack shares the
                // single CameraItemRenderer.INSTANCE.
                @Override
                public void initializeClient(Consumer<IClientItemExtensions> consumer) {
                    consumer.accept(new IClientItemExtensions() {
                        @Override
                        public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                            return CameraItemRenderer.INSTANCE;
                        }
                    });
                }
            });

    public static final RegistryObject<Item> TICKET = ITEMS.register("ticket",
            () -> new Item(new Item.Properties()
                    .m_41491_(CreativeModeTab.f_40753_)));

    public static final RegistryObject<Item> BATTERY = ITEMS.register("battery",
            () -> new Item(new Item.Properties()
                    .m_41491_(CreativeModeTab.f_40753_)));

    public static final RegistryObject<Item> PAPER0 = ITEMS.register("paper0",
            () -> new Item(new Item.Properties()
                    .m_41491_(CreativeModeTab.f_40753_)));

    /**
     * The library's only food: shelves drop it, and the library reacts to low hunger.
     */
    public static final RegistryObject<Item> EDIBLE_BOOK = ITEMS.register("edible_book",
            () -> new Item(new Item.Properties()
                    .m_41491_(CreativeModeTab.f_40753_)
                    .m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.3F).m_38767_())));

    public static final RegistryObject<Item> ASYNC_CRYSTAL_RECIPE_MAP = ITEMS.register("async_crystal_recipe_map",
            () -> new Item(new Item.Properties()
                    .m_41491_(CreativeModeTab.f_40753_)));

    /**
     * Holds only static registry fields, so it is never instantiated.
     */
    private ModItems() {
    }
}
