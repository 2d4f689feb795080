/*
 * Implements an operator command that reports or forces the mob extinction phase held in the
 * overworld's WorldAnomalyState. Short lowercase names map to MobExtinctionPhase values, and one
 * name list feeds tab completion, the status reply and the error reply. Status is read straight
 * from the state. Changes go through MobControlService.forcePhase with the overworld level and the
 * chosen phase.
 */
package com.garsavo.no_one_here.command;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.service.MobControlService;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.state.WorldAnomalyState.MobExtinctionPhase;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * /despawn [phase] — 控制生物灭绝进度
 *
 * <p>无参数时显示当前阶段；指定阶段名称时强制推进到该阶段。执行权限要求 OP 等级 2。
 *
 * <p>阶段名 → {@link MobExtinctionPhase} 映射：
 * hostile、cows、sheep、pigs、chickens、all。
 */
public final class DespawnCommand {
    /**
     * A LinkedHashMap keeps insertion order, so names are listed from hostile to all. Java runs
     * static initialisers in textual order, so the static block fills this map before PHASE_NAMES
     * copies its keys; declaring PHASE_NAMES above the block would copy an empty key set.
     */
    private static final Map<String, MobExtinctionPhase> PHASE_MAP = new LinkedHashMap<>();

    static {
        PHASE_MAP.put("hostile", MobExtinctionPhase.WAVE_HOSTILE);
        PHASE_MAP.put("cows", MobExtinctionPhase.WAVE_COWS);
        PHASE_MAP.put("sheep", MobExtinctionPhase.WAVE_SHEEP);
        PHASE_MAP.put("pigs", MobExtinctionPhase.WAVE_PIGS);
        PHASE_MAP.put("chickens", MobExtinctionPhase.WAVE_CHICKENS);
        PHASE_MAP.put("all", MobExtinctionPhase.WAVE_ALL);
    }

    /** 缓存阶段名列表，tab 补全与提示信息共用。 */
    private static final List<String> PHASE_NAMES = List.copyOf(PHASE_MAP.keySet());

    /** 阶段名自动补全数据源，从 {@link #PHASE_NAMES} 产生候选列表。 */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_PHASES = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(PHASE_NAMES, builder);

    /**
     * Supplied through the constructor and used only by forcePhase; showStatus reads the state
     * directly.
     */
    private final MobControlService mobControlService;

    public DespawnCommand(MobControlService mobControlService) {
        this.mobControlService = mobControlService;
    }

    /** 注册 /despawn 指令树及其子节点。 */
    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("despawn")
                .requires(source -> source.m_6761_(2))
                    .executes(context -> showStatus(context.getSource()))
                .then(Commands.m_82129_("phase", StringArgumentType.word())
                        .suggests(SUGGEST_PHASES)
                        .executes(context -> {
                            // Lowercasing with Locale.ROOT matches the lowercase keys regardless
                            // of the server's default locale, so COWS and Cows both resolve to
                            // WAVE_COWS.
                            String phaseName = StringArgumentType.getString(context, "phase").toLowerCase(Locale.ROOT);
                            return forcePhase(context.getSource(), phaseName);
                        }))
        );
    }

    /**
     * 查询当前灭绝阶段——从 {@link WorldAnomalyState} 读取并显示给执行者。
     *
     * @return 1 成功 / 0 找不到主世界
     */
    private int showStatus(CommandSourceStack source) {
        // The phase is always read from the overworld's state, whichever dimension the command
        // runs in, and a missing overworld yields 0.
        ServerLevel overworld = source.m_81377_().m_129880_(Level.f_46428_);
        if (overworld == null) {
            source.m_81352_(Component.m_237115_("message.no_one_here.overworld_not_found"));
            return 0;
        }
        WorldAnomalyState state = WorldAnomalyState.get(overworld);
        // This shows the enum constant name, for example WAVE_COWS, rather than the short command
        // name, followed by every accepted short name.
        source.m_81354_(Component.m_237110_("message.no_one_here.current_phase",
                state.getPhase().name(), String.join(", ", PHASE_NAMES)), false);
        return 1;
    }

    /**
     * 强制推进到指定阶段——委托给 {@link MobControlService#forcePhase}。
     *
     * <p>若指定阶段名无效，返回 0 并提示合法阶段列表。
     * 全灭完成后拒绝推进。
     *
     * @param source  命令源
     * @param phaseName 目标阶段名（小写）
     * @return 1 成功 / 0 失败
     */
    private int forcePhase(CommandSourceStack source, String phaseName) {
        // The name is validated before any world lookup, so a misspelled name fails even when the
        // overworld is unavailable.
        MobExtinctionPhase targetPhase = PHASE_MAP.get(phaseName);
        if (targetPhase == null) {
            source.m_81352_(Component.m_237110_("message.no_one_here.unknown_phase",
                    phaseName, String.join(", ", PHASE_NAMES)));
            return 0;
        }

        ServerLevel overworld = source.m_81377_().m_129880_(Level.f_46428_);
        if (overworld == null) {
            source.m_81352_(Component.m_237115_("message.no_one_here.overworld_not_found"));
            return 0;
        }
        WorldAnomalyState state = WorldAnomalyState.get(overworld);
        // After full completion the request gets the completion message and a result of 1, but the
        // service is not called.
        if (state.isFullyCompleted()) {
            source.m_81354_(Component.m_237115_("message.no_one_here.extinction_complete"), false);
            return 1;
        }

        mobControlService.forcePhase(overworld, targetPhase);
        // Only an applied change is sent with the broadcast flag set and logged with the source's
        // name, unlike the status and completion replies.
        source.m_81354_(Component.m_237110_("message.no_one_here.phase_forced", phaseName), true);

        No_one_here.LOGGER.info("/despawn {} executed by {}", phaseName, source.m_81368_());
        return 1;
    }
}
