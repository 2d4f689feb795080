/*
 * Thin static wrappers over the mod's shared logger: debug messages go out at info level and only
 * while the common config's debugLogging value is true, while info, warn and error always forward.
 */
package com.garsavo.no_one_here.util;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.config.ModConfig;

public final class DebugLogger {
    private DebugLogger() {
    }

    public static void debug(String message, Object... args) {
        if (ModConfig.COMMON.debugLogging.get()) {
            No_one_here.LOGGER.info(message, args);
        }
    }

    public static void info(String message, Object... args) {
        No_one_here.LOGGER.info(message, args);
    }

    public static void warn(String message, Object... args) {
        No_one_here.LOGGER.warn(message, args);
    }

    public static void error(String message, Object... args) {
        No_one_here.LOGGER.error(message, args);
    }
}
