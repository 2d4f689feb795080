// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.events.EventRegistration: registers a prioritised handler per event class.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T> void registerEvent(Class<T> type, Consumer<T> handler, int priority);

    default <T> void registerEvent(Class<T> type, Consumer<T> handler) {
        registerEvent(type, handler, 0);
    }
}
