package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.entity.DoppelgangerEntity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Двойник спавнится по таймеру в бесконечных пещерах:
 * каждые 12000–24000 тиков, либо принудительно через forceSpawn.
 */
public class DoppelgangerService {

    /** Минимальный интервал между спавнами: 12000 тиков. */
    private static final int MIN_INTERVAL = 12_000;
    /** Максимальный интервал между спавнами: 24000 тиков. */
    private static final int MAX_INTERVAL = 24_000;
    /** Дистанция «почти вплотную». */
    private static final int CLOSE_DIST = 2;
    /** Если позади игрока не нашлось места, ищем fallback в радиусе 5..10 блоков. */
    private static final int FALLBACK_MIN = 5;
    private static final int FALLBACK_MAX = 10;

    /** -1 = ещё не инициализировано (первый спавн запланирует scheduleNext). */
    private long nextSpawnTick = -1;

    /** Тик, когда должен спавниться принудительно (не ждём интервала). -1 = нет. */
    private long forceSpawnTick = -1;

    private DoppelgangerEntity activeDoppelganger = null;

    /** Запланировать спавн через ~10 секунд (200 тиков). */
    public void forceSpawn(long currentGameTime) {
        // A later call overwrites an earlier pending one, so repeated calls keep pushing the spawn
        // back. tickPlayer checks this before the dimension and player-count guards, so it fires
        // anywhere.
        this.forceSpawnTick = currentGameTime + 200;
    }

    /**
     * Мгновенный спавн без проверки кулдауна, если активного двойника нет.
     */
    public void forceSpawn(ServerPlayer player) {
        // Acts only when nothing is tracked or the tracked one fails the check. Otherwise the call
        // does nothing.
        if (activeDoppelganger == null || !activeDoppelganger.m_6084_()) {
            activeDoppelganger = null;
            trySpawn(player);
        }
    }

    /** Вызывать каждый сервер-тик. */
    public void tickPlayer(ServerPlayer player) {
        long gameTime = player.f_19853_.m_46467_();

        // A stale reference is dropped first, so the checks below do not block a new spawn.
        if (activeDoppelganger != null && !activeDoppelganger.m_6084_()) {
            activeDoppelganger = null;
        }

        // Принудительный спавн (через ~10 сек от вызова forceSpawn)
        if (forceSpawnTick > 0 && gameTime >= forceSpawnTick) {
            // Cleared before the attempt, so a spawn that finds no position is not retried. The
            // early return skips the interval logic for this tick.
            forceSpawnTick = -1;
            if (activeDoppelganger == null) trySpawn(player);
            return;
        }

        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) {
            nextSpawnTick = -1;
            return;
        }

        // Спавн только когда на сервере один игрок
        if (player.f_8924_.m_7416_() != 1) return;

        // Инициализация первого интервала
        if (nextSpawnTick < 0) {
            scheduleNext(gameTime, player.m_217043_());
        }

        // The timer is not rescheduled while one is tracked. If nextSpawnTick passed meanwhile,
        // the spawn comes on the first tick after it is gone.
        if (activeDoppelganger != null) return;

        if (gameTime >= nextSpawnTick) {
            trySpawn(player);
            // Rescheduled even when trySpawn placed nothing, so a failed attempt waits a full new
            // interval.
            scheduleNext(gameTime, player.m_217043_());
        }
    }

    /** Запланировать следующий спавн: 12000–24000 тиков от текущего тика. */
    private void scheduleNext(long tick, RandomSource random) {
        // With an exclusive bound, 24000 - 12000 + 1 = 12001 offsets give 12000..24000 inclusive.
        this.nextSpawnTick = tick + MIN_INTERVAL + random.m_188503_(MAX_INTERVAL - MIN_INTERVAL + 1);
    }

    private void trySpawn(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.f_19853_;
        RandomSource random = player.m_217043_();

        // ── Позиция: 2 блока позади игрока ─────────────────────
        double yawRad = Math.toRadians(player.m_146908_());
        double behindX = Math.sin(yawRad);
        // Angle 0 gives (0, -1); times CLOSE_DIST that is an offset of (0, -2).
        double behindZ = -Math.cos(yawRad);

        int closeX = (int) Math.floor(player.m_20185_() + behindX * CLOSE_DIST);
        int closeZ = (int) Math.floor(player.m_20189_() + behindZ * CLOSE_DIST);
        BlockPos spawnPos = findExactPos(level, closeX, (int) player.m_20186_(), closeZ);

        if (spawnPos == null) {
            // fallback: 5..10 блоков в уже загруженном чанке
            for (int attempt = 0; attempt < 16; attempt++) {
                double angle = random.m_188500_() * 2.0 * Math.PI;
                // 5 + [0..5] gives a distance of 5..10 blocks.
                int dist = FALLBACK_MIN + random.m_188503_(FALLBACK_MAX - FALLBACK_MIN + 1);
                int tx = (int)(player.m_20185_() + Math.cos(angle) * dist);
                int tz = (int)(player.m_20189_() + Math.sin(angle) * dist);
                // The arithmetic shift floors, so x = -1 maps to chunk -1. Columns in chunks that
                // fail the check are skipped.
                if (level.m_7726_().m_5563_(tx >> 4, tz >> 4)) {
                    spawnPos = findExactPos(level, tx, (int) player.m_20186_(), tz);
                    if (spawnPos != null) break;
                }
            }
        }

        // If the close search and all 16 fallback tries fail, nothing spawns.
        if (spawnPos == null) return;

        DoppelgangerEntity entity =
                ModEntities.DOPPELGANGER.get().m_20615_(level);
        if (entity == null) return;

        // Флаг первой встречи хранится в данных игрока
        boolean firstTime = !player.getPersistentData().m_128471_("no_one_here_doppel_msg");

        // The +0.5 puts the entity at the centre of the block column.
        entity.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0.0f, 0.0f);
        entity.init(player, firstTime);
        level.m_47205_(entity);
        activeDoppelganger = entity;
    }

    // ── Поиск позиции ──────────────────────────────────────────────────
    // Ищем свободное место (2 блока воздуха над твёрдым блоком) в радиусе до 2 блоков
    // по X/Z, начиная с самой точки; по Y — вокруг playerY (±3).
    private BlockPos findExactPos(ServerLevel level, int x, int playerY, int z) {
        // Rings widen outward. r = 0 is the point itself, r = 1 adds 8 columns and r = 2 adds 16,
        // for 25 columns in all. Each column is scanned top-down from playerY + 3, so the highest
        // fit in the nearest ring wins.
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int r = 0; r <= CLOSE_DIST; r++) {
            // Проверяем только клетки на границе квадрата радиуса r
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Inner cells were already checked at a smaller r.
                    if (r > 0 && Math.abs(dx) < r && Math.abs(dz) < r) continue;
                    for (int y = playerY + 3; y >= playerY - 3; y--) {
                        // These bounds are fixed numbers, not taken from the level's height.
                        if (y < 1 || y > 250) continue;
                        mutable.m_122178_(x + dx, y, z + dz);
                        if (level.m_8055_(mutable).m_60795_()
                                && level.m_8055_(mutable.m_7494_()).m_60795_()
                                && !level.m_8055_(mutable.m_7495_()).m_60795_()) {
                            return mutable.m_7949_();
                        }
                    }
                }
            }
        }
        return null;
    }
}
