/*
 * Handles the unblacklist command and its three aliases in an async task, following the same path
 * as the other removal commands. It loads the named player's data and stops if they are not
 * blacklisted. Otherwise it marks the active blacklist removed with a flag-stripped reason, the
 * remover's name, the time and a silent flag. It renders the configured message and fires a
 * cancellable unpunish event. Only an uncancelled event leads to the removal packet and to saving
 * the punishment.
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

public class UnBlacklistCommand extends BaseCommand {

    @Override
    @Command(
            name = "unblacklist",
            aliases = {"unbl", "unblplayer", "unblacklistplayer"},
            permission = "punishments.command.unblacklist",
            inGameOnly = false
    )
    public void onCommand(CommandArgs command) {
        // Running asynchronously keeps the load and the save off the thread that dispatched the
        // command.
        Tasks.runAsync(plugin, () -> {
            CommandSender sender = command.getSender();
            String[] args = command.getArgs();

            // A player name plus at least one reason word is required. For example, "/unbl Steve"
            // prints the usage line.
            if (args.length < 2) {
                sender.sendMessage(CC.translate("&cUsage: /unblacklist <player> <reason> [-s]"));
                return;
            }

            // The target is looked up by the typed name; later messages use the loaded name.
            OfflinePunishData data = new OfflinePunishData(args[0]).load();

            if (!data.isBlacklisted()) {
                sender.sendMessage(Language.BLACKLIST_NOT_BLACKLISTED.toString().replace("<user>", data.getName()));
                return;
            }

            // Every word after the player name becomes the reason, joined in order, including any
            // flag words.
            String reason = StringUtils.buildMessage(args, 1);

            Punishment punishment = data.getActiveBlacklist();

            // Only the in-memory punishment changes here; persistence waits for save(true) after
            // the event is allowed.
            punishment.setActive(false);
            // The flag, as a word of its own anywhere in the joined reason, marks the removal silent
            // in either spelling.
            punishment.setRemovedSilent(StringUtils.hasFlag(reason, "-s", "-silent"));
            // The stripped text is what the placeholder and the stored record show, while the
            // packet further down receives the unstripped reason.
            punishment.setRemovedFor(StringUtils.removeFlags(reason, "-s", "-silent"));
            punishment.setRemovedBy(sender.getName());
            punishment.setWhenRemoved(System.currentTimeMillis());

            // The key varies only with the punishment's type and the silent flag, since the other
            // booleans are constants.
            String messageKey = PunishmentUtil.getKeyForMessage(punishment.getType(), false, false, punishment.isRemovedSilent(), true);

            Clickable clickable = plugin.getMessagesManager().getMessage(messageKey);

            // A key with no configured message stops the command silently, before any event,
            // packet or save.
            if (clickable == null) return;

            String userName = Hexa.INSTANCE.getPlayerManagement().getFormattedName(data.getName());

            // The existence check above used the raw message; this second lookup fills the sender,
            // target and reason placeholders, with the sender's display name used three times.
            clickable = plugin.getMessagesManager().getMessageWithReplacements(messageKey, new Replacement()
                    .add("<senderName>", getNameValue(sender))
                    .add("<user>", userName)
                    .add("<sender>", getNameValue(sender))
                    .add("<reason>", punishment.getRemovedFor())
                    .add("<coloredName>", getNameValue(sender)));

            PlayerUnPunishEvent event = new PlayerUnPunishEvent(data, punishment, clickable.getText());
            plugin.getServer().getPluginManager().callEvent(event);

            // A listener cancelling the event leaves the blacklist unsaved and unannounced.
            if (event.isCancelled()) return;

            // The packet carries the BLACKLIST type, the sender's display name twice, the plain
            // sender name, the target, the raw reason and the silent flag.
            new PlayerRemovePunishmentPacket(PunishmentType.BLACKLIST, getNameValue(sender), getNameValue(sender), sender.getName(), data.getName(), reason, punishment.isRemovedSilent()).send();

            punishment.save(true);
        });
    }

    /**
     * Builds the name shown for the sender: a player's highest rank colour before the name, a
     * fixed bold dark-red label for the console, and otherwise the plain name.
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
