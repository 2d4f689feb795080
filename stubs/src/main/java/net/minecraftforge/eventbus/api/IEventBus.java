// Stand-in for Forge 43's net.minecraftforge.eventbus.api.IEventBus: register subscribers, add listeners, post.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);
    <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> listener);
    default <T extends Event> void addListener(Class<T> type, Consumer<T> listener) { addListener(EventPriority.NORMAL, type, listener); }
    boolean post(Event event);
}
