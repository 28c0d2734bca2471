// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.event;

public class EventException extends Exception {

    public EventException(Throwable cause) {
        super(cause);
    }
}
