/*
 * Handles /blacklist and its aliases by creating a permanent, IP-relative BLACKLIST punishment
 * that takes no duration argument. Within an async task it loads the target's stored data and
 * rejects two fixed exempt accounts. It then applies the sender's priority check and the
 * already-blacklisted check, and treats every argument after the name as the reason. A
 * PlayerPunishEvent is fired, and if it is not cancelled the punishment is executed and then
 * saved.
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
import com.zenvirex.core.api.player.OfflinePunishData;
import com.zenvirex.core.api.punishment.Punishment;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BlacklistCommand extends BaseCommand {

    /**
     * /blacklist <user> <reason>
     */
    @Override
    @Command(name = "blacklist", inGameOnly = false, permission = "punishments.command.blacklist", aliases = {"bl", "blplayer", "blacklistplayer"})
    public void onCommand(CommandArgs command) {
        // Loading, checks and creation all run asynchronously; any early return only messages the
        // sender.
        Tasks.runAsync(plugin, () -> {
            CommandSender sender = command.getSender();
            String[] args = command.getArgs();
            if (args.length < 2) {
                sender.sendMessage(CC.translate("&cUsage: /blacklist <player> <reason> [-s] [-c]"));
                return;
            }
            OfflinePunishData data = new OfflinePunishData(args[0]).load();
            // these accounts are exempt from punishment
            if (data.getUniqueId().toString().equals("00000000-0000-4000-8000-000000000001") || data.getUniqueId().toString().equals("00000000-0000-4000-8000-000000000002")) {
                sender.sendMessage(CC.translate("&cNope."));
                return;
            }
            // Only in-game senders lacking the bypass permission are checked. They must outrank
            // the target strictly, so a sender at 2 cannot blacklist a target at 2.
            if ((sender instanceof Player) && !sender.hasPermission("hexa.punish.priority.bypass")) {
                if (Utilities.getPunishPriority((Player) sender) <= data.getPunishPriority()) {
                    sender.sendMessage(Language.CANT_PUNISH.toString());
                    return;
                }
            }
            // An existing blacklist stops the command, with the target's stored name placed into
            // the message.
            if (data.isBlacklisted()) {
                sender.sendMessage(Language.BLACKLIST_ALREADY_BLACKLISTED.toString().replace("<user>", data.getName()));
                return;
            }
            // No duration is parsed, so the reason always starts at args[1]. The length check
            // guarantees at least one word here.
            String reason = StringUtils.buildMessage(args, 1);
            // Flags are stripped and one outer space on each side is trimmed, purely so the test
            // below can reject an empty reason.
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
            // A random UUID identifies this blacklist record, apart from the target's UUID.
            Punishment punishment = new Punishment(plugin, UUID.randomUUID(), data.getName(), data.getUniqueId(), PunishmentType.BLACKLIST);
            punishment.setIPRelative(true);
            // The flags are detected in the raw reason, before they are removed for storage.
            punishment.setSilent(StringUtils.hasFlag(reason, "-s", "-silent"));
            punishment.setClear(StringUtils.hasFlag(reason, "-c", "-clear"));
            // Permanent is forced true, and neither a duration time nor an entered duration is
            // set.
            punishment.setPermanent(true);
            punishment.setAddedBy(sender.getName());
            punishment.setAddedAt(System.currentTimeMillis());
            punishment.setReason(StringUtils.removeFlags(reason, "-s", "-silent", "-c", "-clear"));

            PlayerPunishEvent event = new PlayerPunishEvent(data, punishment);
            plugin.getServer().getPluginManager().callEvent(event);
            // A listener that cancels the event stops the blacklist before it is executed or
            // saved.
            if (event.isCancelled()) return;

            punishment.execute(sender);
            punishment.save();
        });
    }
}
