package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.util.DebugLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Сервис управления ванильными мобами — полностью отключает спавн,
 * реализует Mob Extinction Sequence.
 */
public class MobControlService {

    /** Длительность дня в тиках (20 мин) */
    private static final long DAY_2_START_TICK = 24000L; // Начало Дня 2

    /** Кэш UUID мобов, заспавненных яйцом, командой или ведром */
    public static final Set<UUID> WHITELISTED_PETS = ConcurrentHashMap.newKeySet();

    /** Метка в сохраняемых данных моба, переживающая перезапуск сервера */
    private static final String WHITELIST_TAG = "no_one_here_whitelisted";

    /**
     * Тик уровня — управляет последовательностью исчезновения мобов.
     * День 1 = без изменений. День 2 = исчезновение началось.
     */
    public void onLevelTick(ServerLevel level) {
        // The sequence is driven only from the overworld tick. despawnByWave itself sweeps every
        // dimension.
        if (level.m_46472_() != Level.f_46428_) return;

        WorldAnomalyState state = WorldAnomalyState.get(level);
        if (state.isFullyCompleted() || state.isSpawningRestored()) return;

        long dayTime = level.m_46468_(); // Накопленное игровое время суток

        // Быстрая проверка — ещё не наступил День 2
        if (state.getPhase() == WorldAnomalyState.MobExtinctionPhase.NONE) {
            // The phase leaves NONE exactly once. The return means the first wave runs on the
            // following tick.
            if (dayTime >= DAY_2_START_TICK) {
                state.setExtinctionStartTick(level.m_46467_());
                state.setPhase(WorldAnomalyState.MobExtinctionPhase.SPAWNING_OFF);
                DebugLogger.debug("Day 2 reached (dayTime={}). Extinction sequence starts.", dayTime);
            }
            return;
        }

        // Текущее время от начала Day 2 в тиках
        long elapsed = level.m_46467_() - state.getExtinctionStartTick();

        // Phase 1: Отключение спавна (обрабатывается в onCheckSpawn)

        // Phase 2: Через 0 тиков после Day 2 — убираем враждебных
        if (state.getPhase() == WorldAnomalyState.MobExtinctionPhase.SPAWNING_OFF && elapsed >= WorldAnomalyState.WAVE_HOSTILE_DELAY) {
            despawnByWave(level, WorldAnomalyState.MobExtinctionPhase.WAVE_HOSTILE);
            state.setPhase(WorldAnomalyState.MobExtinctionPhase.WAVE_HOSTILE);
        }

        // Phase 3: Через 2 мин после Day 2 — убираем коров
        if (state.getPhase().ordinal() <= WorldAnomalyState.MobExtinctionPhase.WAVE_HOSTILE.ordinal()
                && elapsed >= WorldAnomalyState.WAVE_COWS_DELAY) { // 2 минуты = 2400 тиков
            despawnByWave(level, WorldAnomalyState.MobExtinctionPhase.WAVE_COWS);
            state.setPhase(WorldAnomalyState.MobExtinctionPhase.WAVE_COWS);
        }

        // Phase 4: Через 4 мин — убираем овец
        if (state.getPhase().ordinal() <= WorldAnomalyState.MobExtinctionPhase.WAVE_COWS.ordinal()
                && elapsed >= WorldAnomalyState.WAVE_SHEEP_DELAY) { // 4 минуты = 4800 тиков
            despawnByWave(level, WorldAnomalyState.MobExtinctionPhase.WAVE_SHEEP);
            state.setPhase(WorldAnomalyState.MobExtinctionPhase.WAVE_SHEEP);
        }

        // Phase 5: Через 6 мин — убираем свиней
        if (state.getPhase().ordinal() <= WorldAnomalyState.MobExtinctionPhase.WAVE_SHEEP.ordinal()
                && elapsed >= WorldAnomalyState.WAVE_PIGS_DELAY) { // 6 минут = 7200 тиков
            despawnByWave(level, WorldAnomalyState.MobExtinctionPhase.WAVE_PIGS);
            state.setPhase(WorldAnomalyState.MobExtinctionPhase.WAVE_PIGS);
        }

        // Phase 6: Через 8 мин — убираем кур
        if (state.getPhase().ordinal() <= WorldAnomalyState.MobExtinctionPhase.WAVE_PIGS.ordinal()
                && elapsed >= WorldAnomalyState.WAVE_CHICKENS_DELAY) { // 8 минут = 9600 тиков
            despawnByWave(level, WorldAnomalyState.MobExtinctionPhase.WAVE_CHICKENS);
            state.setPhase(WorldAnomalyState.MobExtinctionPhase.WAVE_CHICKENS);
        }

        // Phase 7: Через 9 мин — убираем ВСЁ
        if (state.getPhase().ordinal() <= WorldAnomalyState.MobExtinctionPhase.WAVE_CHICKENS.ordinal()
                && elapsed >= WorldAnomalyState.WAVE_ALL_DELAY) { // 9 минут = 10800 тиков
            despawnByWave(level, WorldAnomalyState.MobExtinctionPhase.WAVE_ALL);
            // WAVE_ALL is never stored here. The phase jumps straight to COMPLETED, which stops
            // further ticks at the top.
            state.setPhase(WorldAnomalyState.MobExtinctionPhase.COMPLETED);
            DebugLogger.debug("Mob extinction sequence COMPLETED. The world is empty.");
        }
    }

    /**
     * Принудительно перематывает исчезновение мобов до указанной фазы.
     * Ещё не пройденные волны до {@code targetPhase} применяются немедленно, текущая фаза станет {@code targetPhase}.
     */
    public void forcePhase(ServerLevel level, WorldAnomalyState.MobExtinctionPhase targetPhase) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        if (state.getPhase() == WorldAnomalyState.MobExtinctionPhase.NONE) {
            state.setExtinctionStartTick(level.m_46467_());
            state.setPhase(WorldAnomalyState.MobExtinctionPhase.SPAWNING_OFF);
        }
        // Runs each wave after the current phase, up to and including the target, and skips the
        // non-wave phases. A target below the current phase despawns nothing, yet still sets the
        // phase to that target.
        for (WorldAnomalyState.MobExtinctionPhase wave : WorldAnomalyState.MobExtinctionPhase.values()) {
            if (wave.ordinal() <= WorldAnomalyState.MobExtinctionPhase.SPAWNING_OFF.ordinal()
                    || wave == WorldAnomalyState.MobExtinctionPhase.COMPLETED) continue;
            if (wave.ordinal() > targetPhase.ordinal()) break;
            if (state.getPhase().ordinal() < wave.ordinal()) {
                despawnByWave(level, wave);
            }
        }
        if (targetPhase == WorldAnomalyState.MobExtinctionPhase.COMPLETED
                || targetPhase == WorldAnomalyState.MobExtinctionPhase.WAVE_ALL) {
            state.setPhase(WorldAnomalyState.MobExtinctionPhase.COMPLETED);
        } else {
            state.setPhase(targetPhase);
        }
    }

    /**
     * Блокирует спавн обычных мобов (кроме спавн-яиц, команд и вёдер).
     */
    public void onCheckSpawn(LivingSpawnEvent.CheckSpawn event) {
        if (!(event.getEntity() instanceof Mob)) return;

        // Спавн-яйца, команда и ведро — всегда разрешаем
        MobSpawnType reason = event.getSpawnReason();
        // Checked before the dimension rules, so these spawn reasons are allowed even in the caves
        // and after the anomaly starts.
        if (reason == MobSpawnType.SPAWN_EGG
                || reason == MobSpawnType.COMMAND
                || reason == MobSpawnType.BUCKET) {
            // Помечаем моба как whitelisted
            WHITELISTED_PETS.add(event.getEntity().m_20148_());
            event.getEntity().getPersistentData().m_128379_(WHITELIST_TAG, true);
            return;
        }

        // Блокировать в эндлесс кейвс
        if (event.getEntity().f_19853_.m_46472_() == ModDimensions.ENDLESS_CAVES_LEVEL) {
            // Denied in the caves regardless of anomaly state.
            event.setResult(Event.Result.DENY);
            return;
        }

        // Блокировать спавн в обычном мире, если аномалия активирована
        if (event.getEntity().f_19853_.m_46472_() == Level.f_46428_
                && event.getEntity().f_19853_ instanceof ServerLevel serverLevel) {
            if (WorldAnomalyState.get(serverLevel).isMobSpawningDisabled()) {
                event.setResult(Event.Result.DENY);
            }
        }
    }

    /**
     * Хук на вход моба в мир; сейчас ничего не делает.
     */
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (event.loadedFromDisk()) return; // Не трогаем уже существующих — они удаляются через despawnByWave
    }

    /**
     * Уничтожает всех мобов, принадлежащих указанной волне.
     */
    private void despawnByWave(ServerLevel level, WorldAnomalyState.MobExtinctionPhase wave) {
        WorldAnomalyState state = WorldAnomalyState.get(level);

        // Собираем всех мобов во всех измерениях
        List<Mob> toProcess = new ArrayList<>();
        // Collected first and discarded afterwards, so the entity iterables are not changed while
        // they are walked.
        for (ServerLevel dim : level.m_7654_().m_129785_()) {
            for (Entity entity : dim.m_8583_()) {
                if (!(entity instanceof Mob mob)) continue;
                if (mob.m_213877_()) continue;
                // Rescued pets and egg, command or bucket spawns are kept out of every wave.
                if (WHITELISTED_PETS.contains(mob.m_20148_())
                        || mob.getPersistentData().m_128471_(WHITELIST_TAG)) continue;
                if (!shouldDespawnInWave(mob, wave)) continue;
                toProcess.add(mob);
            }
        }

        int count = 0;
        int saved = 0;

        for (Mob mob : toProcess) {
            // Сохраняем приручённых питомцев для спасения в кейвс
            if (mob instanceof TamableAnimal tamable
                    && tamable.m_21824_()
                    && (mob instanceof Wolf || mob instanceof Cat)) {
                CompoundTag petData = new CompoundTag();
                mob.m_20223_(petData);
                state.addSavedPet(petData);
                saved++;
                DebugLogger.debug("Saved tamed {} (owner: {}) for caves rescue",
                        mob.m_6095_().m_147048_(), tamable.m_21805_());
            }
            mob.m_146870_();
            count++;
        }

        DebugLogger.debug("Wave {} — despawned {} mobs, saved {} pets", wave, count, saved);
    }

    /**
     * Проверяет, принадлежит ли моб указанной волне исчезновения.
     */
    private boolean shouldDespawnInWave(Mob mob,
                                          WorldAnomalyState.MobExtinctionPhase wave) {
        // Villagers and wandering traders go in the hostile wave. WAVE_ALL matches every Mob.
        // NONE, SPAWNING_OFF and COMPLETED match nothing.
        return switch (wave) {
            case WAVE_HOSTILE -> mob instanceof Monster
                    || mob instanceof Villager
                    || mob instanceof WanderingTrader;
            case WAVE_COWS -> mob instanceof Cow;
            case WAVE_SHEEP -> mob instanceof Sheep;
            case WAVE_PIGS -> mob instanceof Pig;
            case WAVE_CHICKENS -> mob instanceof Chicken;
            case WAVE_ALL -> true;
            default -> false;
        };
    }
}
