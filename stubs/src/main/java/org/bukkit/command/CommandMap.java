// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.command;

public interface CommandMap {

    /** Registers the command under its name and aliases, and always under "fallbackPrefix:name". */
    boolean register(String fallbackPrefix, Command command);
}
