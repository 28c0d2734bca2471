/*
 * Handles /mute and its tempmute alias by building a MUTE punishment, permanent or timed, for a
 * named player. In an async task it loads the target's stored data, rejects two fixed exempt
 * accounts, and applies the priority and already-muted checks. It parses the optional duration
 * under a seven-day cap and a permanent-mute permission, then collects the reason and the silent
 * flag. The punishment is executed and then saved only if the fired PlayerPunishEvent is not
 * cancelled. No IP-relative or clear setting is set on it.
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

public class MuteCommand extends BaseCommand {

    /**
     * /mute <user> [optional:<duration>] <reason>
     */
    @Override
    @Command(name = "mute", permission = "punishments.command.mute", inGameOnly = false, aliases = "tempmute")
    public void onCommand(CommandArgs command) {
        // Every step runs asynchronously inside this task; early returns only message the sender.
        Tasks.runAsync(plugin, () -> {
            CommandSender sender = command.getSender();
            String[] args = command.getArgs();
            if (args.length < 2) {
                sender.sendMessage(CC.translate("&cUsage: /mute <player> [optional:<duration>] <reason> [-s]"));
                return;
            }
            // The target is loaded from the raw first argument before any check reads its priority
            // or mute state.
            OfflinePunishData data = new OfflinePunishData(args[0]).load();
            // these accounts are exempt from punishment
            if (data.getUniqueId().toString().equals("00000000-0000-4000-8000-000000000001") || data.getUniqueId().toString().equals("00000000-0000-4000-8000-000000000002")) {
                sender.sendMessage(CC.translate("&cNope."));
                return;
            }
            // Console senders and bypass holders skip this check. Other senders must outrank the
            // target strictly, so 4 against 4 is refused.
            if ((sender instanceof Player) && !sender.hasPermission("hexa.punish.priority.bypass")) {
                if (Utilities.getPunishPriority((Player) sender) <= data.getPunishPriority()) {
                    sender.sendMessage(Language.CANT_PUNISH.toString());
                    return;
                }
            }
            // An existing mute ends the command, with <user> replaced by the stored name.
            if (data.isMuted()) {
                sender.sendMessage(Language.MUTE_ALREADY_MUTED.toString().replace("<user>", data.getName()));
                return;
            }
            // -5 is the permanent-mute sentinel. It is kept only for perm or permanent, or when
            // the parse itself returns -5.
            long duration = -5;
            if (args[1].equalsIgnoreCase("perm") || args[1].equalsIgnoreCase("permanent")) {
                // permanent
            } else {
                duration = DateUtils.parseDateDiff(args[1], true);
                // The parsed value is an absolute time in milliseconds; subtracting now and
                // dividing by 1000 gives seconds ahead. A mute 10 days out gives 864000, which is
                // above 604800 (7 days), so it needs hexa.staff.perm.
                if ((((duration - System.currentTimeMillis()) / 1000L) > 604800) && !sender.hasPermission("hexa.staff.perm")) {
                    sender.sendMessage(CC.translate("&cYou can't mute for more than 7 days!"));
                    return;
                }
            }
            // This is checked after parsing, so hexa.mute.permanent is needed for both the keyword
            // and a parse returning -5.
            if (duration == -5 && !sender.hasPermission("hexa.mute.permanent")) {
                sender.sendMessage(Language.PUNISH_CANT_PERMANENT_MUTE.toString());
                return;
            }
            // The reason starts at index 2 after the permanent keyword or a duration, else at index
            // 1.
            String reason = StringUtils.buildMessage(args, duration == -5 && !args[1].equalsIgnoreCase("perm") && !args[1].equalsIgnoreCase("permanent") ? 1 : 2);
            // The flag-free, trimmed copy decides only whether a reason was given; the stored
            // reason is built separately below.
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
            // A random UUID identifies the mute record itself, apart from the target's UUID.
            Punishment punishment = new Punishment(plugin, UUID.randomUUID(), data.getName(), data.getUniqueId(), PunishmentType.MUTE);
            // The silent flag is read from the raw reason before any removal.
            punishment.setSilent(StringUtils.hasFlag(reason, "-s", "-silent"));
            // Permanence follows the sentinel, so a permanent mute also stores -5 as its duration
            // time.
            punishment.setPermanent(duration == -5);
            punishment.setDurationTime(duration);
            // The duration text is kept exactly as typed, including the perm keyword.
            punishment.setEnteredDuration(args[1]);
            punishment.setAddedBy(sender.getName());
            punishment.setAddedAt(System.currentTimeMillis());
            // Only -s and -silent are removed for the stored reason, and it gets none of
            // finalReason's trimming.
            punishment.setReason(StringUtils.removeFlags(reason, "-s", "-silent"));

            PlayerPunishEvent event = new PlayerPunishEvent(data, punishment);
            plugin.getServer().getPluginManager().callEvent(event);
            // A cancelling listener stops the mute before it is executed or saved.
            if (event.isCancelled()) return;

            punishment.execute(sender);
            punishment.save();
        });
    }
}
