// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.ai.goal.GoalSelector: goals by priority; a running goal holds its flags against later ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike the game, a goal with a lower priority number stops any running goal that shares a flag,
 * without checking whether that goal can be interrupted.
 */
public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        for (Entry e : entries) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            }
        }
        for (Entry e : entries) {
            if (e.running || blocked(e) || !e.goal.canUse()) continue;
            for (Entry other : entries) {
                if (other != e && other.running && shares(e, other)) {
                    other.running = false;
                    other.goal.stop();
                }
            }
            e.running = true;
            e.goal.start();
        }
        for (Entry e : entries) if (e.running) e.goal.tick();
    }

    private boolean blocked(Entry e) {
        for (Entry other : entries) if (other.running && other.priority <= e.priority && shares(e, other)) return true;
        return false;
    }

    private static boolean shares(Entry a, Entry b) {
        for (Goal.Flag f : a.goal.flags) if (b.goal.flags.contains(f)) return true;
        return false;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
