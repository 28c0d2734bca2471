/*
 * Handles /kick by building a KICK punishment for a player found through the server management's
 * global player lookup rather than stored offline data. In one async task it resolves the name and
 * stops when no player is found. It then rejects two fixed exempt accounts, applies the sender's
 * priority check, and takes everything after the name as the reason. The PlayerPunishEvent is
 * fired with null player data, and if it is not cancelled the punishment is executed and saved.
 * Only the silent flag is applied; no duration, permanence or clear setting is set.
 */
package com.lorsanor.core.commands.punishments.punish;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.StringUtils;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.events.impl.PlayerPunishEvent;
import com.zenvirex.core.api.player.GlobalPlayer;
import com.zenvirex.core.api.punishment.Punishment;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class KickCommand extends BaseCommand {

    /**
     * /kick <user> <reason>
     */
    @Override
    @Command(name = "kick", inGameOnly = false, permission = "punishments.command.kick", aliases = "kickplayer")
    public void onCommand(CommandArgs command) {
        // The lookup and all checks run in this async task; every early return leaves nothing
        // executed.
        Tasks.runAsync(plugin, () -> {
            CommandSender sender = command.getSender();
            String[] args = command.getArgs();
            if (args.length < 2) {
                sender.sendMessage(CC.translate("&cUsage: /kick <player> <reason> [-s]"));
                return;
            }
            // A null result means the name was not found by the global lookup, and it is reported
            // with the NOT_CONNECTED message.
            GlobalPlayer data = plugin.getServerManagement().getGlobalPlayer(args[0]);
            if (data == null) {
                sender.sendMessage(Language.NOT_CONNECTED.toString().replace("<name>", args[0]));
                return;
            }
            // these accounts are exempt from punishment
            if (data.getUniqueId().toString().equals("00000000-0000-4000-8000-000000000001") || data.getUniqueId().toString().equals("00000000-0000-4000-8000-000000000002")) {
                sender.sendMessage(CC.translate("&cNope."));
                return;
            }
            // The target's priority here comes from the GlobalPlayer. In-game senders without the
            // bypass permission need a strictly higher rank, so a tie is refused.
            if ((sender instanceof Player) && !sender.hasPermission("hexa.punish.priority.bypass")) {
                if (Utilities.getPunishPriority((Player) sender) <= data.getPunishPriority()) {
                    sender.sendMessage(Language.CANT_PUNISH.toString());
                    return;
                }
            }
            // With no duration argument, the reason starts at args[1], and the length check
            // guarantees at least one word.
            String reason = StringUtils.buildMessage(args, 1);
            // All four flags are stripped and the outer spaces trimmed only for the empty-reason
            // test below.
            String finalReason = StringUtils.removeFlags(reason, "-s", "-silent", "-c", "-clear");
            if (finalReason.startsWith(" ")) {
                finalReason = finalReason.replaceFirst(" ", ""); // quick fix for any extra spaces
            }
            if (finalReason.endsWith(" ")) {
                finalReason = Utilities.replaceLast(finalReason, " ", "");
            }
            if (finalReason.equalsIgnoreCase("")) {
                sender.sendMessage(CC.translate("&cPlease provide a reason!"));
                return;
            }
            // A random UUID identifies the kick record, separate from the target's UUID.
            Punishment punishment = new Punishment(plugin, UUID.randomUUID(), data.getName(), data.getUniqueId(), PunishmentType.KICK);
            punishment.setSilent(StringUtils.hasFlag(reason, "-s", "-silent"));
            punishment.setAddedBy(sender.getName());
            punishment.setAddedAt(System.currentTimeMillis());
            // The stored reason has only -s and -silent removed from the raw text.
            punishment.setReason(StringUtils.removeFlags(reason, "-s", "-silent"));

            // The data argument is null because this command holds a GlobalPlayer, not an
            // OfflinePunishData.
            PlayerPunishEvent event = new PlayerPunishEvent(null, punishment);
            plugin.getServer().getPluginManager().callEvent(event);
            // If a listener cancels the event, the kick is neither executed nor saved.
            if (event.isCancelled()) return;

            punishment.execute(sender);
            punishment.save();
        });
    }
}
