// Stand-in for Forge 43's net.minecraftforge.fml.config.ModConfig: a registered config (type, spec, file name).
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
    public enum Type { COMMON, CLIENT, SERVER }
}
