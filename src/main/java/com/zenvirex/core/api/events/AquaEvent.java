/*
 * Supplies the async flag and handler list that Bukkit requires of every event, for Hexa's own
 * events to extend.
 */
package com.zenvirex.core.api.events;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Base of Hexa's events, all sharing one HandlerList. Built off the main thread, an event is
 * asynchronous, as Bukkit requires of events called there.
 */
public class AquaEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    public AquaEvent() {
        // Bukkit rejects an event called on a thread of the other kind, so an event must be called
        // on the kind of thread it was built on.
        super(!Bukkit.isPrimaryThread());
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Bukkit finds this static method by reflection when listeners are registered.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }
}
