/*
 * Bundles the sender, the label typed and the arguments passed to an annotated command method.
 */
package com.lorsanor.core.utilities.command;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Getter
@RequiredArgsConstructor
public class CommandArgs {

    private final CommandSender sender;
    private final String label;
    private final String[] args;

    /**
     * The sender as a player, or null for the console.
     */
    public Player getPlayer() {
        // Any sender that is not a Player gives null, so commands with inGameOnly false must check
        // before using it.
        return sender instanceof Player ? (Player) sender : null;
    }
}
