/*
 * Handles /banip and its aliases by building an IP-relative BAN punishment, permanent or timed,
 * for a named player. Inside one async task it loads the target's stored data and turns away two
 * fixed exempt accounts. It applies the sender's priority check and the already-IP-banned check,
 * parses the duration, enforces the permanent-ban permission, and collects the reason and flags.
 * It then fires a PlayerPunishEvent and, unless a listener cancels it, executes the punishment and
 * then saves it. Any parsed duration is accepted without an upper limit.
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

public class BanIPCommand extends BaseCommand {

    /**
     * /banip <user> [optional:<duration>] <reason>
     */
    @Override
    @Command(name = "banip", inGameOnly = false, permission = "punishments.command.banip", aliases = {"tempbanip", "ipban", "iptempban"})
    public void onCommand(CommandArgs command) {
        // All loading and checking happens inside this async task; an early return leaves no
        // punishment created.
        Tasks.runAsync(plugin, () -> {
            CommandSender sender = command.getSender();
            String[] args = command.getArgs();
            if (args.length < 2) {
                sender.sendMessage(CC.translate("&cUsage: /banip <player> [optional:<duration>] <reason> [-s] [-c]"));
                return;
            }
            OfflinePunishData data = new OfflinePunishData(args[0]).load();
            // these accounts are exempt from punishment
            if (data.getUniqueId().toString().equals("00000000-0000-4000-8000-000000000001") || data.getUniqueId().toString().equals("00000000-0000-4000-8000-000000000002")) {
                sender.sendMessage(CC.translate("&cNope."));
                return;
            }
            // Console senders and holders of the bypass permission skip this check. Otherwise the
            // sender's priority must be strictly greater than the target's, so equal ranks are
            // refused.
            if ((sender instanceof Player) && !sender.hasPermission("hexa.punish.priority.bypass")) {
                if (Utilities.getPunishPriority((Player) sender) <= data.getPunishPriority()) {
                    sender.sendMessage(Language.CANT_PUNISH.toString());
                    return;
                }
            }
            // This reads the IP-ban state rather than the plain ban state, but reuses the ban
            // message with <user> filled by the stored name.
            if (data.isIPBanned()) {
                sender.sendMessage(Language.BAN_ALREADY_BANNED.toString().replace("<user>", data.getName()));
                return;
            }
            // -5 marks a permanent IP ban. It survives only the perm or permanent keyword, or a
            // parse that itself returns -5.
            long duration = -5;
            if (args[1].equalsIgnoreCase("perm") || args[1].equalsIgnoreCase("permanent")) {
                // permanent
            } else {
                // The parsed value is used as returned, with no cap on how far ahead it lies.
                duration = DateUtils.parseDateDiff(args[1], true);
            }
            // This runs after parsing, so the keyword path and a parse returning -5 both need
            // hexa.ban.permanent.
            if (duration == -5 && !sender.hasPermission("hexa.ban.permanent")) {
                sender.sendMessage(Language.PUNISH_CANT_PERMANENT_BAN.toString());
                return;
            }
            // The reason begins at index 2 after the permanent keyword or a duration, else at 1.
            String reason = StringUtils.buildMessage(args, duration == -5 && !args[1].equalsIgnoreCase("perm") && !args[1].equalsIgnoreCase("permanent") ? 1 : 2);
            // The flag-stripped and trimmed copy is used only to reject a reason that is empty
            // once flags are removed.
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
            // A random UUID names the punishment record; the target's UUID and name come from the
            // loaded data.
            Punishment punishment = new Punishment(plugin, UUID.randomUUID(), data.getName(), data.getUniqueId(), PunishmentType.BAN);
            // This ban is marked IP-relative, and no target address is set on it here.
            punishment.setIPRelative(true);
            // Both flags are read from the untouched reason text, before removeFlags strips them.
            punishment.setSilent(StringUtils.hasFlag(reason, "-s", "-silent"));
            punishment.setClear(StringUtils.hasFlag(reason, "-c", "-clear"));
            // Permanence is derived only from the sentinel, so a permanent ban also carries -5 as
            // its duration time.
            punishment.setPermanent(duration == -5);
            punishment.setDurationTime(duration);
            punishment.setEnteredDuration(args[1]);
            punishment.setAddedBy(sender.getName());
            punishment.setAddedAt(System.currentTimeMillis());
            // The saved reason is re-derived from the raw text, without the trimming that
            // finalReason received.
            punishment.setReason(StringUtils.removeFlags(reason, "-s", "-silent", "-c", "-clear"));

            PlayerPunishEvent event = new PlayerPunishEvent(data, punishment);
            plugin.getServer().getPluginManager().callEvent(event);
            // A cancelling listener prevents both execute and save.
            if (event.isCancelled()) return;

            punishment.execute(sender);
            punishment.save();
        });
    }
}
