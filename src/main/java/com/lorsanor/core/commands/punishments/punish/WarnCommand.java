/*
 * Handles /warn by building a WARN punishment that may be permanent or carry a duration. In an
 * async task it loads the target's stored data, rejects two fixed exempt accounts, and applies the
 * priority check. It then parses the optional duration, gathers the reason, and fires a
 * PlayerPunishEvent, executing and saving the warning unless a listener cancels it. There is no
 * already-warned check and no permission gate on permanent warnings.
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

public class WarnCommand extends BaseCommand {

    /**
     * /warn <user> [optional:<duration>] <reason>
     */
    @Override
    @Command(name = "warn", permission = "punishments.command.warn", inGameOnly = false)
    public void onCommand(CommandArgs command) {
        // Loading and every check run inside this async task; each early return leaves nothing
        // created.
        Tasks.runAsync(plugin, () -> {
            CommandSender sender = command.getSender();
            String[] args = command.getArgs();
            if (args.length < 2) {
                sender.sendMessage(CC.translate("&cUsage: /warn <player> [optional:<duration>] <reason> [-s]"));
                return;
            }
            OfflinePunishData data = new OfflinePunishData(args[0]).load();
            // these accounts are exempt from punishment
            if (data.getUniqueId().toString().equals("00000000-0000-4000-8000-000000000001") || data.getUniqueId().toString().equals("00000000-0000-4000-8000-000000000002")) {
                sender.sendMessage(CC.translate("&cNope."));
                return;
            }
            // Only in-game senders without the bypass permission are compared, and they need a
            // strictly higher priority than the target.
            if ((sender instanceof Player) && !sender.hasPermission("hexa.punish.priority.bypass")) {
                if (Utilities.getPunishPriority((Player) sender) <= data.getPunishPriority()) {
                    sender.sendMessage(Language.CANT_PUNISH.toString());
                    return;
                }
            }
            // -5 marks a permanent warning. It holds only for perm or permanent, or when the parse
            // itself returns -5.
            long duration = -5;
            if (args[1].equalsIgnoreCase("perm") || args[1].equalsIgnoreCase("permanent")) {
                // permanent
            } else {
                duration = DateUtils.parseDateDiff(args[1], true);
                // The cap here applies to senders holding hexa.staff.trial. A value 8 days ahead
                // gives 691200 seconds, which is above 604800, so such a sender is refused, while
                // others pass with any length.
                if ((((duration - System.currentTimeMillis()) / 1000L) > 604800) && sender.hasPermission("hexa.staff.trial")) {
                    sender.sendMessage(CC.translate("&cYou can't ban for more than 7 days!"));
                    return;
                }
            }
            // The reason starts at index 2 after the permanent keyword or a parsed duration, else at 1.
            String reason = StringUtils.buildMessage(args, duration == -5 && !args[1].equalsIgnoreCase("perm") && !args[1].equalsIgnoreCase("permanent") ? 1 : 2);
            // The stripped and trimmed copy serves only the empty-reason test; the saved reason is
            // built again from the raw text.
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
            // A random UUID identifies the warning record, separate from the target's UUID.
            Punishment punishment = new Punishment(plugin, UUID.randomUUID(), data.getName(), data.getUniqueId(), PunishmentType.WARN);
            // The silent flag is taken from the raw reason, before the flags are stripped.
            punishment.setSilent(StringUtils.hasFlag(reason, "-s", "-silent"));
            // Permanence follows the sentinel, so a permanent warning stores -5 as its duration
            // time.
            punishment.setPermanent(duration == -5);
            punishment.setDurationTime(duration);
            // The duration text is kept as typed, including the perm keyword.
            punishment.setEnteredDuration(args[1]);
            punishment.setAddedBy(sender.getName());
            punishment.setAddedAt(System.currentTimeMillis());
            // Only -s and -silent are removed here, and the text is not trimmed.
            punishment.setReason(StringUtils.removeFlags(reason, "-s", "-silent"));

            PlayerPunishEvent event = new PlayerPunishEvent(data, punishment);
            plugin.getServer().getPluginManager().callEvent(event);
            // If a listener cancels the event, the warning is neither executed nor saved.
            if (event.isCancelled()) return;

            punishment.execute(sender);
            punishment.save();
        });
    }
}
