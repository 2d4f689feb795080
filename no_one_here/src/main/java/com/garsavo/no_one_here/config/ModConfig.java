/*
 * Builds one Forge COMMON config spec with two toggles under a "general" section, plus a debug
 * switch that is read from a JVM system property instead of the file. The spec and its value
 * holder are created together in the static initializer, so COMMON can be referenced before
 * register() hands COMMON_SPEC to Forge under the name no_one_here-common.toml.
 */
package com.garsavo.no_one_here.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Конфигурация мода для изменения игровых параметров.
 * COMMON — одинакова на сервере и клиенте; файл: config/no_one_here-common.toml
 */
public final class ModConfig {
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final Common COMMON;

    static {
        // configure runs the Common constructor against the builder and returns both the populated
        // holder and the finished spec, so the holder's values belong to the spec that gets
        // registered.
        Pair<Common, ForgeConfigSpec> commonPair = new ForgeConfigSpec.Builder()
            .configure(Common::new);
        COMMON_SPEC = commonPair.getRight();
        COMMON = commonPair.getLeft();
    }

    public static class Common {
        /** Debug logging cannot be enabled from Forge configs. Use -Dno_one_here.debug=true instead. */
        public final HiddenBoolean debugLogging = new HiddenBoolean("no_one_here.debug", false);

        /** Far Lands outside the 102400 world border. */
        public final ForgeConfigSpec.BooleanValue farLandsEnabled;

        /** Vanilla texture/model/blockstate/sound overrides. */
        public final ForgeConfigSpec.BooleanValue vanillaOverridesEnabled;

        Common(ForgeConfigSpec.Builder builder) {
            // push and pop bracket both define calls, which places farLandsEnabled and
            // vanillaOverridesEnabled in the general section; a define added after pop would land
            // outside it.
            builder.push("general");

            farLandsEnabled = builder
                .comment("Enable Far Lands generation beyond world border (±102400 blocks)")
                .comment("Включить генерацию далёких земель за границей мира (±102400 блоков)")
                .define("farLandsEnabled", true);

            vanillaOverridesEnabled = builder
                .comment("Enable vanilla asset overrides (blockstates, models, textures, sounds)")
                .comment("Включить переопределение стандартных ресурсов Minecraft")
                .define("vanillaOverridesEnabled", true);

            builder.pop();
        }
    }

    /**
     * Reads the named system property on every get() call, so nothing is cached and nothing is
     * written to the TOML file.
     */
    public static final class HiddenBoolean {
        private final String property;
        private final boolean fallback;

        private HiddenBoolean(String property, boolean fallback) {
            this.property = property;
            this.fallback = fallback;
        }

        public boolean get() {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so
            // -Dno_one_here.debug=yes reads false. With the property absent, the fallback string
            // is parsed instead.
            return Boolean.parseBoolean(System.getProperty(property, Boolean.toString(fallback)));
        }
    }

    public static void register() {
        // Forge's own ModConfig type is written out in full because this class has the same simple
        // name.
        ModLoadingContext.get().registerConfig(
            net.minecraftforge.fml.config.ModConfig.Type.COMMON,
            COMMON_SPEC,
            "no_one_here-common.toml"
        );
    }

    private ModConfig() {
    }
}
