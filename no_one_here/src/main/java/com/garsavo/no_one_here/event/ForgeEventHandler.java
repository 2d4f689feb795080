/*
 * Routes Forge server events to a set of feature services that this handler creates once and keeps
 * as instance fields, so each service keeps its own state across every event this instance
 * receives. Most handlers first filter to server-side players or levels and then forward the
 * event. A few services are linked to each other: the lever event drives the shared lighting
 * service, the cave screamer is given the doppelganger service, and several debug commands are
 * handed the live service they control. In some handlers the order of calls matters: the
 * right-click chain stops early when a handler reports true, and block break and place events
 * check for cancellation before later services record anything. Wheat field entry, return and
 * pearl diversion go through static methods on GotoWheatFieldCommand.
 */
package com.garsavo.no_one_here.event;

import com.garsavo.no_one_here.command.AmbientSoundCommand;
import com.garsavo.no_one_here.command.BlindnessToggleCommand;
import com.garsavo.no_one_here.command.CaveScreamerCommand;
import com.garsavo.no_one_here.command.CreateCloneCommand;
import com.garsavo.no_one_here.command.DespawnCommand;
import com.garsavo.no_one_here.command.GotoCavesCommand;
import com.garsavo.no_one_here.command.GotoLibraryCommand;
import com.garsavo.no_one_here.command.GotoRoomsCommand;
import com.garsavo.no_one_here.command.GotoStructureCommand;
import com.garsavo.no_one_here.command.GotoWheatFieldCommand;
import com.garsavo.no_one_here.command.RoomsBridgeWatcherCommand;
import com.garsavo.no_one_here.command.SpawnHimCommand;
import com.garsavo.no_one_here.command.SpawnLickCommand;
import com.garsavo.no_one_here.config.ModConfig;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.network.StructureFogTogglePacket;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.service.CameraSlotService;
import com.garsavo.no_one_here.service.CaveAmbienceService;
import com.garsavo.no_one_here.service.CaveScreamerService;
import com.garsavo.no_one_here.service.DistortionService;
import com.garsavo.no_one_here.service.DoppelgangerService;
import com.garsavo.no_one_here.service.EndlessCavesBedrockService;
import com.garsavo.no_one_here.service.EndlessCavesExitHintService;
import com.garsavo.no_one_here.service.EndlessCavesPortalService;
import com.garsavo.no_one_here.service.EndlessCavesStructureAnomalyService;
import com.garsavo.no_one_here.service.EndlessLibraryService;
import com.garsavo.no_one_here.service.ExclusiveDimensionResetService;
import com.garsavo.no_one_here.service.HimService;
import com.garsavo.no_one_here.service.JukeboxStructureService;
import com.garsavo.no_one_here.service.LickService;
import com.garsavo.no_one_here.service.MineshaftRiftService;
import com.garsavo.no_one_here.service.MobControlService;
import com.garsavo.no_one_here.service.OreSpawnService;
import com.garsavo.no_one_here.service.OverworldDoorAnomalyService;
import com.garsavo.no_one_here.service.PetRescueService;
import com.garsavo.no_one_here.service.RadioVoiceSoundService;
import com.garsavo.no_one_here.service.ReactorService;
import com.garsavo.no_one_here.service.RecipeGuideBookService;
import com.garsavo.no_one_here.service.RiftSpawnService;
import com.garsavo.no_one_here.service.RoomsBridgeWatcherService;
import com.garsavo.no_one_here.service.RoomsBroadcasterSoundService;
import com.garsavo.no_one_here.service.RoomsCrawlerEventService;
import com.garsavo.no_one_here.service.RoomsDugaStationService;
import com.garsavo.no_one_here.service.RoomsExitEventService;
import com.garsavo.no_one_here.service.RoomsExitHintService;
import com.garsavo.no_one_here.service.RoomsLeverEventService;
import com.garsavo.no_one_here.service.RoomsLightingService;
import com.garsavo.no_one_here.service.RoomsPaintingService;
import com.garsavo.no_one_here.service.RoomsScreamerService;
import com.garsavo.no_one_here.service.RoomsTimeLoopService;
import com.garsavo.no_one_here.service.RoomsTraderFallService;
import com.garsavo.no_one_here.service.StructureDimensionService;
import com.garsavo.no_one_here.service.StructureLzeExplosionService;
import com.garsavo.no_one_here.service.StructureMineScreamerService;
import com.garsavo.no_one_here.service.WheatFieldService;
import com.garsavo.no_one_here.service.WheatHouseService;
import com.garsavo.no_one_here.service.WorldBorderService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The subscribers are instance methods, so this instance must be the one registered on the event
 * bus for the services below to see each other's state.
 */
public class ForgeEventHandler {

    // Chance that an overworld ender pearl sends the player to the wheat field
    private static final float WHEAT_FIELD_PEARL_CHANCE = 0.25f;

    // Systems
    private final MobControlService mobControlService = new MobControlService();
    private final WorldBorderService worldBorderService = new WorldBorderService();
    private final DistortionService distortionService = new DistortionService();
    private final RiftSpawnService riftSpawnService = new RiftSpawnService();
    private final MineshaftRiftService mineshaftRiftService = new MineshaftRiftService();
    private final EndlessCavesPortalService portalService = new EndlessCavesPortalService();
    private final EndlessCavesBedrockService bedrockService = new EndlessCavesBedrockService();
    private final PetRescueService petRescueService = new PetRescueService();
    private final CaveAmbienceService caveAmbienceService = new CaveAmbienceService();
    /**
     * The constructor later links this service to doppelgangerService, so both must stay the same
     * instances as the fields below.
     */
    private final CaveScreamerService caveScreamerService = new CaveScreamerService();
    private final JukeboxStructureService jukeboxStructureService = new JukeboxStructureService();
    /**
     * This one instance is shared by the player tick, the cave screamer and createCloneCommand.
     */
    private final DoppelgangerService doppelgangerService = new DoppelgangerService();
    /**
     * Its activity tracker is fed by the player tick, block break, block place and kill events in
     * this handler, and SpawnHimCommand is handed the same instance.
     */
    private final HimService himService = new HimService();

    // Commands (only wired when debugLogging is true)
    private final DespawnCommand despawnCommand = new DespawnCommand(mobControlService);
    private final CreateCloneCommand createCloneCommand = new CreateCloneCommand(doppelgangerService);

    // Lick entity
    private final LickService lickService = new LickService();

    // Ore deposits
    private final OreSpawnService oreSpawnService = new OreSpawnService();

    // Wheat field dimension and house
    private final WheatFieldService wheatFieldService = new WheatFieldService();
    private final WheatHouseService wheatHouseService = new WheatHouseService();

    // Endless library, structure dimension and reactor
    private final EndlessLibraryService endlessLibraryService = new EndlessLibraryService();
    private final StructureDimensionService structureDimensionService = new StructureDimensionService();
    private final StructureMineScreamerService structureMineScreamerService = new StructureMineScreamerService();
    private final StructureLzeExplosionService structureLzeExplosionService = new StructureLzeExplosionService();
    private final ReactorService reactorService = new ReactorService();
    private final RecipeGuideBookService recipeGuideBookService = new RecipeGuideBookService();

    // Rooms dimension (the lever event flips levers through the same lighting instance)
    private final RoomsScreamerService roomsScreamerService = new RoomsScreamerService();
    private final RoomsTimeLoopService roomsTimeLoopService = new RoomsTimeLoopService();
    private final RoomsCrawlerEventService roomsCrawlerEventService = new RoomsCrawlerEventService();
    private final RoomsExitEventService roomsExitEventService = new RoomsExitEventService();
    private final RoomsTraderFallService roomsTraderFallService = new RoomsTraderFallService();
    private final RoomsExitHintService roomsExitHintService = new RoomsExitHintService();
    private final RoomsPaintingService roomsPaintingService = new RoomsPaintingService();
    /**
     * The same lighting instance receives right clicks directly and lever changes through
     * roomsLeverEventService, so both paths act on one state.
     */
    private final RoomsLightingService roomsLightingService = new RoomsLightingService();
    private final RoomsLeverEventService roomsLeverEventService = new RoomsLeverEventService(roomsLightingService);
    private final RoomsDugaStationService roomsDugaStationService = new RoomsDugaStationService();
    private final RoomsBroadcasterSoundService roomsBroadcasterSoundService = new RoomsBroadcasterSoundService();
    /**
     * Only passed to RoomsBridgeWatcherCommand when commands are registered.
     */
    private final RoomsBridgeWatcherService roomsBridgeWatcherService = new RoomsBridgeWatcherService();
    private final OverworldDoorAnomalyService overworldDoorAnomalyService = new OverworldDoorAnomalyService();

    // Endless caves hints and anomalies
    private final EndlessCavesExitHintService endlessCavesExitHintService = new EndlessCavesExitHintService();
    private final EndlessCavesStructureAnomalyService endlessCavesStructureAnomalyService = new EndlessCavesStructureAnomalyService();

    /**
     * Field initializers run before this body, so both services already exist when the cave
     * screamer is linked to the doppelganger service.
     */
    public ForgeEventHandler() {
        caveScreamerService.setDoppelgangerService(doppelgangerService);
    }

    /**
     * Work runs only in the END phase and only for ServerPlayer instances, so each player is
     * handled once per tick and only on the server. The calls run in this fixed order every tick.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer player)) return;
        if (event.phase == TickEvent.Phase.END) {
            riftSpawnService.tickPlayer(player);
            mineshaftRiftService.tickPlayer(player);
            petRescueService.tickPlayer(player);
            caveAmbienceService.tickPlayer(player);
            caveScreamerService.tickPlayer(player);
            jukeboxStructureService.tickPlayer(player);
            doppelgangerService.tickPlayer(player);
            himService.tickPlayer(player);
            // The activity tracker gets a move update on every tick, after himService has ticked
            // for the same player.
            himService.getActivityTracker().onPlayerMove(player);
            // These static command hooks run on every tick even when the debug commands were never
            // registered.
            com.garsavo.no_one_here.command.SpawnHimCommand.checkScheduledSpawn(player);
            com.garsavo.no_one_here.command.GotoWheatFieldCommand.tickPlayer(player);
            wheatFieldService.tickPlayer(player);
            wheatHouseService.tickPlayer(player);
            endlessLibraryService.tickPlayer(player);
            structureDimensionService.tickPlayer(player);
            structureMineScreamerService.tickPlayer(player);
            structureLzeExplosionService.tickPlayer(player);
            reactorService.tickPlayer(player);
            roomsScreamerService.tickPlayer(player);
            roomsTimeLoopService.tickPlayer(player);
            roomsCrawlerEventService.tickPlayer(player);
            roomsExitEventService.tickPlayer(player);
            roomsTraderFallService.tickPlayer(player);
            roomsExitHintService.tickPlayer(player);
            roomsPaintingService.tickPlayer(player);
            roomsLeverEventService.tickPlayer(player);
            roomsDugaStationService.tickPlayer(player);
            roomsBroadcasterSoundService.tickPlayer(player);
            // Called statically, so its state is not owned by this handler instance.
            RadioVoiceSoundService.tickPlayer(player);
            endlessCavesExitHintService.tickPlayer(player);
            endlessCavesStructureAnomalyService.tickPlayer(player);
        }
    }

    /**
     * Every spawn check inside the wheat field level is denied before mobControlService sees it.
     * The level key is compared by reference with ModDimensions.WHEAT_FIELD_LEVEL.
     */
    @SubscribeEvent
    public void onCheckSpawn(LivingSpawnEvent.CheckSpawn event) {
        if (event.getLevel() instanceof ServerLevel serverLevel &&
            serverLevel.m_46472_() == ModDimensions.WHEAT_FIELD_LEVEL) {
            event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
            return;
        }
        mobControlService.onCheckSpawn(event);
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Every joining entity goes to mob control, on any side. Only item entities are also
        // passed to the library service.
        mobControlService.onEntityJoinLevel(event);
        if (event.getEntity() instanceof ItemEntity item) endlessLibraryService.onEntityJoinLevel(item);
    }

    // ── Mod entities may not ride boats; Crossign punishes the nearest player ──

    @SubscribeEvent
    public void onEntityMount(net.minecraftforge.event.entity.EntityMountEvent event) {
        // Dismount events pass through untouched. Only mounts onto a Boat by an entity in a
        // ServerLevel are handled.
        if (!event.isMounting()) return;
        if (!(event.getEntityBeingMounted() instanceof Boat boat)) return;
        if (!(event.getEntityMounting().f_19853_ instanceof ServerLevel serverLevel)) return;
        // The registry lookup is done last, after the cheaper type checks have passed.
        if (!isNoOneHereEntity(event.getEntityMounting())) return;

        // Cancel the mount and despawn the boat
        event.setCanceled(true);
        // The event is canceled before the mounter and boat are acted on, so the mount itself does
        // not go through.
        Entity mounter = event.getEntityMounting();
        mounter.m_8127_();
        boat.m_20153_();
        boat.m_146870_();

        // Among the players whose m_5833_ is false, the one with the smallest m_20280_ to the
        // crossign is chosen. For example, values 9 and 25 pick the player at 9. If no player
        // remains, no punishment starts.
        if (mounter instanceof com.garsavo.no_one_here.entity.CrossignEntity crossign) {
            ServerPlayer target = serverLevel.m_6907_().stream()
                    .filter(p -> !p.m_5833_())
                    .min(java.util.Comparator.comparingDouble(p -> p.m_20280_(crossign)))
                    .orElse(null);
            if (target != null) crossign.startBoatPunishment(target);
        }
    }

    /**
     * The type's registry id must exist and its m_135827_ must equal "no_one_here". An
     * unregistered type with a null id, or an id with any other value there, returns false.
     */
    private boolean isNoOneHereEntity(Entity entity) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && "no_one_here".equals(id.m_135827_());
    }

    // ── Wheat field: 25% ender pearl interception, 75% normal pearl teleport ─

    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        // Only ender pearls thrown by a ServerPlayer are considered. Any other projectile or owner
        // is ignored.
        if (!(event.getProjectile() instanceof ThrownEnderpearl pearl)) return;

        if (!(pearl.m_37282_() instanceof ServerPlayer player)) return;

        // Only care about overworld
        if (player.f_19853_.m_46472_() != Level.f_46428_) return;

        // Players who already returned from the wheat field are not sent again
        if (GotoWheatFieldCommand.hasReturnedFromWheatField(player)) return;

        // 75% chance: let the pearl work normally
        if (player.m_217043_().m_188501_() >= WHEAT_FIELD_PEARL_CHANCE) return;

        // 25%: cancel the pearl and send the player to the wheat field
        if (event.isCancelable()) {
            // Canceling is done only when the event allows it. Either way, the pearl entity is
            // removed on the next line.
            event.setCanceled(true);
        }
        // The pearl is removed even when the event could not be canceled, so the diverted throw
        // never teleports the player to the impact point.
        pearl.m_146870_();

        // The teleport starts only after the pearl is gone, and nothing else runs in this handler
        // afterwards.
        GotoWheatFieldCommand.beginWheatFieldTeleport(player, true);
    }

    /**
     * Leaving the wheat field marks the player as returned and ends the handler. After that mark,
     * onProjectileImpact never diverts that player's pearls again. Arriving in the wheat field
     * completes the transition through finishWheatFieldTransition.
     */
    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Noted before the wheat field checks, which may return early.
        if (event.getEntity() instanceof ServerPlayer leaving) ExclusiveDimensionResetService.notePlayerLeft(leaving, event.getFrom());
        // Left the wheat field dimension
        if (event.getFrom() == ModDimensions.WHEAT_FIELD_LEVEL &&
                event.getEntity() instanceof ServerPlayer fromPlayer) {
            // The early return is harmless here, because a move out of the wheat field cannot also
            // be a move into it.
            com.garsavo.no_one_here.command.GotoWheatFieldCommand.markReturnedFromWheatField(fromPlayer);
            return;
        }

        if (event.getTo() != ModDimensions.WHEAT_FIELD_LEVEL) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        com.garsavo.no_one_here.command.GotoWheatFieldCommand.finishWheatFieldTransition(player);
    }

    // ── Crossign: anti-escape lock on login ───────────────────────────────────

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Guide book, camera slot sync and fog packet come before the lock check, so unlocked
        // players receive them too.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Every player gets this, locked or not: guide book, camera slot and structure fog flag.
        recipeGuideBookService.onPlayerLoggedIn(player);
        CameraSlotService.sync(player);
        // The fog packet carries the boolean stored under BlindnessToggleCommand.TAG, so the
        // client's fog setting follows the saved player data on each login.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StructureFogTogglePacket(
                player.getPersistentData().m_128471_(BlindnessToggleCommand.TAG)));
        // The lock is read from the player's persistent data under this literal key.
        // onPlayerLoggedOut reads the same key, so both literals must stay equal.
        if (!player.getPersistentData().m_128471_("no_one_here_crossign_locked")) return;
        // Dismount and stop any movement while locked
        player.m_8127_();
        player.m_20334_(0, 0, 0);
        // Re-send the lock packet to the client
        com.garsavo.no_one_here.network.ModNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                new com.garsavo.no_one_here.network.CrossignLockPacket(0));
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Service cleanup runs for every server player before the lock check, so locked players
        // are cleaned up too.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Per-player service state is dropped for every player, locked or not.
        endlessLibraryService.onPlayerLoggedOut(player);
        structureMineScreamerService.onPlayerLoggedOut(player);
        structureLzeExplosionService.onPlayerLoggedOut(player);
        roomsScreamerService.onPlayerLoggedOut(player);
        roomsTimeLoopService.onPlayerLoggedOut(player);
        roomsCrawlerEventService.onPlayerLoggedOut(player);
        roomsExitEventService.onPlayerLoggedOut(player);
        roomsBroadcasterSoundService.onPlayerLoggedOut(player);
        RadioVoiceSoundService.clear(player);
        wheatFieldService.onPlayerLoggedOut(player);
        // The current level is reported as the one left, so a logout counts the same as a
        // dimension change for ExclusiveDimensionResetService.
        ExclusiveDimensionResetService.notePlayerLeft(player, player.f_19853_.m_46472_());
        // Unlocked players log out untouched by the lock.
        if (!player.getPersistentData().m_128471_("no_one_here_crossign_locked")) return;
        // Dismount and stop movement server-side while locked
        player.m_8127_();
        player.m_20334_(0, 0, 0);
    }

    @SubscribeEvent
    public void onLevelLoad(LevelEvent.Load event) {
        // Client levels are ignored. Border and wheat house setup run for every server level that
        // loads.
        if (event.getLevel() instanceof ServerLevel level) {
            worldBorderService.applyBorder(level);
            // The rift reset is tied to the overworld load, so other dimensions loading later do
            // not clear rift state mid-run.
            wheatHouseService.onLevelLoad(level);
            // Rift state lasts one server run; the overworld loads once per start.
            if (level.m_46472_() == Level.f_46428_) mineshaftRiftService.clear();
        }
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Each chunk load on a server level is forwarded to all five services, in this order, with
        // the same level and chunk.
        if (event.getLevel() instanceof ServerLevel level) {
            distortionService.onChunkLoad(level, event.getChunk());
            bedrockService.onChunkLoad(level, event.getChunk());
            oreSpawnService.onChunkLoad(level, event.getChunk());
            wheatFieldService.onChunkLoad(level, event.getChunk());
            wheatHouseService.onChunkLoad(level, event.getChunk());
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // These two run on every block right click, before any handler that can stop the chain.
        wheatHouseService.onRightClickBlock(event);
        portalService.onRightClickBlock(event);
        // The rest stop after a handler that cancels every in-between click or moves the player
        // to another level, so no later one sees the new level.
        if (roomsExitEventService.onRightClickBlock(event)) return;
        roomsLightingService.onRightClickBlock(event);
        reactorService.onRightClickBlock(event);
        // A true result from the door anomaly skips the library, which runs last and only for
        // server players. A true result from the library cancels the event.
        if (overworldDoorAnomalyService.onRightClickBlock(event)) return;
        if (event.getEntity() instanceof ServerPlayer player && endlessLibraryService.onRightClickBlock(player, event.getPos())) event.setCanceled(true);
    }

    /**
     * A listener for the base PlayerInteractEvent also receives its subclasses. The instanceof
     * test keeps block right clicks, handled in onRightClickBlock, from being handled twice.
     */
    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Every other interaction is cancelled in the in-between; block right clicks are above.
        if (!(event instanceof PlayerInteractEvent.RightClickBlock)) roomsExitEventService.cancelInBetweenInteraction(event);
    }

    /**
     * Only commands whose source entity is a ServerPlayer can be refused. Console and other
     * non-player sources always run.
     */
    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        // Commands are refused in the in-between.
        if (event.getParseResults().getContext().getSource().m_81373_() instanceof ServerPlayer player
                && roomsExitEventService.blocksCommand(player)) event.setCanceled(true);
    }

    /**
     * Every entity teleport event is forwarded unfiltered to the rooms exit service.
     */
    @SubscribeEvent
    public void onEntityTeleport(EntityTeleportEvent event) {
        roomsExitEventService.onTeleport(event);
    }

    /**
     * Sends the chat sender and the raw message text to the time loop service.
     */
    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        roomsTimeLoopService.onChat(event.getPlayer(), event.getRawText());
    }

    /**
     * Explosion detonations reach only the structure explosion service.
     */
    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        structureLzeExplosionService.onExplosionDetonate(event);
    }

    /**
     * If tryEnterFromBed takes the player, the sleep result is set to OTHER_PROBLEM, so the normal
     * bed sleep does not go ahead.
     */
    @SubscribeEvent
    public void onPlayerSleepInBed(PlayerSleepInBedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (wheatFieldService.tryEnterFromBed(player)) {
                event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
            }
        }
    }

    /**
     * Container opens are forwarded unfiltered to the wheat house service.
     */
    @SubscribeEvent
    public void onContainerOpen(PlayerContainerEvent.Open event) {
        wheatHouseService.onContainerOpen(event);
    }

    /**
     * Runs once per level per tick, in the END phase, for each server level. Each service
     * therefore receives every loaded dimension and is called in this fixed order.
     */
    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level instanceof ServerLevel level) {
            distortionService.onLevelTick(level);
            bedrockService.onLevelTick(level);
            mobControlService.onLevelTick(level);
            lickService.tickLevel(level);
            oreSpawnService.onLevelTick(level);
            wheatFieldService.onLevelTick(level);
            wheatHouseService.onLevelTick(level);
            worldBorderService.onLevelTick(level);
            reactorService.onLevelTick(level);
            structureLzeExplosionService.tickLevel(level);
        }
    }

    // ── Activity tracking for HIM ──────────────────────────────────────────────
    @SubscribeEvent
    public void onBlockBreak(net.minecraftforge.event.level.BlockEvent.BreakEvent event) {
        // Activity is recorded and the wheat house is told before any protection runs, so even a
        // break canceled below still counts for HIM.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        himService.getActivityTracker().onBlockMined(player, event.getState().m_60734_());
        wheatHouseService.onBlockBreak(event);
        // In-between breaks and the block under a time-loop stand-in are protected.
        roomsExitEventService.onBlockBreak(event);
        // Time loop protection cancels the break on top of whatever the exit service decided.
        if (roomsTimeLoopService.shouldProtectBlockBreak(player, event.getPos())) event.setCanceled(true);
        // This check covers cancellation by the exit service, by the time loop, or by any earlier
        // listener. The library service only sees breaks that will go through.
        if (event.isCanceled()) return;
        endlessLibraryService.onBlockBreak(player, event.getPos(), event.getState());
    }

    @SubscribeEvent
    public void onBlockPlace(net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent event) {
        // As with breaking, the placed block is recorded for HIM before the exit service may
        // cancel the placement.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        himService.getActivityTracker().onBlockPlaced(player, event.getPlacedBlock().m_60734_());
        // In-between placements are cancelled; only kept placements are recorded.
        roomsExitEventService.onBlockPlace(event);
        // The library, screamer and time loop services are only told about placements that were
        // not canceled.
        if (event.isCanceled()) return;
        endlessLibraryService.onBlockPlace(player, event.getPos(), event.getPlacedBlock());
        roomsScreamerService.onBlockPlace(player, event.getPos());
        roomsTimeLoopService.onBlockPlace(player, event.getPos(), event.getPlacedBlock());
    }

    @SubscribeEvent
    public void onLivingDeath(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        // Only deaths whose source yields a ServerPlayer count. Animal is tested before Monster,
        // and entities of neither type are ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (event.getEntity() instanceof net.minecraft.world.entity.animal.Animal) {
            himService.getActivityTracker().onAnimalKilled(player);
        } else if (event.getEntity() instanceof net.minecraft.world.entity.monster.Monster) {
            himService.getActivityTracker().onMobKilled(player);
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The flag is read when commands are registered. Changing it later has no effect until
        // this event fires again.
        if (!ModConfig.COMMON.debugLogging.get()) return;

        GotoCavesCommand.register(event.getDispatcher());
        despawnCommand.register(event.getDispatcher());
        createCloneCommand.register(event.getDispatcher());
        SpawnHimCommand.register(event.getDispatcher(), himService);
        CaveScreamerCommand.register(event.getDispatcher(), caveScreamerService);
        SpawnLickCommand.register(event.getDispatcher(), lickService);
        GotoWheatFieldCommand.register(event.getDispatcher());
        AmbientSoundCommand.register(event.getDispatcher(), caveAmbienceService);
        BlindnessToggleCommand.register(event.getDispatcher());
        GotoLibraryCommand.register(event.getDispatcher());
        GotoRoomsCommand.register(event.getDispatcher());
        GotoStructureCommand.register(event.getDispatcher());
        RoomsBridgeWatcherCommand.register(event.getDispatcher(), roomsBridgeWatcherService);
    }
}
