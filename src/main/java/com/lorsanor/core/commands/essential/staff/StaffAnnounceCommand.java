/*
 * Broadcasts a staff announcement from a player or the console to every global player who holds
 * hexa.staff.announce. Inside an async task it joins the arguments into one message and resolves
 * the sender's label. That label is the coloured name from player data, the plain Bukkit name when
 * no data is loaded, or "Console" for a non-player. Both values are substituted into
 * STAFF_ANNOUNCE_FORMAT for each recipient.
 */
package com.lorsanor.core.commands.essential.staff;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.StringUtils;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.player.PlayerData;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffAnnounceCommand extends BaseCommand {

    @Command( name = "staffannounce",  permission = "hexa.command.staffannounce", inGameOnly = false)
    @Override
    public void onCommand(CommandArgs command) {
        Tasks.runAsync(plugin, () -> {
            final CommandSender sender = command.getSender();
            final String[] args = command.getArgs();
            if (args.length == 0) {
                sender.sendMessage(CC.translate("&cCorrect usage: /staffannounce <message...>"));
            } else {
                // Every argument from index 0 onward becomes part of the message, so
                // "/staffannounce restart soon" announces "restart soon".
                final String message = StringUtils.buildMessage(args, 0);
                String name = "Console";
                if (sender instanceof Player) {
                    Player player = command.getPlayer();
                    final PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
                    // A player with no loaded data falls back to their plain Bukkit name, without
                    // colour.
                    name = (playerData != null) ? playerData.getNameWithColor() : player.getName();
                }
                // name is reassigned above, so the lambda needs this effectively final copy.
                final String finalName = name;
                plugin.getServerManagement().getGlobalPlayers().values()
                        .forEach(globalPlayer -> {
                            if (globalPlayer.hasPermission("hexa.staff.announce")) {
                                globalPlayer.sendMessage(
                                        Language.STAFF_ANNOUNCE_FORMAT.toString()
                                                .replace("<player>", finalName)
                                                .replace("<message>", message)
                                );
                            }
                        });
            }
        });
    }
}
