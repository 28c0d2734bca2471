/*
 * Static helpers for the punishment system: theme colors read from the language file, a mapping
 * from punishment flags to message keys, an automatic ban when a player's active warnings reach a
 * configured limit, and a pre-login check. checkWarns schedules a console ban command through
 * Tasks.run, then in a Tasks.runAsync job clears warnings if configured and turns the triggering
 * punishment into a ban that it executes. checkPunishments refuses the login and drops the
 * player's cached data when the player or a linked alt is blocked, returning whether it did so.
 */
package com.lorsanor.core.managers.punishments.util;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.managers.punishments.alt.Alt;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.Replacement;
import com.lorsanor.core.utilities.general.DateUtils;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.punishment.Punishment;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class PunishmentUtil {

    /**
     * The color name under COLORS.MAIN goes through ChatColor.valueOf, which needs an exact
     * constant name. Any exception, such as a differently cased or unknown name, or a plugin
     * instance that is not ready yet, falls back to AQUA.
     */
    private static ChatColor MAIN_COLOR() {
        try {
            return ChatColor.valueOf(Hexa.INSTANCE.getLanguage().getString("COLORS.MAIN"));
        } catch (Exception ignored) {
            return ChatColor.AQUA;
        }
    }

    /**
     * Same lookup and AQUA fallback as MAIN_COLOR, for COLORS.MIDDLE.
     */
    private static ChatColor MIDDLE_COLOR() {
        try {
            return ChatColor.valueOf(Hexa.INSTANCE.getLanguage().getString("COLORS.MIDDLE"));
        } catch (Exception ignored) {
            return ChatColor.AQUA;
        }
    }

    /**
     * Same lookup and AQUA fallback as MAIN_COLOR, for COLORS.SECONDARY.
     */
    private static ChatColor SECONDARY_COLOR() {
        try {
            return ChatColor.valueOf(Hexa.INSTANCE.getLanguage().getString("COLORS.SECONDARY"));
        } catch (Exception ignored) {
            return ChatColor.AQUA;
        }
    }

    /**
     * These are computed once, when the class is initialized, so later edits to the language
     * colors do not show here until the class is loaded again.
     */
    public static ChatColor MAIN_COLOR = MAIN_COLOR();
    public static ChatColor SECONDARY_COLOR = SECONDARY_COLOR();
    public static ChatColor MIDDLE_COLOR = MIDDLE_COLOR();

    /**
     * Builds the message key from the flags. For example, BAN with ipRelative true, permanent
     * false, silent true and undo false gives "TEMP-IP-BAN-SILENT". ipRelative only matters for
     * BAN, undo is ignored for WARN and KICK, and permanent is ignored for BLACKLIST and KICK.
     */
    public static String getKeyForMessage(PunishmentType punishmentType, boolean ipRelative, boolean permanent, boolean silent, boolean undo) {
        switch (punishmentType) {
            case BAN -> {
                return undo ? (silent ? "UNBAN-SILENT" : "UNBAN") :
                        ipRelative ?
                                permanent ? silent ? "PERM-IP-BAN-SILENT" : "PERM-IP-BAN" : silent ? "TEMP-IP-BAN-SILENT" : "TEMP-IP-BAN"
                                : permanent ? silent ? "PERM-BAN-SILENT" : "PERM-BAN" : silent ? "TEMP-BAN-SILENT" : "TEMP-BAN";
            }
            case MUTE -> {
                return undo ? (silent ? "UNMUTE-SILENT" : "UNMUTE") :
                        permanent ? silent ? "PERM-MUTE-SILENT" : "PERM-MUTE" : silent ? "TEMP-MUTE-SILENT" : "TEMP-MUTE";
            }
            case WARN -> {
                return permanent ? silent ? "PERM-WARN-SILENT" : "PERM-WARN" : silent ? "TEMP-WARN-SILENT" : "TEMP-WARN";
            }
            case BLACKLIST -> {
                return undo ? (silent ? "UN-BLACKLIST-SILENT" : "UN-BLACKLIST") : silent ? "BLACKLIST-SILENT" : "BLACKLIST";
            }
            case KICK -> {
                return silent ? "KICK-SILENT" : "KICK";
            }
        }

        // Any type without a case above gets the empty string; a null type throws
        // NullPointerException at the switch instead.
        return "";
    }

    public static void checkWarns(Punishment punishmentAfterCreation, PlayerData playerData) {
        Hexa plugin = Hexa.INSTANCE;

        // The automatic ban is off unless WARNS.BAN_ON_REACHED_WARNS is true.
        if (!plugin.getLanguage().getBoolean("WARNS.BAN_ON_REACHED_WARNS")) {
            return;
        }

        int amountOfWarns = plugin.getLanguage().getInt("WARNS.MAX_ACTIVE_WARNS_TO_REACH");
        // -5 marks a permanent ban
        long time = -5;

        // "perm" or "permanent", in any case, keeps the -5 marker. Any other text is parsed, and a
        // parse result equal to -5 is replaced by the parse of "3d", so only those two words
        // request a permanent ban.
        if (!plugin.getLanguage().getString("WARNS.BAN.DURATION").equalsIgnoreCase("perm") &&
                !plugin.getLanguage().getString("WARNS.BAN.DURATION").equalsIgnoreCase("permanent")) {
            time = DateUtils.parseDateDiff(plugin.getLanguage().getString("WARNS.BAN.DURATION"), true);
            if (time == -5) {
                time = DateUtils.parseDateDiff("3d", true);
            }
        }

        // Counts WARN punishments that have not expired, including the new warning if it is
        // already in the list. With a limit of 3, two earlier active warns plus this one give 3 >=
        // 3, and the ban fires.
        if (playerData.getPunishData().getPunishments()
                .stream()
                .filter(p -> p.getType() == PunishmentType.WARN)
                .filter(p -> !p.hasExpired()).count() >= amountOfWarns) {

            if (time == -5) {
                // A permanent ban sends "ban <name> <reason>" with no duration. The other branch
                // puts the configured duration text between the name and the reason.
                Tasks.run(plugin, () ->
                        Bukkit.dispatchCommand(
                                Bukkit.getConsoleSender(),
                                "ban " + punishmentAfterCreation.getTargetName() + " " + plugin.getLanguage().getString("WARNS.BAN.REASON")
                        ));
            } else {
                Tasks.run(plugin, () ->
                        Bukkit.dispatchCommand(
                                Bukkit.getConsoleSender(),
                                "ban " + punishmentAfterCreation.getTargetName() + " " + plugin.getLanguage().getString("WARNS.BAN.DURATION") + " " +
                                        plugin.getLanguage().getString("WARNS.BAN.REASON")
                        ));
            }

            // The lambda below needs an effectively final copy of time.
            long finalTime = time;
            Tasks.runAsync(plugin, () -> {
                // Every WARN is deactivated and saved here, including ones that already expired.
                if (plugin.getLanguage().getBoolean("WARNS.REMOVE_ALL_ACTIVE_WARNS_ON_BAN")) {
                    // Every WARN is deactivated, expired or not, and each one is saved before the
                    // punishment below, which may be one of them, takes a new id.
                    playerData.getPunishData().getPunishments()
                            .stream().filter(p -> p.getType() == PunishmentType.WARN)
                            .forEach(warn -> {
                                warn.setActive(false);
                                warn.setRemovedBy("CONSOLE");
                                warn.setRemovedFor("Not entered.");
                                warn.setRemovedSilent(false);
                                warn.setWhenRemoved(System.currentTimeMillis());
                                warn.save(true);
                            });
                }

                // The object passed in is rewritten in place as a BAN with a fresh random id, so
                // after this it no longer describes the warning it was created for. All fields are
                // set before execute runs.
                punishmentAfterCreation.setType(PunishmentType.BAN);
                punishmentAfterCreation.setActive(true);
                // The -5 marker sets the permanent flag and is also stored as the duration time.
                punishmentAfterCreation.setPermanent(finalTime == -5);
                punishmentAfterCreation.setDurationTime(finalTime);
                punishmentAfterCreation.setTargetName(playerData.getPlayerName());
                punishmentAfterCreation.setTargetId(playerData.getUniqueId());
                punishmentAfterCreation.setId(UUID.randomUUID());
                punishmentAfterCreation.setReason(plugin.getLanguage().getString("WARNS.BAN.REASON"));
                punishmentAfterCreation.setAddedAt(System.currentTimeMillis());
                punishmentAfterCreation.setAddedBy("CONSOLE");
                punishmentAfterCreation.setEnteredDuration(plugin.getLanguage().getString("WARNS.BAN.DURATION"));
                punishmentAfterCreation.execute(Bukkit.getConsoleSender());
            });
        }
    }

    /**
     * Checks run in order: the player's own blacklist, then the player's own ban, then each alt
     * for a blacklist and then an IP ban. The first match disallows the login and returns true.
     */
    public static boolean checkPunishments(AsyncPlayerPreLoginEvent event, PlayerData playerData, String name, UUID uuid, Hexa plugin) {
        if (playerData.getPunishData().isBlacklisted()) {
            Punishment punishment = playerData.getPunishData().getActiveBlacklist();

            Replacement msg = new Replacement(
                    plugin.getMessagesManager().getKickMessage("BLACKLIST")
            );

            msg.add("<bannedUser>", punishment.getTargetName());
            msg.add("<executedBy>", punishment.getAddedBy());
            msg.add("<reason>", punishment.getReason());
            msg.add("<duration>", punishment.getNiceDuration());
            msg.add("<expire>", punishment.getNiceExpire());
            msg.add("<IPRelative>", punishment.isIPRelative() ? "&aYes" : "&cNo");

            // Every ", " in the rendered kick text becomes a line break, including any inside the
            // substituted reason or name.
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, msg.toString().replace(", ", "\n"));
            // The cached data for this uuid is dropped so a refused login leaves no entry in the
            // player map.
            plugin.getPlayerManagement().getPlayerData().remove(uuid);
            // Only online players holding hexa.punishments.join.alert get the alert. For a
            // blacklist the expiry is always shown as "Never".
            if (plugin.getCoreConfig().getBoolean("login.announce-tried-to-join-blacklisted")) {
                plugin.getServerManagement().getGlobalPlayers().values()
                        .stream()
                        .filter(player -> player.hasPermission("hexa.punishments.join.alert"))
                        .forEach(player -> player.sendMessage(Language.JOIN_BLACKLISTED.toString()
                                .replace("<player>", name)
                                .replace("<expire>", "Never")));
            }
            return true;
        } else if (playerData.getPunishData().isBanned()) {
            Punishment punishment = playerData.getPunishData().getActiveBan();

            // The kick template is chosen by permanence: PERM-BAN or TEMP-BAN.
            Replacement msg = new Replacement(
                    plugin.getMessagesManager().getKickMessage(punishment.isPermanent() ? "PERM-BAN" : "TEMP-BAN")
            );

            msg.add("<bannedUser>", punishment.getTargetName());
            msg.add("<executedBy>", punishment.getAddedBy());
            msg.add("<reason>", punishment.getReason());
            msg.add("<duration>", punishment.getNiceDuration());
            msg.add("<expire>", punishment.getNiceExpire());
            msg.add("<IPRelative>", punishment.isIPRelative() ? "&aYes" : "&cNo");

            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, msg.toString().replace(", ", "\n"));
            plugin.getPlayerManagement().getPlayerData().remove(uuid);
            // Banned-join alerts use their own config switch and show the ban's real expiry.
            if (plugin.getCoreConfig().getBoolean("login.announce-tried-to-join-banned")) {
                plugin.getServerManagement().getGlobalPlayers().values()
                        .stream()
                        .filter(player -> player.hasPermission("hexa.punishments.join.alert"))
                        .forEach(player -> player.sendMessage(Language.JOIN_BANNED.toString()
                                .replace("<player>", name)
                                .replace("<expire>", punishment.getNiceExpire())));
            }

            return true;
        } else {
            // On alts only blacklists and IP bans block the login; an ordinary ban on an alt does
            // not. The first alt that matches ends the loop.
            for (Alt alt : playerData.getAlts()) {
                if (alt.getPunishData().isBlacklisted()) {
                    Replacement msg = new Replacement(
                            plugin.getMessagesManager().getKickMessage("BLACKLIST-OTHER")
                    );

                    msg.add("<bannedUser>", alt.getName());
                    msg.add("<executedBy>", alt.getPunishData().getActiveBlacklist().getAddedBy());
                    msg.add("<reason>", alt.getPunishData().getActiveBlacklist().getReason());
                    msg.add("<duration>", alt.getPunishData().getActiveBlacklist().getNiceDuration());
                    msg.add("<expire>", alt.getPunishData().getActiveBlacklist().getNiceExpire());
                    // An alt blacklist always reports IP-relative as Yes, whatever the punishment
                    // itself records.
                    msg.add("<IPRelative>", "&aYes");

                    event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, msg.toString().replace(", ", "\n"));
                    plugin.getPlayerManagement().getPlayerData().remove(uuid);
                    if (plugin.getCoreConfig().getBoolean("login.announce-tried-to-join-blacklisted")) {
                        plugin.getServerManagement().getGlobalPlayers().values()
                                .stream()
                                .filter(player -> player.hasPermission("hexa.punishments.join.alert"))
                                .forEach(player -> player.sendMessage(Language.JOIN_BLACKLISTED.toString()
                                        .replace("<player>", name)
                                        .replace("<expire>", "Never")));
                    }

                    return true;
                } else if (alt.getPunishData().isIPBanned()) {
                    Replacement msg = new Replacement(
                            plugin.getMessagesManager().getKickMessage(alt.getPunishData().getActiveBan().isPermanent() ? "PERM-IP-BAN" : "TEMP-IP-BAN")
                    );

                    msg.add("<bannedUser>", alt.getName());
                    msg.add("<executedBy>", alt.getPunishData().getActiveBan().getAddedBy());
                    msg.add("<reason>", alt.getPunishData().getActiveBan().getReason());
                    msg.add("<duration>", alt.getPunishData().getActiveBan().getNiceDuration());
                    msg.add("<expire>", alt.getPunishData().getActiveBan().getNiceExpire());
                    msg.add("<IPRelative>", alt.getPunishData().getActiveBan().isIPRelative() ? "&aYes" : "&cNo");

                    event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, msg.toString().replace(", ", "\n"));
                    plugin.getPlayerManagement().getPlayerData().remove(uuid);
                    if (plugin.getCoreConfig().getBoolean("login.announce-tried-to-join-banned")) {
                        plugin.getServerManagement().getGlobalPlayers().values()
                                .stream()
                                .filter(player -> player.hasPermission("hexa.punishments.join.alert"))
                                .forEach(player -> player.sendMessage(Language.JOIN_BANNED.toString()
                                        .replace("<player>", name)
                                        .replace("<expire>", alt.getPunishData().getActiveBan().getNiceExpire())));
                    }

                    return true;
                }
            }
        }

        // Nothing matched, so the event is left as it was and the player data stays cached.
        return false;
    }
}
