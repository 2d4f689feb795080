/*
 * Toggles a per-player boolean under TAG in the player's persistent data and pushes the new value
 * to that player's client as a StructureFogTogglePacket. Each run flips the stored value, so two
 * runs restore the original state.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.network.StructureFogTogglePacket;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class BlindnessToggleCommand {
    /**
     * This is the public key for the stored boolean. True means the fog is disabled, as the choice
     * of message in register shows.
     */
    public static final String TAG = "no_one_here.structure_fog_disabled";

    private BlindnessToggleCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("blindnesstoggle")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    boolean disabled = !player.getPersistentData().m_128471_(TAG);
                    player.getPersistentData().m_128379_(TAG, disabled);
                    // The packet goes only to the executing player, and only after the new value
                    // is stored, so the client and the saved data agree.
                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StructureFogTogglePacket(disabled));
                    context.getSource().m_81354_(Component.m_237115_(disabled
                            ? "message.no_one_here.structure_fog.disabled"
                            : "message.no_one_here.structure_fog.enabled"), true);
                    return 1;
                }));
    }
}
