/*
 * Handles the unmute command in an async task. It checks that the named player is muted, then
 * marks the active mute removed with reason, remover, time and silent flag. It renders the
 * configured removal message and fires a cancellable unpunish event. The removal packet is sent
 * and the punishment saved only when no listener cancels, so a cancel or a missing message leaves
 * storage untouched.
 */
package com.lorsanor.core.commands.punishments.undo;

import com.lorsanor.core.database.redis.packet.implement.punishments.PlayerRemovePunishmentPacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.managers.punishments.util.PunishmentUtil;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.chat.Clickable;
import com.lorsanor.core.utilities.chat.Replacement;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.general.StringUtils;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.events.impl.PlayerUnPunishEvent;
import com.zenvirex.core.api.player.OfflinePunishData;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.punishment.Punishment;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class UnMuteCommand extends BaseCommand {

    @Override
    @Command(
            name = "unmute",
            permission = "punishments.command.unmute",
            inGameOnly = false
    )
    public void onCommand(CommandArgs command) {
        // The body runs off the dispatching thread, so the data load and the save do not block it.
        Tasks.runAsync(plugin, () -> {
            CommandSender sender = command.getSender();
            String[] args = command.getArgs();

            // The player name and a one-word-or-longer reason are both required. For example,
            // "/unmute Steve" gets the usage line.
            if (args.length < 2) {
                sender.sendMessage(CC.translate("&cUsage: /unmute <player> <reason> [-s]"));
                return;
            }

            // The typed name is used for the lookup only; replies and the packet use the loaded
            // name.
            OfflinePunishData data = new OfflinePunishData(args[0]).load();

            if (!data.isMuted()) {
                sender.sendMessage(Language.MUTE_NOT_MUTED.toString().replace("<user>", data.getName()));
                return;
            }

            // The reason is every argument from index 1 on, joined, so flag words anywhere in it
            // are included at this point.
            String reason = StringUtils.buildMessage(args, 1);

            Punishment punishment = data.getActiveMute();

            // All of these changes stay in memory until save(true) runs after the event.
            punishment.setActive(false);
            // An "-s" or "-silent" word in the joined reason marks the removal silent. Example: "-s
            // spam was fixed" gives silent = true.
            punishment.setRemovedSilent(StringUtils.hasFlag(reason, "-s", "-silent"));
            // The stored reason drops the flag words. Example: "-s spam was fixed" is stored as
            // the reason without "-s".
            punishment.setRemovedFor(StringUtils.removeFlags(reason, "-s", "-silent"));
            punishment.setRemovedBy(sender.getName());
            punishment.setWhenRemoved(System.currentTimeMillis());

            // The key is chosen from the punishment's type and the silent flag; the remaining
            // boolean arguments never vary here.
            String messageKey = PunishmentUtil.getKeyForMessage(punishment.getType(), false, false, punishment.isRemovedSilent(), true);

            Clickable clickable = plugin.getMessagesManager().getMessage(messageKey);

            // A missing message ends the command early with nothing sent or saved.
            if (clickable == null) return;

            String userName = Hexa.INSTANCE.getPlayerManagement().getFormattedName(data.getName());

            // The placeholders are filled in a second lookup: the sender's display form is used
            // for three of them, the formatted target name for <user>, and the stripped reason for
            // <reason>.
            clickable = plugin.getMessagesManager().getMessageWithReplacements(messageKey, new Replacement()
                    .add("<senderName>", getNameValue(sender))
                    .add("<user>", userName)
                    .add("<sender>", getNameValue(sender))
                    .add("<reason>", punishment.getRemovedFor())
                    .add("<coloredName>", getNameValue(sender)));

            PlayerUnPunishEvent event = new PlayerUnPunishEvent(data, punishment, clickable.getText());
            plugin.getServer().getPluginManager().callEvent(event);

            // A cancelled event stops the command before the packet and the save.
            if (event.isCancelled()) return;

            // Sends the MUTE removal with the display name twice, the plain sender name, the
            // target, the raw reason and the silent flag.
            new PlayerRemovePunishmentPacket(PunishmentType.MUTE, getNameValue(sender), getNameValue(sender), sender.getName(), data.getName(), reason, punishment.isRemovedSilent()).send();

            punishment.save(true);
        });
    }

    /**
     * Chooses the sender's shown name: a rank-coloured name for a player, a bold dark-red label
     * for the console, and the plain name otherwise.
     */
    private String getNameValue(CommandSender sender) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
            return playerData.getHighestRank().getDisplayColor() + player.getName();
        } else if (sender instanceof ConsoleCommandSender) {
            return CC.translate("&4&lCONSOLE");
        } else
            return sender.getName();
    }
}
