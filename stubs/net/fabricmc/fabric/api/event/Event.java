// Stand-in for Fabric API's Event: listeners registered in order, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(listeners);
        ALL.add(this);
    }

    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }

    /** The stand-in host's fresh start: no listener is left from a server started before in the same JVM. */
    public static void clearAll() { ALL.forEach(e -> e.listeners.clear()); }
}
