// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.command;

/**
 * Thrown when a command fails while it runs.
 */
public class CommandException extends RuntimeException {

    public CommandException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
