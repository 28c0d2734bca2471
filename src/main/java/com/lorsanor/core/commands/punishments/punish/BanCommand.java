/*
 * Handles /ban and its tempban alias by building a BAN punishment for a named player that is not
 * IP-relative and is either permanent or timed. All the work runs in one async task. It loads the
 * target's stored punishment data and checks the sender's priority against the target's. It
 * refuses a target that is already banned, turns the second argument into a duration, and enforces
 * the seven-day and permanent-ban permissions. It then assembles the reason and flags, fires a
 * PlayerPunishEvent, and executes and saves the punishment only if no listener cancels the event.
 */
package com.lorsanor.core.commands.punishments.punish;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.DateUtils;
import com.lorsanor.core.utilities.general.StringUtils;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.events.impl.PlayerPunishEvent;
import com.zenvirex.core.api.player.OfflinePunishData;
import com.zenvirex.core.api.punishment.Punishment;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanCommand extends BaseCommand {

    /**
     * /ban <user> [optional:<duration>] <reason>
     */
    @Override
    @Command(name = "ban", inGameOnly = false, permission = "punishments.command.ban", aliases = "tempban")
    public void onCommand(CommandArgs command) {
        // Everything below runs off the calling thread. Each early return only sends a message to
        // the sender and leaves nothing created or stored.
        Tasks.runAsync(plugin, () -> {
            CommandSender sender = command.getSender();
            String[] args = command.getArgs();
            if (args.length < 2) {
                sender.sendMessage(CC.translate("&cUsage: /ban <player> [optional:<duration>] <reason> [-s] [-c]"));
                return;
            }
            // The target is resolved from the raw first argument and loaded before any check reads
            // its priority or ban state.
            OfflinePunishData data = new OfflinePunishData(args[0]).load();
            // Only in-game senders without the bypass permission face this check; console senders
            // skip it. The sender must rank strictly higher, so a sender at 3 against a target at
            // 3 is refused.
            if ((sender instanceof Player) && !sender.hasPermission("hexa.punish.priority.bypass")) {
                if (Utilities.getPunishPriority((Player) sender) <= data.getPunishPriority()) {
                    sender.sendMessage(Language.CANT_PUNISH.toString());
                    return;
                }
            }
            if (data.isBanned()) {
                sender.sendMessage(Language.BAN_ALREADY_BANNED.toString().replace("<user>", data.getName()));
                return;
            }
            // -5 is the sentinel for a permanent ban. It stays set only when args[1] is perm or
            // permanent, or when the parse below itself returns -5.
            long duration = -5;
            if (args[1].equalsIgnoreCase("perm") || args[1].equalsIgnoreCase("permanent")) {
                // permanent
            } else {
                duration = DateUtils.parseDateDiff(args[1], true);
                // The parsed value is treated as an absolute time in milliseconds, so subtracting
                // now and dividing by 1000 gives seconds ahead. A value 8 days out gives 691200,
                // which is above 604800 (7 days), so it is refused unless the sender has
                // hexa.staff.perm.
                if ((((duration - System.currentTimeMillis()) / 1000L) > 604800) && !sender.hasPermission("hexa.staff.perm")) {
                    sender.sendMessage(CC.translate("&cYou can't ban for more than 7 days!"));
                    return;
                }
            }
            // This runs after parsing, so it covers both the keyword and a parse that returned -5.
            if (duration == -5 && !sender.hasPermission("hexa.ban.permanent")) {
                sender.sendMessage(Language.PUNISH_CANT_PERMANENT_BAN.toString());
                return;
            }
            // The reason starts at index 2 after the permanent keyword or a parsed duration, else at
            // index 1.
            String reason = StringUtils.buildMessage(args, duration == -5 && !args[1].equalsIgnoreCase("perm") && !args[1].equalsIgnoreCase("permanent") ? 1 : 2);
            // finalReason exists only for the empty-reason test below: flags are stripped and one
            // leading and one trailing space are trimmed before the test.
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
            // A fresh random UUID identifies the punishment record itself, separate from the
            // target's own UUID passed next to it.
            Punishment punishment = new Punishment(plugin, UUID.randomUUID(), data.getName(), data.getUniqueId(), PunishmentType.BAN);
            punishment.setIPRelative(false);
            // The ban is not IP-relative, yet the target's stored address is still recorded on it.
            punishment.setTargetAddress(data.getAddress());
            // "-s" or "-silent", as a word of its own, marks the ban silent.
            punishment.setSilent(StringUtils.hasFlag(reason, "-s", "-silent"));
            // Flags are read from the raw reason before removal, so -c or -clear still sets clear.
            punishment.setClear(StringUtils.hasFlag(reason, "-c", "-clear"));
            punishment.setPermanent(duration == -5);
            punishment.setDurationTime(duration);
            // The duration text is kept exactly as typed, including the keyword perm.
            punishment.setEnteredDuration(args[1]);
            punishment.setAddedBy(sender.getName());
            punishment.setAddedAt(System.currentTimeMillis());
            // The stored reason is stripped again from the raw text rather than taken from
            // finalReason, so the trimming above does not apply to it.
            punishment.setReason(StringUtils.removeFlags(reason, "-s", "-silent", "-c", "-clear"));

            PlayerPunishEvent event = new PlayerPunishEvent(data, punishment);
            plugin.getServer().getPluginManager().callEvent(event);
            // If a listener cancels the event, the command stops here, before anything is executed
            // or saved.
            if (event.isCancelled()) return;

            punishment.execute(sender);
            punishment.save();
        });
    }
}
