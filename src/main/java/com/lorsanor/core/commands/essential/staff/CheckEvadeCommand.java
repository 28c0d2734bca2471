/*
 * Lets an in-game staff member scan every online player for banned alts and report the ones
 * evading a ban. Two notices go to the sender right away, then an async task reads each online
 * player's stored alt list, counts the banned entries and builds a gray comma-separated list of
 * coloured names. Only players with at least one banned alt produce a message, built from the
 * BAN_EVADING template with the server, alts and player filled in, so no reply means no evaders
 * were found.
 */
package com.lorsanor.core.commands.essential.staff;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.managers.punishments.alt.Alt;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.player.PlayerData;

import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class CheckEvadeCommand extends BaseCommand {
    @Command(name = "checkevade", permission = "hexa.command.checkevade")
    @Override
    public void onCommand(CommandArgs cmd) {
        final Player player = cmd.getPlayer();

        player.sendMessage(CC.translate("&aScanning all players on your server, this might take a second!"));
        player.sendMessage(CC.translate("&aIf you do not get a response with the evading players, there are none."));
        // The scan runs off the main thread, and its results are sent to the captured sender from
        // inside that task.
        Tasks.runAsync(this.plugin, () -> {
            for (Player online : Utilities.getOnlinePlayers()) {
                final PlayerData playerData = Hexa.INSTANCE.getPlayerManagement().getPlayerData(online.getUniqueId());
                final StringBuilder altBuilder = new StringBuilder();
                int bannedAlts = 0;
                // Null alt entries are dropped before counting or naming, so they add neither a
                // ban nor a separator. Every non-null alt is listed, banned or not: one banned alt
                // among three still shows all three names.
                for (Alt alt : playerData.getAlts().stream().filter(Objects::nonNull).collect(Collectors.toList())) {
                    // An alt counts as banned only when it has punish data and that data reports a
                    // ban; an alt with no punish data counts as not banned.
                    if (alt.getPunishData() != null && alt.getPunishData().isBanned()) {
                        bannedAlts++;
                    }
                    altBuilder.append(alt.getNameColor()).append(alt.getName());
                    altBuilder.append(ChatColor.GRAY).append(", ");
                }

                // bannedAlts > 0 means at least one alt was appended, so the builder ends with
                // ", " and trimming two characters leaves e.g. "A, B" before the period.
                if (bannedAlts > 0) {
                    altBuilder.setLength(altBuilder.length() - 2);
                    altBuilder.append(".");
                    player.sendMessage(Language.BAN_EVADING.toString()
                            .replace("<server>", Hexa.INSTANCE.getEssentialsManagement().getServerName())
                            .replace("<alts>", altBuilder.toString()).replace("<player>", online.getName()));
                }
            }
        });
    }
}
