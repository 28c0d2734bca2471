// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.plugin;

/**
 * Thrown when a plug-in that is not enabled schedules a task or registers a listener.
 */
public class IllegalPluginAccessException extends RuntimeException {

    public IllegalPluginAccessException(String msg) {
        super(msg);
    }
}
