/*
 * Prints, to a player or the console, a report of every network-wide player who has at least one
 * non-null alt. An async task walks the configured list-format lines, falling back to a built-in
 * three-line default. A line containing <players> expands into one formatted line per qualifying
 * player, or a "None" line when there are none. Every other line is sent with <total> replaced by
 * the count. getPlayersWithAlts rebuilds the list from the server management's global player map
 * on each call.
 */
package com.lorsanor.core.commands.essential.staff;

import com.lorsanor.core.managers.punishments.alt.Alt;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.player.GlobalPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class IPReportCommand extends BaseCommand {

    @Command(name = "ipreport", permission = "hexa.command.ipreport", inGameOnly = false)
    @Override
    public void onCommand(CommandArgs command) {
        Tasks.runAsync(this.plugin, () -> {
            final CommandSender sender = command.getSender();

            // The list lines are colour-translated once before the loop, and the per-player format
            // is translated separately. A line containing <players> is replaced outright, so any
            // other text on that line is not shown.
            CC.translate(plugin
                    .getCoreConfig()
                    .getStringList(
                            "ip-report.list-format",
                            Arrays.asList(
                                    "&eShowing you global players with alts:",
                                    "<players>",
                                    "&eTotal&7: &4<total>"
                            )
                    ))
                    .forEach(line -> {
                        if (line.contains("<players>")) {
                            // try to get the global players
                            final List<GlobalPlayer> players = getPlayersWithAlts();
                            if (players.size() > 0) {
                                // loop through global players with alts and handle messages
                                players.forEach(globalPlayer -> {
                                    // becomes <player> and <alts>
                                    String format = CC.translate(plugin.getCoreConfig().getString("ip-report.player-format", " &4* &a<player> &7(<alts>&7)"));
                                    // join their alts, skipping null entries
                                    final StringBuilder altBuilder = new StringBuilder();
                                    // Each non-null alt adds its display name followed by a gray
                                    // ", ", so a trailing separator always has to be removed
                                    // afterwards.
                                    for (final Alt alt : globalPlayer.getAlts().stream().filter(Objects::nonNull).collect(Collectors.toList())) {
                                        altBuilder.append(alt.getDisplayName());
                                        altBuilder.append(ChatColor.GRAY).append(", ");
                                    }
                                    // Trimming two characters removes the final ", ", turning
                                    // "A§7, B§7, " into "A§7, B§7". The getPlayersWithAlts filter
                                    // keeps only players with a non-null alt, which is what
                                    // guarantees at least one separator is there to cut.
                                    altBuilder.setLength(altBuilder.length() - 2);
                                    sender.sendMessage(format
                                            .replace("<player>", globalPlayer.getNiceName())
                                            .replace("<alts>", altBuilder.toString())
                                    );
                                });
                            } else {
                                sender.sendMessage(CC.translate(" &7- &cNone"));
                            }
                        } else {
                            // <total> calls getPlayersWithAlts again for each non-<players> line,
                            // rescanning the global map each time. If the map changes between
                            // calls, the total can differ from the number of players listed.
                            sender.sendMessage(line.replace("<total>", String.valueOf(getPlayersWithAlts().size())));
                        }
                    });

        });
    }

    /**
     * @return a list of global players that have at least one alt
     */
    private List<GlobalPlayer> getPlayersWithAlts() {
        // The result follows the iteration order of the map's values(), so the report order
        // depends on the map, not on names.
        return plugin.getServerManagement().getGlobalPlayers().values()
                // at least one alt that is not null, as the report skips null entries
                .stream().filter(globalPlayer -> globalPlayer.getAlts().stream().anyMatch(Objects::nonNull))
                .collect(Collectors.toList());
    }
}
