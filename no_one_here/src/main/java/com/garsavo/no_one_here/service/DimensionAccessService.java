package com.garsavo.no_one_here.service;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Gate passed before every teleport into or out of a mod dimension. An exclusive dimension holds
 * one player at a time; a refused player stays where they are and callers send no message.
 */
public final class DimensionAccessService {
    private DimensionAccessService() {
    }

    /**
     * Called again every tick while an entry is queued. The reset runs at most once, because
     * ExclusiveDimensionResetService drops its pending entry before resetting.
     */
    public static boolean canEnter(ServerPlayer player, ServerLevel target) {
        if (!ExclusiveDimensionResetService.isExclusiveDimension(target.m_46472_())
                || player.f_19853_ == target) {
            return true;
        }
        for (ServerPlayer other : target.m_6907_()) {
            if (other != player) {
                return false;
            }
        }
        ExclusiveDimensionResetService.resetBeforeDifferentPlayerEnter(player, target);
        return true;
    }
}
