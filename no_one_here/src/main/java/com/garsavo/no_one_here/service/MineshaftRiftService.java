package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.util.DebugLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Сервис спавна "трещин" (провалов) в шахтах.
 *
 * Через некоторое время после входа в шахту начинают спавниться невидимые провалы.
 * При падении в такой провал игрок телепортируется в Endless Caves.
 */
public class MineshaftRiftService {

    // Время в шахте до начала спавна провалов (10 секунд = 200 тиков)
    private static final int MINESHAFT_RIFT_DELAY_TICKS = 200;

    // Интервал между спавном новых провалов (2 секунды)
    private static final int RIFT_SPAWN_INTERVAL = 40;

    // Радиус спавна провалов от игрока
    private static final int RIFT_SPAWN_RADIUS = 8;

    // Максимум невидимых провалов одновременно
    private static final int MAX_RIFTS = 15;

    // Трекинг игроков в шахтах
    private final Map<UUID, PlayerMineshaftData> playerData = new HashMap<>();

    // Невидимые блоки-порталы (позиции в мире)
    private final Map<UUID, Set<BlockPos>> invisibleRifts = new HashMap<>();

    /**
     * Runs once per player per tick. All rift state lives only in these two maps, so it is lost on
     * restart and dropped whenever the player leaves this dimension or rifts are disabled.
     */
    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != Level.f_46428_) {
            clearPlayerData(player);
            return;
        }

        ServerLevel level = (ServerLevel) player.f_19853_;
        WorldAnomalyState state = WorldAnomalyState.get(level);

        if (state.areRiftsDisabled()) {
            clearPlayerData(player);
            return;
        }

        UUID playerId = player.m_20148_();
        // Both entries are created lazily and removed together by clearPlayerData, so they always
        // exist or vanish as a pair.
        PlayerMineshaftData data = playerData.computeIfAbsent(playerId, k -> new PlayerMineshaftData());
        Set<BlockPos> rifts = invisibleRifts.computeIfAbsent(playerId, k -> new HashSet<>());

        // Проверяем, в шахте ли игрок
        boolean inMineshaft = isInMineshaft(level, player.m_20183_());
        if (inMineshaft) {
            data.ticksInMineshaft++;

            // Спавним провалы после задержки
            if (data.ticksInMineshaft >= MINESHAFT_RIFT_DELAY_TICKS) {
                // Batches fire on ticks 200, 240, 280 and so on. MAX_RIFTS counts stored
                // positions, two per rift, and is checked only before a batch, so a set at 14 can
                // reach 20 after one batch of three.
                if (data.ticksInMineshaft % RIFT_SPAWN_INTERVAL == 0 && rifts.size() < MAX_RIFTS) {
                    spawnInvisibleRifts(level, player, rifts);
                }
            }
        } else {
            // Leaving restarts the full 200-tick delay, but rifts already placed stay in the set
            // and can still be triggered.
            data.ticksInMineshaft = 0;
        }

        // Проверяем, попал ли игрок в провал
        checkPlayerInRift(player, rifts, data);
    }

    /**
     * Быстрая проверка нахождения в шахте
     */
    private boolean isInMineshaft(ServerLevel level, BlockPos pos) {
        // Проверяем через структуры
        StructureStart start = level.m_215010_().m_220488_(
                pos,
                BuiltinStructures.f_209846_
        );
        // The second structure lookup runs only when the first one is not valid.
        if (start.m_73603_()) {
            return true;
        }

        start = level.m_215010_().m_220488_(
                pos,
                BuiltinStructures.f_209847_
        );
        return start.m_73603_();
    }

    /**
     * Спавнит невидимые провалы рядом с игроком
     */
    private void spawnInvisibleRifts(ServerLevel level, ServerPlayer player, Set<BlockPos> rifts) {
        BlockPos playerPos = player.m_20183_();
        Random random = new Random();

        // Спавним до 3 провалов за раз
        int spawned = 0;

        // At most 10 attempts and at most 3 rifts per call. A call can place nothing if every
        // sampled spot fails the checks.
        for (int i = 0; i < 10 && spawned < 3; i++) {
            // Случайная позиция в радиусе от игрока
            int dx = random.nextInt(RIFT_SPAWN_RADIUS * 2 + 1) - RIFT_SPAWN_RADIUS;
            // The horizontal offsets fall in -8..8 (nextInt(17) - 8). The vertical offset falls in
            // -2..2.
            int dy = random.nextInt(5) - 2;
            int dz = random.nextInt(RIFT_SPAWN_RADIUS * 2 + 1) - RIFT_SPAWN_RADIUS;

            BlockPos riftPos = playerPos.m_7918_(dx, dy, dz);

            // Проверяем, что позиция подходящая (два блока воздуха, опора снизу)
            if (level.m_8055_(riftPos).m_60795_() &&
                    level.m_8055_(riftPos.m_7494_()).m_60795_() &&
                    !level.m_8055_(riftPos.m_7495_()).m_60795_() &&
                    !rifts.contains(riftPos)) {

                // Помещаем невидимую трещину
                rifts.add(riftPos);
                // Only riftPos is checked for duplicates. This second position is added even if it
                // is already in the set, which leaves the set unchanged.
                rifts.add(riftPos.m_7494_()); // Двухблочный провал
                spawned++;

                DebugLogger.debug("Spawned invisible mineshaft rift at [{} {} {}]",
                        riftPos.m_123341_(), riftPos.m_123342_(), riftPos.m_123343_());
            }
        }
    }

    /**
     * Проверяет, попал ли игрок в трещину
     */
    private void checkPlayerInRift(ServerPlayer player, Set<BlockPos> rifts, PlayerMineshaftData data) {
        BlockPos playerPos = player.m_20183_();

        // Проверяем позицию игрока и соседние блоки
        boolean inRift = isPlayerNearRift(playerPos, rifts);

        // Once isFalling is set it latches, so the fall continues every tick whether or not the
        // player is still near a rift. The else branch therefore only runs for players who are not
        // falling.
        if (inRift || data.isFalling) {
            data.ticksInRift++;

            // Начинаем падение
            if (!data.isFalling) {
                data.isFalling = true;
                data.fallStartY = player.m_20186_();
                DebugLogger.debug("Player {} started falling through rift!", player.m_36316_().getName());
            }

            // Опускаем игрока вниз каждый тик
            if (data.isFalling) {
                double fallSpeed = 0.2;
                // At 0.2 per tick, the 2.0 threshold below is reached after about 10 ticks.
                double newY = player.m_20186_() - fallSpeed;
                player.m_6021_(player.m_20185_(), newY, player.m_20189_());
                player.f_19789_ = 0;

                // Проверяем, не упал ли достаточно далеко
                double fallDistance = data.fallStartY - player.m_20186_();
                if (fallDistance >= 2.0) {
                    teleportToEndlessCaves(player);
                    // Runs even when the teleport returned early because the dimension was
                    // missing, so the fall state never gets stuck.
                    clearPlayerData(player);
                    return;
                }
            }
        } else {
            data.ticksInRift = 0;
            data.isFalling = false;
        }
    }

    /**
     * Scans the 3×3 columns around the player's block, at that block and at its m_7494_ offset.
     */
    private boolean isPlayerNearRift(BlockPos playerPos, Set<BlockPos> rifts) {
        // Проверяем блочную позицию и соседей
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos checkPos = playerPos.m_7918_(dx, 0, dz);
                if (rifts.contains(checkPos) || rifts.contains(checkPos.m_7494_())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Телепортирует игрока в Endless Caves
     */
    private void teleportToEndlessCaves(ServerPlayer player) {
        ServerLevel overworld = (ServerLevel) player.f_19853_;
        ServerLevel cavesLevel = overworld.m_7654_().m_129880_(ModDimensions.ENDLESS_CAVES_LEVEL);

        if (cavesLevel == null) {
            DebugLogger.error("Endless caves dimension not found!");
            // The player is not healed or moved here. The caller still clears this player's data.
            return;
        }

        // Исцеляем игрока полностью и восстанавливаем воздух перед телепортом
        player.m_21153_(player.m_21233_());
        player.m_20301_(player.m_6062_());

        // Берём текущую позицию игрока как опорную
        BlockPos spawnPos = player.m_20183_();

        // Добавляем защитный эффект для безопасности
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 4, false, false));

        // Ищем место в коридоре шахты (на уровне 10-50)
        spawnPos = findMineshaftCorridorPos(cavesLevel, spawnPos);

        // Adding 0.5 puts the player in the centre of the block column.
        player.m_8999_(
                cavesLevel,
                spawnPos.m_123341_() + 0.5,
                spawnPos.m_123342_(),
                spawnPos.m_123343_() + 0.5,
                player.m_146908_(),
                player.m_146909_()
        );

        // КРИТИЧНО: Устанавливаем точку респавна на новом месте!
        // При смерти игрок появится здесь, а не в overworld
        player.m_9158_(cavesLevel.m_46472_(), spawnPos, player.m_146908_(), true, false);
        No_one_here.LOGGER.info("Set respawn point for {} at {} in endless caves",
                player.m_36316_().getName(), spawnPos);

        DebugLogger.info("Player {} fell through mineshaft rift to endless caves at [{} {} {}]",
                player.m_36316_().getName(),
                spawnPos.m_123341_(), spawnPos.m_123342_(), spawnPos.m_123343_());
    }

    /**
     * Ищет позицию в коридоре шахты на уровне 10-50, перебирая высоты сверху вниз
     */
    private BlockPos findMineshaftCorridorPos(ServerLevel level, BlockPos reference) {
        int x = reference.m_123341_();
        int z = reference.m_123343_();

        // Убеждаемся что чанк сгенерен
        level.m_6325_(x >> 4, z >> 4);

        // Ищем вертикально с самого высокого уровня (50) вниз (10)
        int searchTop = 50;
        int searchBottom = 10;

        // Ищем подходящий блок (воздух с твердыми блоками по бокам), кольцами вокруг опорной точки
        for (int radius = 0; radius <= 16; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Radius 0 tests only the centre column. Each larger radius tests only its
                    // border, so every column is checked once. Radius 16 covers 33×33 = 1089
                    // columns, each scanned across 41 heights.
                    if (radius > 0 && !(Math.abs(dx) == radius || Math.abs(dz) == radius)) {
                        continue;
                    }

                    int checkX = x + dx;
                    int checkZ = z + dz;

                    // Ищем с высоких уровней сверху вниз
                    for (int y = searchTop; y >= searchBottom; y--) {
                        BlockPos pos = new BlockPos(checkX, y, checkZ);

                        // Проверяем: воздух сейчас, твердый блок под ногами
                        BlockState below = level.m_8055_(pos.m_7495_());
                        BlockState at = level.m_8055_(pos);
                        BlockState above = level.m_8055_(pos.m_7494_());

                        // Scanning goes from the top down, so the highest matching spot in the
                        // nearest ring wins.
                        if (!below.m_60795_() && at.m_60795_() && above.m_60795_()) {
                            // Проверяем что есть стены (для коридора)
                            int wallCount = 0;
                            for (var dir : Direction.Plane.HORIZONTAL) {
                                if (!level.m_8055_(pos.m_121945_(dir)).m_60795_()) {
                                    wallCount++;
                                }
                            }

                            // Нашли коридор!
                            if (wallCount >= 1) {
                                DebugLogger.debug("Found mineshaft corridor at [{} {} {}]",
                                        pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                                return pos;
                            }
                        }
                    }
                }
            }
        }

        // Если не найден коридор, ищем любое место на шахтных уровнях
        for (int y = searchTop; y >= searchBottom; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.m_8055_(pos).m_60795_() &&
                level.m_8055_(pos.m_7494_()).m_60795_() &&
                !level.m_8055_(pos.m_7495_()).m_60795_()) {
                return pos;
            }
        }

        // Если ничего не найдено, расчищаем место воздухом на уровне 30
        BlockPos fallback = new BlockPos(x, 30, z);
        level.m_7731_(fallback, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(fallback.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        return fallback;
    }

    private void clearPlayerData(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        playerData.remove(playerId);
        invisibleRifts.remove(playerId);
    }

    /**
     * Drops the state of every player at once.
     */
    public void clear() {
        playerData.clear();
        invisibleRifts.clear();
    }

    /**
     * Трекинг данных о нахождении игрока в шахте и в трещине
     */
    private static class PlayerMineshaftData {
        int ticksInMineshaft = 0;
        int ticksInRift = 0;
        boolean isFalling = false;
        double fallStartY = 0;
    }
}
