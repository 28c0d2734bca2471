/*
 * Sends admin subcommands to a branch chosen by the first argument, all inside one async task.
 * "wipe" and "import" open menus for players. "reload" re-reads the config files and messages and
 * then reapplies each online player's attachments. "redisreload" re-reads database.yml and
 * reconnects the Redis handler. With no arguments, or with a word that matches no branch, the
 * command does nothing and sends no reply.
 */
package com.lorsanor.core.commands;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.menus.migrate.ImportMenu;
import com.lorsanor.core.menus.punishments.WipeMenu;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.file.ConfigFile;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.player.PlayerData;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CoreCommand extends BaseCommand {
    @Override
    @Command(name = "hexarank", permission = "hexa.command.hexarank", inGameOnly = false, aliases = {"core", "hexa"})
    public void onCommand(CommandArgs command) {

        Tasks.runAsync(plugin, () -> {
            CommandSender sender = command.getSender();
            String[] args = command.getArgs();

            // No usage text is sent, so an empty argument list ends the task silently.
            if (args.length == 0) {
                return;
            }

            if (args[0].equalsIgnoreCase("wipe")) {
                // Console senders are refused because the menu has to be opened for a Player.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "For player use only!");
                    return;
                }
                new WipeMenu().open((Player) sender);
            }

            // The checks are separate ifs, not else-ifs, but one word can only equal one
            // subcommand name, so at most one branch runs.
            if (args[0].equalsIgnoreCase("import")) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "For player use only!");
                    return;
                }
                new ImportMenu().open((Player) sender);
            }

            if (args[0].equalsIgnoreCase("reload")) {
                plugin.loadFiles();
                plugin.getMessagesManager().setup();
                // Players without cached PlayerData are skipped. Everyone else gets
                // loadAttachments run again after the files and messages have been reloaded.
                for (Player player : Utilities.getOnlinePlayers()) {
                    PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
                    if (playerData != null) {
                        playerData.loadAttachments(player);
                    }
                }
                // The listed file names are fixed text and are not taken from what loadFiles
                // actually read.
                sender.sendMessage(CC.translate(Language.PREFIX.toString() + "&eFiles have been reloaded&7: " +
                        "&7[" +
                        "&4" + "ranks.yml" +
                        "&7"+", " +
                        "&4" + "tags.yml" +
                        "&7"+", " +
                        "&4" + "settings.yml" +
                        "&7"+", " +
                        "&4" + "messages.yml" +
                        "&7" +
                        "&7]"));
                return;
            }

            if (args[0].equalsIgnoreCase("redisreload")) {
                sender.sendMessage(CC.translate("&aPlease wait.."));
                // setDataBase runs before close and connect, so any settings that connect reads
                // from the database config come from the newly loaded file.
                plugin.setDataBase(new ConfigFile(plugin, "database.yml"));

                plugin.getRedisHandler().close();
                plugin.getRedisHandler().connect();

                sender.sendMessage(CC.translate("&aYou have reloaded redis!"));
                // The status is read right after connect returns, so it shows whatever connection
                // state connect left behind.
                sender.sendMessage(CC.translate("&aCurrent status&7: " + (plugin.getRedisHandler().isRedisConnected() ? "&2Connected" : "&cDisconnected")));
                return;
            }
        });
    }
}
