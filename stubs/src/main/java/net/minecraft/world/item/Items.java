// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.Items: the vanilla items the mod names, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    /**
     * The log, torch and seeds are plain items here, not the game's block items.
     */
    public static final Item f_41837_ = reg("oak_log", new Item(new Item.Properties()));
    public static final Item f_41913_ = reg("iron_block", new Item(new Item.Properties()));
    public static final Item f_42000_ = reg("torch", new Item(new Item.Properties()));
    public static final Item f_42401_ = reg("string", new Item(new Item.Properties()));
    public static final Item f_42404_ = reg("wheat_seeds", new Item(new Item.Properties()));
    public static final Item f_42405_ = reg("wheat", new Item(new Item.Properties()));
    public static final Item f_42406_ = reg("bread", new Item(new Item.Properties()));
    public static final Item f_42413_ = reg("coal", new Item(new Item.Properties()));
    public static final Item f_42416_ = reg("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42427_ = reg("stone_pickaxe", new Item(new Item.Properties().m_41499_(131)) {
        @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.PICKAXE_DIG; }
    });
    /**
     * A plain durable item here, where the game uses an axe item with its own tool actions.
     */
    public static final Item f_42428_ = reg("stone_axe", new Item(new Item.Properties().m_41499_(131)));
    public static final Item f_42436_ = reg("golden_apple", new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final Item f_42447_ = reg("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42516_ = reg("paper", new Item(new Item.Properties()));
    public static final Item f_42517_ = reg("book", new Item(new Item.Properties()));
    public static final Item f_42573_ = reg("filled_map", new MapItem(new Item.Properties()));
    public static final Item f_42586_ = reg("ghast_tear", new Item(new Item.Properties()));
    public static final Item f_42594_ = reg("magma_cream", new Item(new Item.Properties()));
    public static final Item f_42613_ = reg("fire_charge", new Item(new Item.Properties()));
    public static final Item f_42614_ = reg("writable_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42615_ = reg("written_book", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42674_ = reg("cooked_mutton", new Item(new Item.Properties()));
    public static final Item f_42749_ = reg("iron_nugget", new Item(new Item.Properties()));
    /**
     * A plain item here; in the game this disc is a record item that plays in a jukebox.
     */
    public static final Item f_42752_ = reg("music_disc_13", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    public static final Item f_42799_ = reg("honey_bottle", new Item(new Item.Properties().m_41487_(16)));

    // The ones the mod names only by id or through the host (the pearl it intercepts, the foods that tame a pet).
    static {
        reg("ender_pearl", new EnderpearlItem(new Item.Properties().m_41487_(16)));
        reg("bone", new Item(new Item.Properties()));
        reg("cod", new Item(new Item.Properties()));
        reg("salmon", new Item(new Item.Properties()));
    }

    private static Item reg(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
