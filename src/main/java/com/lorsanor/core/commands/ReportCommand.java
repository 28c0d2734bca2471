/*
 * Handles /report by checking, in order, the argument, that the target is online here and the
 * reporter's cooldown. It stops with a message at the first check that fails, and opens ReportMenu
 * for the target only when all of them pass.
 */
package com.lorsanor.core.commands;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.menus.ReportMenu;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.Cooldown;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Opens the report menu on a player online on this server, unless the reporter's "report"
 * cooldown, set by ReportMenu, still runs.
 */
public class ReportCommand extends BaseCommand {

    @Override
    @Command(name = "report")
    public void onCommand(CommandArgs command) {
        // The checks and the menu opening all run inside the task given to Tasks.runAsync, not
        // directly in the command call.
        Tasks.runAsync(plugin, () -> {
            Player player = command.getPlayer();
            String[] args = command.getArgs();

            if (args.length == 0) {
                // With no argument the typed label is echoed back, so "/report" answers "Usage:
                // /report <player>".
                player.sendMessage(CC.translate("&cUsage: /" + command.getLabel() + " <player>"));
                return;
            }

            // Bukkit.getPlayer by name can also match an online player whose name only starts with
            // the argument.
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                player.sendMessage(Language.NOT_CONNECTED.toString().replace("<name>", args[0]));
                return;
            }

            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
            Cooldown cooldown = playerData.getGlobalCooldowns().getCooldown("report");
            // getCooldown already returns null for an expired cooldown, so only a cooldown still
            // running blocks the report.
            if (cooldown != null) {
                player.sendMessage(Language.REPORT_COOLDOWN.toString().replace("<time>", cooldown.getTimeLeft()));
                return;
            }

            new ReportMenu(target).open(player);
        });
    }

}
