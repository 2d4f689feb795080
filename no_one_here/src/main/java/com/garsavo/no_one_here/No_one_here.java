/*
 * Declares the mod's entry class. Static deferred registers collect block and feature suppliers
 * under the mod id. The constructor runs once when the mod loads and attaches those registers, and
 * the ones held by other registry classes, to the mod event bus, so the suppliers are only invoked
 * when registration fires. Each RegistryObject field is just a handle until then, and calling
 * get() on it earlier fails. After the registries, the constructor runs dimension, network and
 * voice-compat setup, then subscribes one ForgeEventHandler to the game-wide event bus.
 */
package com.garsavo.no_one_here;

import com.garsavo.no_one_here.block.EndlessCavePortalBlock;
import com.garsavo.no_one_here.block.ExternalRadioBlock;
import com.garsavo.no_one_here.block.ReactorBlock;
import com.garsavo.no_one_here.block.RoomsBroadcasterBlock;
import com.garsavo.no_one_here.block.StillLifePlayerBlock;
import com.garsavo.no_one_here.block.StructureFakePortalBlock;
import com.garsavo.no_one_here.block.UpsideDownTorchBlock;
import com.garsavo.no_one_here.block.WallRadioBlock;
import com.garsavo.no_one_here.block.WheatFieldWheatBlock;
import com.garsavo.no_one_here.compat.PlasmoVoiceCompat;
import com.garsavo.no_one_here.config.ModConfig;
import com.garsavo.no_one_here.event.ForgeEventHandler;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.registry.ModLootModifiers;
import com.garsavo.no_one_here.registry.ModPaintings;
import com.garsavo.no_one_here.registry.ModSounds;
import com.garsavo.no_one_here.worldgen.EndlessLibraryFeature;
import com.garsavo.no_one_here.worldgen.RoomsFeature;
import com.garsavo.no_one_here.worldgen.StructureTerrainFeature;
import com.garsavo.no_one_here.worldgen.WheatFieldRailwayFeature;
import com.mojang.logging.LogUtils;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Material;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(No_one_here.MODID)
public class No_one_here {
    public static final String MODID = "no_one_here";
    public static final int NIGHT_GOGGLES_COLOR = 0x2E6DFF;

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Suppliers given to this register are only stored; the Block objects are built later, when
     * the register attached to modBus in the constructor handles block registration.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, MODID);

    // Blocks
    public static final RegistryObject<Block> ENDLESS_CAVE_PORTAL =
            BLOCKS.register("endless_cave_portal", () -> new EndlessCavePortalBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76298_)
                            .m_60910_()
                            .m_60978_(-1.0F)
                            .m_222994_()));

    /**
     * Same chain shape as the portal blocks, but with 0.0F in place of -1.0F and an added sound
     * type.
     */
    public static final RegistryObject<Block> WHEAT_FIELD_WHEAT =
            BLOCKS.register("wheat_field_wheat", () -> new WheatFieldWheatBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76300_)
                            .m_60910_()
                            .m_60978_(0.0F)
                            .m_60918_(SoundType.f_56758_)
                            .m_222994_()));

    /**
     * Uses the same -1.0F and 3600000.0F pair as REACTOR_INITIALIZED and REACTOR_FINISHED, unlike
     * the finite pairs on the other blocks.
     */
    public static final RegistryObject<Block> STILL_LIFE_PLAYER =
            BLOCKS.register("still_life_player", () -> new StillLifePlayerBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76320_)
                            .m_60913_(-1.0F, 3600000.0F)
                            .m_60918_(SoundType.f_56736_)
                            .m_222994_()));

    /**
     * The lambda ignores its state argument, so every state of this block yields 8.
     */
    public static final RegistryObject<Block> STRUCTURE_FAKE_PORTAL =
            BLOCKS.register("structure_fake_portal", () -> new StructureFakePortalBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76298_)
                            .m_60910_()
                            .m_60978_(-1.0F)
                            .m_60953_(state -> 8)
                            .m_222994_()));

    /**
     * The three reactor entries share the ReactorBlock class and differ only in the two-float pair
     * and the constant their lambda returns (4, 9, 14). Because they are separate registry
     * entries, moving a reactor between them in the world means replacing one block with another,
     * not changing a state property.
     */
    public static final RegistryObject<Block> REACTOR_CORE =
            BLOCKS.register("reactor_core", () -> new ReactorBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76279_)
                            .m_60913_(4.0F, 12.0F)
                            .m_60918_(SoundType.f_56743_)
                            .m_60953_(state -> 4)));

    public static final RegistryObject<Block> REACTOR_INITIALIZED =
            BLOCKS.register("reactor_initialized", () -> new ReactorBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76279_)
                            .m_60913_(-1.0F, 3600000.0F)
                            .m_60918_(SoundType.f_56743_)
                            .m_60953_(state -> 9)));

    public static final RegistryObject<Block> REACTOR_FINISHED =
            BLOCKS.register("reactor_finished", () -> new ReactorBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76279_)
                            .m_60913_(-1.0F, 3600000.0F)
                            .m_60918_(SoundType.f_56743_)
                            .m_60953_(state -> 14)));

    /**
     * A plain Block with no subclass, so all of its behaviour comes from this property chain.
     */
    public static final RegistryObject<Block> RUSTY_IRON_BLOCK =
            BLOCKS.register("rusty_iron_block", () -> new Block(
                    BlockBehaviour.Properties.m_60939_(Material.f_76279_)
                            .m_60999_()
                            .m_60913_(3.5F, 6.0F)
                            .m_60918_(SoundType.f_56743_)));

    /**
     * Differs from EXTERNAL_RADIO in its subclass, its two-float pair (2.0F, 6.0F against 0.8F,
     * 3.0F) and an extra m_60999_ call.
     */
    public static final RegistryObject<Block> WALL_RADIO =
            BLOCKS.register("wall_radio", () -> new WallRadioBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76279_)
                            .m_60955_()
                            .m_60999_()
                            .m_60913_(2.0F, 6.0F)
                            .m_60918_(SoundType.f_56743_)));

    public static final RegistryObject<Block> EXTERNAL_RADIO =
            BLOCKS.register("external_radio", () -> new ExternalRadioBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76279_)
                            .m_60955_()
                            .m_60913_(0.8F, 3.0F)
                            .m_60918_(SoundType.f_56743_)));

    public static final RegistryObject<Block> ROOMS_BROADCASTER =
            BLOCKS.register("rooms_broadcaster", () -> new RoomsBroadcasterBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76279_)
                            .m_60999_()
                            .m_60913_(3.0F, 9.0F)
                            .m_60918_(SoundType.f_56743_)
                            .m_60953_(state -> 3)));

    /**
     * Like RUSTY_IRON_BLOCK, a plain Block whose only behaviour is this property chain.
     */
    public static final RegistryObject<Block> DOLL_SPEAKER =
            BLOCKS.register("doll_speaker", () -> new Block(
                    BlockBehaviour.Properties.m_60939_(Material.f_76320_)
                            .m_60913_(1.5F, 6.0F)
                            .m_60918_(SoundType.f_56736_)
                            .m_222994_()));

    public static final RegistryObject<Block> UPSIDE_DOWN_TORCH =
            BLOCKS.register("upside_down_torch", () -> new UpsideDownTorchBlock(
                    BlockBehaviour.Properties.m_60939_(Material.f_76310_)
                            .m_60910_()
                            .m_60966_()
                            .m_60953_(state -> 14)
                            .m_60918_(SoundType.f_56736_)));

    // Features
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> WHEAT_FIELD_RAILWAY_FEATURE =
            FEATURES.register("wheat_field_railway", () -> new WheatFieldRailwayFeature(NoneFeatureConfiguration.f_67815_));

    /**
     * All four features pass the same NoneFeatureConfiguration field to their constructors and
     * receive no configuration values. Each feature therefore decides its whole layout in its own
     * code.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> ENDLESS_LIBRARY_FEATURE =
            FEATURES.register("endless_library", () -> new EndlessLibraryFeature(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> STRUCTURE_TERRAIN_FEATURE =
            FEATURES.register("structure_terrain", () -> new StructureTerrainFeature(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> ROOMS_FEATURE =
            FEATURES.register("rooms", () -> new RoomsFeature(NoneFeatureConfiguration.f_67815_));

    /**
     * Order inside the constructor matters only in that every register(modBus) call must happen
     * here, during mod construction, before the bus fires registration.
     */
    public No_one_here() {
        ModConfig.register();

        // The mod-specific bus, which carries lifecycle and registration events for this mod only.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Each register(modBus) call only subscribes a listener. No block, feature, item, entity,
        // sound, painting or loot modifier exists until the bus fires registration, so
        // RegistryObject.get() must not be used in this constructor.
        BLOCKS.register(modBus);
        FEATURES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModPaintings.PAINTINGS.register(modBus);
        ModLootModifiers.LOOT_MODIFIERS.register(modBus);
        // Unlike the deferred registers above, these three calls are not given modBus.
        ModDimensions.register();
        ModNetwork.register();
        PlasmoVoiceCompat.tryLoad();

        // A new ForgeEventHandler instance goes to the game-wide bus, not modBus, so its handlers
        // receive gameplay events rather than mod lifecycle events. Registering an instance hooks
        // its non-static @SubscribeEvent methods.
        MinecraftForge.EVENT_BUS.register(new ForgeEventHandler());

        LOGGER.info("no_one_here initialized");
    }
}
