// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
