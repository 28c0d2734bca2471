/*
 * Builds a staff list from the lines set in the core config. A plain line is sent as it is. A line
 * containing {format} is replaced by one header for each server that is not blacklisted, followed
 * by that server's staff. Staff come from the network-wide global player map and are ordered by
 * rank weight, highest first. Every config value is read on each call, so edits to the config show
 * up the next time the command is used.
 */
package com.lorsanor.core.commands;

import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.player.GlobalPlayer;

import java.util.Comparator;

import org.bukkit.entity.Player;

public class OnlineStaffCommand extends BaseCommand {

    @Override
    @Command(name = "stafflist", permission = "hexa.command.stafflist", aliases = "onlinestaff")
    public void onCommand(CommandArgs command) {
        Tasks.runAsync(plugin, () -> {
            Player player = command.getPlayer();

            plugin.getCoreConfig().getStringList("online-staff-command-format.lines").forEach(line -> {
                // The {format} line itself is never sent; the generated server blocks take its
                // place.
                if (!line.contains("{format}")) {
                    player.sendMessage(line);
                } else {
                    // Servers appear in the iteration order of the server data map. A server with
                    // no staff still gets its header line.
                    plugin.getServerManagement().getServerData().values().stream().filter(serverData -> !isServerBlacklisted(serverData.getServerName())).forEach(serverData -> {
                        // In both formats, the placeholder {=>} is swapped for an arrow character.
                        player.sendMessage(plugin.getCoreConfig().getString("online-staff-command-format.server-format").replace("<server>", serverData.getServerName()).replace("{=>}", "➥"));

                        // The whole global player stream is filtered again for each server, so the
                        // work grows with the number of servers times the number of players.
                        plugin.getServerManagement().getGlobalPlayers().values().stream()
                                .filter(globalPlayer -> globalPlayer.hasPermission("hexa.staff.list"))
                                .sorted(Comparator.comparingInt(GlobalPlayer::getRankWeight).reversed())
                                .filter(globalPlayer -> !globalPlayer.isVanished() || player.hasPermission("hexa.staff.list"))
                                .filter(globalPlayer -> globalPlayer.getServer().equalsIgnoreCase(serverData.getServerName()))
                                .forEach(globalPlayer -> player.sendMessage(
                                        plugin.getCoreConfig().getString("online-staff-command-format.player-format")
                                                .replace("<player>", globalPlayer.getNiceName())
                                                .replace("<rank>", globalPlayer.getRankName())
                                                .replace("{=>}", "➥")));
                    });
                }
            });
        });
    }

    /**
     * Scans the blacklist one entry at a time, ignoring case. If the config list is empty or
     * missing, getStringList gives an empty list and no server is blacklisted.
     */
    public boolean isServerBlacklisted(String server) {
        for (String blacklisted : plugin.getCoreConfig().getStringList("online-staff-command-format.blacklisted-servers")) {
            if (blacklisted.equalsIgnoreCase(server)) {
                return true;
            }
        }

        return false;
    }

}
