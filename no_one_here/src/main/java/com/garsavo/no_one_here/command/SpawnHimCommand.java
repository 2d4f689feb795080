/*
 * Registers the spawnhim command, whose forms spawn the Him entity or its home near the calling
 * player in the Overworld. The bare form spawns Him at once. The home form hands the work to the
 * shared HimService. The delay form stores a tick deadline in the player's persistent data, and
 * nothing spawns until checkScheduledSpawn is called for that player after the deadline.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.entity.HimEntity;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.service.HimService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class SpawnHimCommand {

    /**
     * Set only by register and shared by all calls; spawnHome refuses to run while it is still
     * null.
     */
    private static HimService himService;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, HimService service) {
        himService = service;
        // The requires check with level 2 guards every form. The delay argument is limited to
        // 0–60, and a delay of 0 takes the immediate path, just like the bare form.
        dispatcher.register(Commands.m_82127_("spawnhim")
            .requires(source -> source.m_6761_(2))
            .executes(ctx -> spawnHim(ctx.getSource(), 0))
            .then(Commands.m_82127_("home")
                .executes(ctx -> spawnHome(ctx.getSource())))
            .then(Commands.m_82129_("delay", IntegerArgumentType.integer(0, 60))
                .executes(ctx -> spawnHim(ctx.getSource(),
                    IntegerArgumentType.getInteger(ctx, "delay")))));
    }

    private static int spawnHim(CommandSourceStack source, int delaySeconds) {
        // Only a player source can anchor the spawn, so any other source gets a translated error
        // and result 0.
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237115_("message.no_one_here.command_player_only"));
            return 0;
        }

        if (player.f_19853_.m_46472_() != Level.f_46428_) {
            source.m_81352_(Component.m_237113_("Him can only appear in Overworld"));
            return 0;
        }

        ServerLevel level = (ServerLevel) player.f_19853_;

        if (delaySeconds > 0) {
            source.m_81354_(Component.m_237113_("[No One Here] Him will appear in " + delaySeconds + " seconds..."), false);
            // Seconds become ticks at 20 per second, so a delay of 5 gives 100 ticks. Nothing
            // spawns here: the deadline only waits for checkScheduledSpawn.
            level.m_7654_().execute(() -> scheduleHimSpawn(level, player, delaySeconds * 20));
        } else {
            spawnHimNow(level, player);
            source.m_81354_(Component.m_237113_("[No One Here] Him spawned nearby"), false);
        }

        return 1;
    }

    private static void scheduleHimSpawn(ServerLevel level, ServerPlayer player, int delayTicks) {
        // With game time 1000 and 100 ticks, the stored deadline is 1100. A second delayed call
        // overwrites the same key, so each player keeps only the latest deadline.
        long spawnTime = level.m_46467_() + delayTicks;
        player.getPersistentData().m_128356_("no_one_here_him_command_spawn", spawnTime);
    }

    /**
     * Проверяет отложенные спавны
     */
    public static void checkScheduledSpawn(ServerPlayer player) {
        // A zero value fails the positive check and counts as no pending spawn.
        long spawnTime = player.getPersistentData().m_128454_("no_one_here_him_command_spawn");
        if (spawnTime > 0 && player.f_19853_.m_46467_() >= spawnTime) {
            // The key is removed before the dimension check, so a deadline reached outside the
            // Overworld is dropped rather than retried.
            player.getPersistentData().m_128473_("no_one_here_him_command_spawn");
            if (player.f_19853_ instanceof ServerLevel level && level.m_46472_() == Level.f_46428_) {
                spawnHimNow(level, player);
                player.m_213846_(Component.m_237113_("[No One Here] Him appeared..."));
            }
        }
    }

    private static void spawnHimNow(ServerLevel level, ServerPlayer player) {
        BlockPos spawnPos = HimEntity.findStalkPosition(level, player);
        HimEntity him = ModEntities.HIM.get().m_20615_(level);
        // If entity creation yields null, nothing is spawned and no error is raised.
        if (him == null) return;

        // The entity is centred on the chosen block with both angles at 0, and it gets its target
        // player before being added to the level.
        him.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0, 0);
        him.init(player, spawnPos);
        level.m_7967_(him);
    }

    private static int spawnHome(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237115_("message.no_one_here.command_player_only"));
            return 0;
        }

        if (player.f_19853_.m_46472_() != Level.f_46428_) {
            source.m_81352_(Component.m_237113_("Home can only be spawned in Overworld"));
            return 0;
        }

        // Guards against calls made before register has supplied the service.
        if (himService == null) {
            source.m_81352_(Component.m_237113_("HimService not initialized"));
            return 0;
        }

        ServerLevel level = (ServerLevel) player.f_19853_;
        himService.forceSpawnHome(player, level);
        source.m_81354_(Component.m_237113_("[No One Here] Him's home spawned nearby"), false);
        return 1;
    }
}
