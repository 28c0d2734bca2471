/*
 * Handles the unban command off the main thread. It loads the named player's punishment data,
 * marks the active ban as removed with a reason, remover, time and silent flag, and renders the
 * configured broadcast text. It then fires a cancellable unpunish event, and only if no listener
 * cancels does it send a removal packet and save the punishment. getNameValue supplies the
 * sender's display form for each placeholder and for the packet.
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

public class UnBanCommand extends BaseCommand {

    @Override
    @Command(
            name = "unban",
            permission = "punishments.command.unban",
            inGameOnly = false
    )
    public void onCommand(CommandArgs command) {
        // The whole body runs in an async task, so the data load and the save do not hold up the
        // thread that dispatched the command.
        Tasks.runAsync(plugin, () -> {
            CommandSender sender = command.getSender();
            String[] args = command.getArgs();

            // Two words are the minimum: the player name and a reason of at least one word. For
            // example, "/unban Steve" alone gets the usage line.
            if (args.length < 2) {
                sender.sendMessage(CC.translate("&cUsage: /unban <player> <reason> [-s]"));
                return;
            }

            // The target is found by the typed name, and from here on the loaded name from
            // data.getName() is used in messages and the packet.
            OfflinePunishData data = new OfflinePunishData(args[0]).load();

            if (!data.isBanned()) {
                sender.sendMessage(Language.BAN_NOT_BANNED.toString().replace("<user>", data.getName()));
                return;
            }

            // Joins every argument from index 1 onward into one reason. Example: args ["Steve",
            // "appeal", "accepted", "-s"] gives "appeal accepted -s".
            String reason = StringUtils.buildMessage(args, 1);

            // Reached only after the isBanned check has passed.
            Punishment punishment = data.getActiveBan();

            // These setters change the punishment in memory; it is written out only by save(true)
            // at the end, after the event.
            punishment.setActive(false);
            // The silent flag, as a word of its own, can sit anywhere in the reason, and either form
            // sets it. Example: "appeal accepted -s" gives silent = true.
            punishment.setRemovedSilent(StringUtils.hasFlag(reason, "-s", "-silent"));
            // The stored reason has the flag words stripped, while the packet below still gets the
            // raw reason with them.
            punishment.setRemovedFor(StringUtils.removeFlags(reason, "-s", "-silent"));
            punishment.setRemovedBy(sender.getName());
            punishment.setWhenRemoved(System.currentTimeMillis());

            // Only the silent flag varies between calls here; the other three boolean arguments
            // are fixed for a removal.
            String messageKey = PunishmentUtil.getKeyForMessage(punishment.getType(), false, false, punishment.isRemovedSilent(), true);

            Clickable clickable = plugin.getMessagesManager().getMessage(messageKey);

            // With no message configured for the key, the command ends with no reply, event,
            // packet or save.
            if (clickable == null) return;

            String userName = Hexa.INSTANCE.getPlayerManagement().getFormattedName(data.getName());

            // The message is fetched again with its placeholders filled; the first lookup served
            // as the existence check. Three placeholders take the same sender display name.
            clickable = plugin.getMessagesManager().getMessageWithReplacements(messageKey, new Replacement()
                    .add("<senderName>", getNameValue(sender))
                    .add("<user>", userName)
                    .add("<sender>", getNameValue(sender))
                    .add("<reason>", punishment.getRemovedFor())
                    .add("<coloredName>", getNameValue(sender)));

            PlayerUnPunishEvent event = new PlayerUnPunishEvent(data, punishment, clickable.getText());
            plugin.getServer().getPluginManager().callEvent(event);

            // On cancel, nothing is sent or saved, and the sender gets no reply from this method.
            if (event.isCancelled()) return;

            // The display name goes in twice, followed by the plain sender name, the target name,
            // the unstripped reason and the silent flag.
            new PlayerRemovePunishmentPacket(PunishmentType.BAN, getNameValue(sender), getNameValue(sender), sender.getName(), data.getName(), reason, punishment.isRemovedSilent()).send();

            punishment.save(true);
        });
    }

    /**
     * A player gets the display colour of their highest rank in front of the name, the console
     * gets a fixed bold dark-red label, and any other sender gets its plain name.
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
