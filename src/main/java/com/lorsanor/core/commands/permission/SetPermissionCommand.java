/*
 * Sets a permission node to true or false on a user, optionally scoped to a server, from a player
 * or the console. An async task resolves the user, then takes one of three paths. A player online
 * here is updated through the player manager and has their attachments reloaded. A player unknown
 * to the network is loaded from offline storage, updated, and announced with a
 * PlayerPermissionUpdatePacket. A player online elsewhere only gets the packet, so the change is
 * left to the receiving side.
 */
package com.lorsanor.core.commands.permission;

import com.lorsanor.core.database.redis.packet.implement.data.PlayerPermissionUpdatePacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.player.GlobalPlayer;
import com.zenvirex.core.api.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetPermissionCommand extends BaseCommand {

    @Command(name = "setpermission", permission = "hexa.command.setpermission", aliases = "setperm", inGameOnly = false)
    @Override
    public void onCommand(CommandArgs command) {
        Tasks.runAsync(plugin, () -> {
            final CommandSender sender = command.getSender();
            final String[] args = command.getArgs();
            // User, permission and value are required; a fourth argument, the server, is optional,
            // and without it the scope passed on is null.
            if (args.length < 3) {
                sender.sendMessage(CC.translate("&cCorrect usage: /" + command.getLabel()
                        + " <user> <permission> <true|false> [server]"));
                return;
            }

            // The typed name goes through the player manager's getFixedName before the Bukkit
            // lookup. The resulting offline player's UUID is what every packet below carries.
            final OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(plugin.getPlayerManagement().getFixedName(args[0]));
            if (offlinePlayer.isOnline()) {
                final Player target = offlinePlayer.getPlayer();

                final PlayerData targetData = plugin.getPlayerManagement().getPlayerData(target.getUniqueId());
                // The value is true only when the third argument equals "true" ignoring case; any
                // other word, such as "yes", sets false.
                if (args.length >= 4) {
                    plugin.getPlayerManagement().setPermission(
                            sender, targetData, args[1], args[2].equalsIgnoreCase("true"), true, args[3]
                    );
                } else {
                    plugin.getPlayerManagement().setPermission(
                            sender, targetData, args[1], args[2].equalsIgnoreCase("true"), true, null
                    );
                }
                // Reapplies attachments from the updated data to the live player, so the change
                // takes effect for the target on this server.
                targetData.loadAttachments(target);

            } else {
                // This network lookup uses the raw first argument, not the fixed name used for the
                // Bukkit lookup.
                final GlobalPlayer globalPlayer = plugin.getServerManagement().getGlobalPlayer(args[0]);
                // No global player means the user is not online anywhere on the network, so the
                // change is written to stored data here and also announced by packet.
                if (globalPlayer == null) {
                    sender.sendMessage(Language.LOADING_OFFLINE_DATA.toString());
                    final PlayerData targetData = plugin.getPlayerManagement().getOfflineData(offlinePlayer.getUniqueId());
                    if (targetData == null) {
                        sender.sendMessage(Language.DOESNT_HAVE_DATA.toString());
                        return;
                    }

                    if (args.length >= 4) {
                        plugin.getPlayerManagement().setPermission(
                                sender, targetData, args[1], args[2].equalsIgnoreCase("true"), true, args[3]
                        );
                        new PlayerPermissionUpdatePacket(
                                sender.getName(), offlinePlayer.getUniqueId(), args[1], args[2].equalsIgnoreCase("true"), args[3]
                        ).send();
                    } else {
                        plugin.getPlayerManagement().setPermission(
                                sender, targetData, args[1], args[2].equalsIgnoreCase("true"), true, null
                        );
                        new PlayerPermissionUpdatePacket(
                                sender.getName(), offlinePlayer.getUniqueId(), args[1], args[2].equalsIgnoreCase("true"), null
                        ).send();
                    }
                } else {
                    // The user is online on another server, so nothing is written locally and the
                    // packet is the only action taken.
                    if (args.length >= 4) {
                        new PlayerPermissionUpdatePacket(
                                sender.getName(), offlinePlayer.getUniqueId(), args[1], args[2].equalsIgnoreCase("true"), args[3]
                        ).send();
                    } else {
                        new PlayerPermissionUpdatePacket(
                                sender.getName(), offlinePlayer.getUniqueId(), args[1], args[2].equalsIgnoreCase("true"), null
                        ).send();
                    }
                }
            }
        });
    }
}
