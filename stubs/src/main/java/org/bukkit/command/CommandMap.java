// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.command;

public interface CommandMap {

    /** Registers the command under its name and aliases, and always under "fallbackPrefix:name". */
    boolean register(String fallbackPrefix, Command command);

    boolean register(String label, String fallbackPrefix, Command command);

    /** Runs the command line (without a leading slash); false when no command has that label. */
    boolean dispatch(CommandSender sender, String cmdLine) throws CommandException;

    Command getCommand(String name);
}
