package com.garsavo.no_one_here.config;

/**
 * Константы аномалий, не требующие настройки пользователем.
 * Для редактируемых значений используйте {@link ModConfig}.
 */
public final class AnomalyConfig {
    /** Far Lands начинаются за границей мира (±102400). */
    public static final int WORLD_BORDER_HALF_SIZE = 102400;

    /** Иммунитет к урону от падения, в секундах. */
    public static final int FALL_IMMUNITY_SECONDS = 20;

    /**
     * Holds only constants, so the private constructor blocks instantiation.
     */
    private AnomalyConfig() {
    }
}
