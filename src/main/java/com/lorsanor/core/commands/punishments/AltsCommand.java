/*
 * Shows an in-game sender the stored alts of a named player. An async task fetches the player's
 * document by name and loads its alts into a fresh OfflinePunishData. It then walks the configured
 * lines: a line containing {alts} expands into one alt-format line per non-null alt, or a "None"
 * line, and every other line has <name> replaced.
 */
package com.lorsanor.core.commands.punishments;

import com.lorsanor.core.managers.punishments.alt.Alt;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.player.OfflinePunishData;

import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bukkit.entity.Player;

public class AltsCommand extends BaseCommand {
    @Command(name = "alts", permission = "punishments.command.alts", aliases = {"checkalts", "checkalt"})
    @Override
    public void onCommand(CommandArgs command) {
        Tasks.runAsync(plugin, () -> {
            final Player player = command.getPlayer();
            final String[] args = command.getArgs();
            if (args.length == 0) {
                player.sendMessage(CC.translate("&cUsage: /" + command.getLabel() + " <player>"));
                return;
            }

            // Both the document lookup and the OfflinePunishData use the name exactly as typed.
            final Document document = plugin.getPlayerManagement().getDocument(args[0]);
            final OfflinePunishData data = new OfflinePunishData(args[0])
                    .loadAlts(document);
            plugin.getCoreConfig().getStringList("alts-command-format.lines")
                    .forEach(line -> {
                        if (line.contains("{alts}")) {
                            // The alts placeholder uses braces while <name> and <alt> use angle
                            // brackets. The configured lines and alt format are sent without
                            // colour translation, unlike the "None" line.
                            final String format = plugin.getCoreConfig().getString("alts-command-format.alt-format");
                            // The size check counts null entries too, so a list holding only nulls
                            // prints nothing for the {alts} line instead of "None".
                            if (data.getAlts().size() > 0) {
                                for (final Alt alt : data.getAlts().stream().filter(Objects::nonNull).collect(Collectors.toList())) {
                                    player.sendMessage(format.replace("<alt>", alt.getDisplayName()));
                                }
                            } else {
                                player.sendMessage(CC.translate(" &7- &cNone"));
                            }
                        } else {
                            player.sendMessage(line.replace("<name>", data.getName()));
                        }
                    });
        });
    }
}
