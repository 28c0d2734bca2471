// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The listeners of one event class (and of the subclasses that share it), in priority order.
 */
public class HandlerList {

    private static final List<HandlerList> allLists = new ArrayList<>();

    private volatile RegisteredListener[] handlers = new RegisteredListener[0];

    public HandlerList() {
        synchronized (allLists) {
            allLists.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        List<RegisteredListener> list = new ArrayList<>(List.of(handlers));
        // A listener registered twice is simply added again and runs twice, where Bukkit throws
        // IllegalStateException for a listener already registered at that priority.
        list.add(listener);
        list.sort(Comparator.comparing(RegisteredListener::getPriority));
        handlers = list.toArray(new RegisteredListener[0]);
    }

    public synchronized void unregister(Plugin plugin) {
        List<RegisteredListener> list = new ArrayList<>(List.of(handlers));
        list.removeIf(listener -> listener.getPlugin().equals(plugin));
        handlers = list.toArray(new RegisteredListener[0]);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return handlers;
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (allLists) {
            for (HandlerList list : allLists) list.unregister(plugin);
        }
    }
}
