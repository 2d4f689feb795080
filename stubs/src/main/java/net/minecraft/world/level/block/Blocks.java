// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod names, registered under their vanilla ids, plus beds and the log/leaf tags.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Material;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = reg("air", new Block(p(Material.AIR, 0).air()));
    public static final Block f_50069_ = reg("stone", stone(1.5F));
    public static final Block f_50122_ = reg("granite", stone(1.5F));
    public static final Block f_50228_ = reg("diorite", stone(1.5F));
    public static final Block f_50334_ = reg("andesite", stone(1.5F));
    public static final Block f_50440_ = reg("grass_block", stone(0.6F));
    public static final Block f_50493_ = reg("dirt", stone(0.5F));
    public static final Block f_50546_ = reg("coarse_dirt", stone(0.5F));
    public static final Block f_50652_ = reg("cobblestone", stone(2.0F));
    public static final Block f_50705_ = reg("oak_planks", wood(2.0F));
    public static final Block f_50741_ = reg("spruce_planks", wood(2.0F));
    public static final Block f_50742_ = reg("birch_planks", wood(2.0F));
    public static final Block f_50743_ = reg("jungle_planks", wood(2.0F));
    public static final Block f_50744_ = reg("acacia_planks", wood(2.0F));
    public static final Block f_50745_ = reg("dark_oak_planks", wood(2.0F));
    public static final Block f_50752_ = reg("bedrock", stone(-1.0F));
    public static final Block f_49990_ = reg("water", new LiquidBlock(p(Material.REPLACEABLE, 100.0F)));
    public static final Block f_49991_ = reg("lava", new LiquidBlock(p(Material.REPLACEABLE, 100.0F).m_60953_(s -> 15)));
    /**
     * A plain Block here, not a falling block as in Minecraft; gravel below is built the same way.
     */
    public static final Block f_49992_ = reg("sand", stone(0.5F));
    public static final Block f_49994_ = reg("gravel", stone(0.6F));
    public static final Block f_49995_ = reg("gold_ore", stone(3.0F));
    public static final Block f_152467_ = reg("deepslate_gold_ore", stone(4.5F));
    public static final Block f_49996_ = reg("iron_ore", stone(3.0F));
    public static final Block f_152468_ = reg("deepslate_iron_ore", stone(4.5F));
    public static final Block f_49997_ = reg("coal_ore", stone(3.0F));
    public static final Block f_152469_ = reg("deepslate_coal_ore", stone(4.5F));
    public static final Block f_49999_ = reg("oak_log", log());
    public static final Block f_50000_ = reg("spruce_log", log());
    public static final Block f_50001_ = reg("birch_log", log());
    public static final Block f_50002_ = reg("jungle_log", log());
    public static final Block f_50003_ = reg("acacia_log", log());
    public static final Block f_50004_ = reg("dark_oak_log", log());
    public static final Block f_220832_ = reg("mangrove_log", log());
    public static final Block f_50010_ = reg("stripped_oak_log", log());
    public static final Block f_50050_ = reg("oak_leaves", leaves());
    public static final Block f_50051_ = reg("spruce_leaves", leaves());
    public static final Block f_50052_ = reg("birch_leaves", leaves());
    public static final Block f_50055_ = reg("dark_oak_leaves", leaves());
    public static final Block f_50058_ = reg("glass", new Block(p(Material.STONE, 0.3F).m_60955_()));
    public static final Block f_50059_ = reg("lapis_ore", stone(3.0F));
    public static final Block f_152472_ = reg("deepslate_lapis_ore", stone(4.5F));
    public static final Block f_50033_ = reg("cobweb", new Block(p(Material.f_76310_, 4.0F)));
    public static final Block f_50034_ = reg("grass", plant());
    public static final Block f_50035_ = reg("fern", plant());
    public static final Block f_50036_ = reg("dead_bush", plant());
    public static final Block f_50075_ = reg("iron_block", new Block(p(Material.f_76279_, 5.0F)));
    public static final Block f_50076_ = reg("bricks", stone(2.0F));
    public static final Block f_50078_ = reg("bookshelf", wood(1.5F));
    public static final Block f_50079_ = reg("mossy_cobblestone", stone(2.0F));
    public static final Block f_50081_ = reg("torch", new Block(deco().m_60953_(s -> 14)));
    public static final Block f_50082_ = reg("wall_torch", facing(deco().m_60953_(s -> 14)));
    public static final Block f_50083_ = reg("fire", new Block(p(Material.REPLACEABLE, 0).m_60953_(s -> 15)));
    public static final Block f_50085_ = reg("spawner", new Block(p(Material.STONE, 5.0F).m_60955_()) { @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState s) { return new SpawnerBlockEntity(pos, s); } });
    public static final Block f_50086_ = reg("oak_stairs", new StairBlock(p(Material.f_76320_, 2.0F).m_60955_()));
    public static final Block f_50087_ = reg("chest", new ChestBlock(p(Material.f_76320_, 2.5F).m_60955_()));
    public static final Block f_50089_ = reg("diamond_ore", stone(3.0F));
    public static final Block f_152474_ = reg("deepslate_diamond_ore", stone(4.5F));
    public static final Block f_50091_ = reg("crafting_table", wood(2.5F));
    public static final Block f_50092_ = reg("wheat", new CropBlock(p(Material.f_76300_, 0).m_60910_()));
    public static final Block f_50093_ = reg("farmland", new Block(p(Material.STONE, 0.6F).m_60955_()));
    /**
     * A plain stone block with no block entity and no facing or lit property, unlike Minecraft's
     * furnace, which holds its items and fuel in a block entity.
     */
    public static final Block f_50094_ = reg("furnace", stone(3.5F));
    public static final Block f_50154_ = reg("oak_door", new DoorBlock(p(Material.f_76320_, 3.0F).m_60955_()));
    public static final Block f_50155_ = reg("ladder", new LadderBlock(deco().m_60978_(0.4F)));
    public static final Block f_50156_ = reg("rail", new Block(deco().m_60978_(0.7F)));
    public static final Block f_50158_ = reg("oak_wall_sign", new WallSignBlock(p(Material.f_76320_, 1.0F).m_60910_()));
    public static final Block f_50164_ = reg("lever", new LeverBlock(deco().m_60978_(0.5F)));
    public static final Block f_50173_ = reg("redstone_ore", stone(3.0F));
    public static final Block f_152473_ = reg("deepslate_redstone_ore", stone(4.5F));
    /**
     * Every state gives light 7 and signal 15, and no lit property is registered, unlike
     * Minecraft's redstone torch, which goes out when the block it hangs on is powered.
     */
    public static final Block f_50174_ = reg("redstone_torch", new Block(deco().m_60953_(s -> 7).signal(s -> 15)));
    public static final Block f_50123_ = reg("redstone_wall_torch", facing(deco().m_60953_(s -> 7).signal(s -> 15)));
    public static final Block f_50125_ = reg("snow", new Block(p(Material.REPLACEABLE, 0.1F)));
    public static final Block f_50126_ = reg("ice", stone(0.5F));
    public static final Block f_50131_ = reg("jukebox", new Block(p(Material.f_76320_, 2.0F)) { @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState s) { return new JukeboxBlockEntity(pos, s); } });
    public static final Block f_50132_ = reg("oak_fence", new Block(p(Material.f_76320_, 2.0F).m_60955_()));
    public static final Block f_50139_ = reg("soul_torch", new Block(deco().m_60953_(s -> 10)));
    public static final Block f_50140_ = reg("soul_wall_torch", facing(deco().m_60953_(s -> 10)));
    public static final Block f_50141_ = reg("glowstone", new Block(p(Material.STONE, 0.3F).m_60953_(s -> 15)));
    public static final Block f_50142_ = reg("nether_portal", new Block(p(Material.f_76298_, -1.0F).m_60910_().m_60953_(s -> 11)));
    public static final Block f_50143_ = reg("carved_pumpkin", facing(p(Material.f_76320_, 1.0F)));
    public static final Block f_50144_ = reg("jack_o_lantern", new Block(p(Material.f_76320_, 1.0F).m_60953_(s -> 15)));
    public static final Block f_50222_ = reg("stone_bricks", stone(1.5F));
    public static final Block f_50223_ = reg("mossy_stone_bricks", stone(1.5F));
    public static final Block f_50224_ = reg("cracked_stone_bricks", stone(1.5F));
    public static final Block f_50183_ = reg("iron_bars", new Block(p(Material.f_76279_, 5.0F).m_60955_()));
    public static final Block f_50184_ = reg("chain", new Block(p(Material.f_76279_, 5.0F).m_60955_()));
    public static final Block f_50185_ = reg("glass_pane", new Block(p(Material.STONE, 0.3F).m_60955_()));
    public static final Block f_50257_ = reg("end_portal", new EndPortalBlock(p(Material.f_76298_, -1.0F).m_60910_().m_60953_(s -> 15)));
    public static final Block f_50258_ = reg("end_portal_frame", new Block(p(Material.STONE, -1.0F).m_60953_(s -> 1)));
    public static final Block f_50261_ = reg("redstone_lamp", new Block(p(Material.STONE, 0.3F).m_60953_(s -> s.m_61143_(BlockStateProperties.f_61443_) ? 15 : 0)) {
        { m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61443_, false)); }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(BlockStateProperties.f_61443_); }
    });
    public static final Block f_50264_ = reg("emerald_ore", stone(3.0F));
    public static final Block f_152479_ = reg("deepslate_emerald_ore", stone(4.5F));
    public static final Block f_50269_ = reg("spruce_stairs", new StairBlock(p(Material.f_76320_, 2.0F).m_60955_()));
    public static final Block f_50272_ = reg("command_block", stone(-1.0F));
    public static final Block f_50232_ = reg("potted_dandelion", new Block(deco().m_60966_()));
    public static final Block f_50330_ = reg("redstone_block", new Block(p(Material.f_76279_, 5.0F).signal(s -> 15)));
    public static final Block f_50375_ = reg("barrier", stone(-1.0F));
    public static final Block f_50386_ = reg("sea_lantern", new Block(p(Material.STONE, 0.3F).m_60953_(s -> 15)));
    public static final Block f_50354_ = reg("packed_ice", stone(0.5F));
    public static final Block f_50359_ = reg("tall_grass", plant());
    public static final Block f_50399_ = reg("spruce_slab", new SlabBlock(p(Material.f_76320_, 2.0F).m_60955_()));
    public static final Block f_50470_ = reg("smooth_stone", stone(2.0F));
    public static final Block f_50489_ = reg("end_rod", new Block(deco().m_60953_(s -> 14)));
    public static final Block f_50447_ = reg("repeating_command_block", stone(-1.0F));
    public static final Block f_50448_ = reg("chain_command_block", stone(-1.0F));
    public static final Block f_50449_ = reg("frosted_ice", stone(0.5F));
    public static final Block f_50454_ = reg("structure_void", new Block(p(Material.AIR, 0).m_60910_()));
    public static final Block f_50568_ = reg("blue_ice", stone(2.8F));
    public static final Block f_50635_ = reg("stone_stairs", new StairBlock(p(Material.STONE, 1.5F).m_60955_()));
    public static final Block f_50618_ = reg("barrel", wood(2.5F));
    public static final Block f_50619_ = reg("smoker", stone(3.5F));
    public static final Block f_50620_ = reg("blast_furnace", stone(3.5F));
    public static final Block f_50621_ = reg("cartography_table", wood(2.5F));
    public static final Block f_50623_ = reg("grindstone", new Block(p(Material.f_76279_, 2.0F).m_60955_()));
    public static final Block f_50624_ = reg("lectern", new Block(p(Material.f_76320_, 2.5F).m_60955_()));
    public static final Block f_50679_ = reg("stonecutter", new Block(p(Material.STONE, 3.5F).m_60955_()));
    public static final Block f_50680_ = reg("bell", new Block(p(Material.f_76279_, 5.0F).m_60955_()));
    public static final Block f_50681_ = reg("lantern", new LanternBlock(p(Material.f_76279_, 3.5F).m_60955_().m_60953_(s -> 15)));
    public static final Block f_50682_ = reg("soul_lantern", new LanternBlock(p(Material.f_76279_, 3.5F).m_60955_().m_60953_(s -> 10)));
    /**
     * Every state gives light 15, and no lit property is registered, unlike Minecraft's campfire,
     * which can be put out and then gives no light.
     */
    public static final Block f_50683_ = reg("campfire", new Block(p(Material.f_76320_, 2.0F).m_60955_().m_60953_(s -> 15)));
    public static final Block f_50684_ = reg("soul_campfire", new Block(p(Material.f_76320_, 2.0F).m_60955_().m_60953_(s -> 10)));
    public static final Block f_50701_ = reg("shroomlight", new Block(p(Material.f_76320_, 1.0F).m_60953_(s -> 15)));
    public static final Block f_50677_ = reg("structure_block", stone(-1.0F));
    public static final Block f_50678_ = reg("jigsaw", stone(-1.0F));
    public static final Block f_152481_ = reg("dirt_path", new Block(p(Material.STONE, 0.65F).m_60955_()));
    public static final Block f_152505_ = reg("copper_ore", stone(3.0F));
    public static final Block f_152506_ = reg("deepslate_copper_ore", stone(4.5F));
    public static final Block f_152550_ = reg("deepslate", stone(3.0F));

    static {
        for (String color : new String[] {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"}) {
            reg(color + "_bed", new BedBlock(p(Material.f_76320_, 0.2F).m_60955_()));
        }
        for (Block b : new Block[] {f_49999_, f_50000_, f_50001_, f_50002_, f_50003_, f_50004_, f_220832_, f_50010_}) BlockTags.f_13106_.add(b);
        for (Block b : new Block[] {f_50050_, f_50051_, f_50052_, f_50055_}) BlockTags.f_13035_.add(b);
    }

    private Blocks() {}

    private static Block reg(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(id), block);
        return block;
    }

    private static Properties p(Material material, float strength) {
        // Resistance is set equal to hardness, or 3600000 when hardness is negative, so stone
        // resists at 1.5 and cobblestone at 2.0, unlike Minecraft, which gives both 6.0.
        return Properties.m_60939_(material).m_60913_(strength, strength < 0 ? 3600000.0F : strength);
    }

    private static Properties deco() { return p(Material.f_76310_, 0).m_60910_(); }
    private static Block stone(float strength) { return new Block(p(Material.STONE, strength)); }
    private static Block wood(float strength) { return new Block(p(Material.f_76320_, strength)); }
    private static Block log() { return wood(2.0F); }
    private static Block leaves() { return new Block(p(Material.LEAVES, 0.2F).m_60955_()); }
    private static Block plant() { return new BushBlock(p(Material.REPLACEABLE, 0).m_60910_()); }

    private static Block facing(Properties properties) {
        return new HorizontalDirectionalBlock(properties) {
            @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_54117_); }
        };
    }
}
