/*
 * Teleports every online player, the sender included, to the sending player and then confirms to
 * the sender. Each target can be told who pulled them, depending on a config flag. Everything runs
 * on the calling thread with no async hand-off.
 */
package com.lorsanor.core.commands.essential.staff.teleport;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;

import org.bukkit.entity.Player;

public class TeleportAllCommand extends BaseCommand {
    @Command(name = "teleportall", permission = "hexa.command.teleportall", aliases = "tpall")
    @Override
    public void onCommand(CommandArgs command) {
        final Player player = command.getPlayer();
        Utilities.getOnlinePlayers()
                .forEach(online -> {
                    online.teleport(player);
                    // The flag is read once per teleported player and defaults to true when the
                    // key is missing.
                    if (plugin.getCoreConfig().getBoolean("teleport-commands-send-teleported-message-to-target", true)) {
                        online.sendMessage(Language.TELEPORT_ALL_TO_TARGET.toString()
                                .replace("<sender>", player.getDisplayName())
                        );
                    }
                });
        // The sender gets a single confirmation after the loop, however many players were moved.
        player.sendMessage(Language.TELEPORT_ALL_TO_SENDER.toString());
    }
}
