/*
 * Turns maintenance on or off for one named server, or for the whole network, by sending a
 * MaintenanceUpdatePacket and then confirming to the sender. The arguments are the target (a
 * server name or "global") and the state ("on" or "off"). Fewer than two arguments shows the usage
 * text. Only single-server targets are checked against their current state; global changes are
 * always sent. The command runs async and also works from the console.
 */
package com.lorsanor.core.commands.essential;

import com.lorsanor.core.database.redis.packet.implement.maintenance.MaintenanceUpdatePacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.StringUtils;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.ServerData;

import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

public class MaintenanceCommand extends BaseCommand {

    @Override
    @Command(name = "maintenance", permission = "hexa.command.maintenance", inGameOnly = false)
    public void onCommand(CommandArgs command) {
        Tasks.runAsync(plugin, () -> {
            final CommandSender sender = command.getSender();
            final String[] args = command.getArgs();

            // Any arguments after the second are ignored.
            if (args.length < 2) {
                sendUsage(sender);
                return;
            }

            ServerData serverData = null;

            // "global" in any letter case selects the network-wide path. Any other word must match
            // known server data; for example, "/maintenance hub on" looks up "hub".
            if (!args[0].equalsIgnoreCase("global")) {
                serverData = plugin.getServerManagement().getServerData(args[0]);

                if (serverData == null) {
                    sender.sendMessage(Language.MAINTENANCE_INVALID_SERVER.toString());
                    // An unknown name gets an error plus the list of known servers, so the sender
                    // can see the valid names.
                    sender.sendMessage(Language.SERVER_MANAGER_SERVER_LIST.toString().replace("<servers>", getServers()));
                    return;
                }
            }

            // serverData is null here only on the global path, because a failed lookup already
            // returned above.
            if (serverData == null) {
                if (args[1].equalsIgnoreCase("on")) {
                    // The packet targets the name "all" for the global case, while the reply to
                    // the sender says Global.
                    new MaintenanceUpdatePacket("all", true).send();
                    sender.sendMessage(Language.MAINTENANCE_TOGGLED_ON.toString().replace("<server>", "Global"));
                } else if (args[1].equalsIgnoreCase("off")) {
                    new MaintenanceUpdatePacket("all", false).send();
                    sender.sendMessage(Language.MAINTENANCE_TOGGLED_OFF.toString().replace("<server>", "Global"));
                }
            } else {
                if (args[1].equalsIgnoreCase("on")) {
                    // If the server is already in maintenance, the sender gets a notice and no
                    // packet is sent.
                    if (serverData.isMaintenance()) {
                        sender.sendMessage(Language.MAINTENANCE_ALREADY_ON.toString().replace("<server>", serverData.getServerName()));
                        return;
                    }

                    new MaintenanceUpdatePacket(serverData.getServerName(), true).send();
                    sender.sendMessage(Language.MAINTENANCE_TOGGLED_ON.toString().replace("<server>", serverData.getServerName()));
                } else if (args[1].equalsIgnoreCase("off")) {
                    // Likewise, turning off a server that is not in maintenance sends nothing and
                    // only tells the sender.
                    if (!serverData.isMaintenance()) {
                        sender.sendMessage(Language.MAINTENANCE_ALREADY_OFF.toString().replace("<server>", serverData.getServerName()));
                        return;
                    }

                    new MaintenanceUpdatePacket(serverData.getServerName(), false).send();
                    // A second argument other than "on" or "off" matches neither branch, and the
                    // command ends without a reply.
                    sender.sendMessage(Language.MAINTENANCE_TOGGLED_OFF.toString().replace("<server>", serverData.getServerName()));
                }
            }
        });
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage(" ");
        sender.sendMessage(CC.translate("&c&lMaintenance Commands"));
        sender.sendMessage(CC.translate(" &c/maintenance <server|global> on"));
        sender.sendMessage(CC.translate(" &c/maintenance <server|global> off"));
        sender.sendMessage(" ");
    }

    /**
     * Names every server in the server data map, in map order, and joins them with
     * StringUtils.getStringFromList for the invalid-server message.
     */
    private String getServers() {
        return StringUtils.getStringFromList(plugin.getServerManagement().getServerData().values().stream().map(ServerData::getServerName).collect(Collectors.toList()));
    }

}
