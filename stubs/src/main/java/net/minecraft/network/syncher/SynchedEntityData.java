// Stand-in for Minecraft 1.19.2's net.minecraft.network.syncher.SynchedEntityData: per-entity table of defined synced values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = COUNTS.containsKey(owner) ? COUNTS.get(owner) + 1 : inherited(owner.getSuperclass());
        COUNTS.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int inherited(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) if (COUNTS.containsKey(c)) return COUNTS.get(c) + 1;
        return 0;
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + " in " + entity.getClass());
        values.put(key.id(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data id " + key.id() + " in " + entity.getClass());
        return (T) values.get(key.id());
    }

    /**
     * Only stores the value; the game also marks it dirty for sending and calls the entity's
     * onSyncedDataUpdated when the value changes.
     */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        values.put(key.id(), value);
    }
}
