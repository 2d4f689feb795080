/*
 * Sets the world border for two dimensions. For ModDimensions.STRUCTURE_LEVEL, applyBorder centres
 * the border at 0,0, sets it to HARD_BORDER_SIZE and zeroes two further settings. onLevelTick then
 * restores any of these that drift. For Level.f_46428_, only the centre and size are set, once,
 * when applyBorder is called.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;

public class WorldBorderService {
	private static final double HARD_BORDER_SIZE = 5.9999968E07;

	public void applyBorder(ServerLevel level) {
		if (level.m_46472_() == ModDimensions.STRUCTURE_LEVEL) {
			WorldBorder worldBorder = level.m_6857_();
			worldBorder.m_61949_(0.0D, 0.0D);
			worldBorder.m_61917_(HARD_BORDER_SIZE);
			worldBorder.m_61952_(0);
			worldBorder.m_61944_(0);
			No_one_here.LOGGER.info("Structure world border hidden; soft boundary is handled by player teleport");
			return;
		}
		if (level.m_46472_() != Level.f_46428_) {
			return;
		}
		WorldBorder worldBorder = level.m_6857_();
		worldBorder.m_61949_(0.0D, 0.0D);
		worldBorder.m_61917_(HARD_BORDER_SIZE);
		// The logged numbers are literals, so changing HARD_BORDER_SIZE does not change this
		// message.
		No_one_here.LOGGER.info("World border set to soft mode (hard size {}), anomaly limit remains at X/Z = +/-{}",
				Integer.valueOf(59999968),
				Integer.valueOf(102400)
		);
	}

	public void onLevelTick(ServerLevel level) {
		if (level.m_46472_() != ModDimensions.STRUCTURE_LEVEL) {
			return;
		}
		WorldBorder worldBorder = level.m_6857_();
		if (worldBorder.m_6347_() != 0.0D || worldBorder.m_6345_() != 0.0D) {
			worldBorder.m_61949_(0.0D, 0.0D);
		}
		// The 0.01 tolerance lets sizes that are close but not equal count as correct.
		if (Math.abs(worldBorder.m_61959_() - HARD_BORDER_SIZE) > 0.01D) {
			worldBorder.m_61917_(HARD_BORDER_SIZE);
		}
		if (worldBorder.m_61968_() != 0) {
			worldBorder.m_61952_(0);
		}
		if (worldBorder.m_61967_() != 0) {
			worldBorder.m_61944_(0);
		}
	}
}
