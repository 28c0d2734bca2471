/*
 * Static helpers used across the plugin: console logging with colour codes, a snapshot of online
 * players, random ids, integer and JSON checks, and the punish-priority lookup. That lookup
 * combines the permissions the plugin has loaded with those Bukkit reports.
 */
package com.lorsanor.core.utilities;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.CC;
import com.zenvirex.core.api.player.PlayerData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class Utilities {

    private static final String PUNISH_PRIORITY = "hexa.punish.priority.";

    public static void log(String message) {
        Bukkit.getConsoleSender().sendMessage(CC.translate(message));
    }

    public static List<Player> getOnlinePlayers() {
        // Returns a new list that the caller can keep or change without touching Bukkit's
        // collection.
        return new ArrayList<>(Bukkit.getOnlinePlayers());
    }

    public static String randomString() {
        // Gives 32 hexadecimal characters: a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Like String.replaceFirst, but for the last match: replaceLast("a b ", " ", "") gives "a b".
     */
    public static String replaceLast(String text, String regex, String replacement) {
        // With (?s), the greedy (.*) takes everything, newlines included, up to the last match of
        // regex, and $1 puts it back. Both regex and replacement are read as regular-expression
        // syntax, so "$" and "\" in them are special.
        return text.replaceFirst("(?s)(.*)" + regex, "$1" + replacement);
    }

    public static boolean isInteger(String text) {
        try {
            // Accepts a leading sign and rejects null, blanks, decimals and values outside the int
            // range, all through the exception.
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isJson(Hexa plugin, String json, Type type) {
        try {
            // Any exception from Gson counts as not JSON, including valid JSON that cannot map to
            // type; an empty or null string parses to null without throwing and so counts as JSON.
            plugin.getGson().fromJson(json, type);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The highest N of the player's hexa.punish.priority.N permissions, read from the permissions
     * Hexa loaded for him and those Bukkit holds; 1 when he has none.
     */
    public static int getPunishPriority(Player player) {
        PlayerData playerData = Hexa.INSTANCE.getPlayerManagement().getPlayerData(player.getUniqueId());
        Stream<String> loaded = playerData == null ? Stream.empty() : playerData.getAllPermissionSafely().stream();
        // Only permissions whose value is true are counted, so a node set to false does not raise
        // the priority.
        Stream<String> bukkit = player.getEffectivePermissions().stream().filter(PermissionAttachmentInfo::getValue).map(PermissionAttachmentInfo::getPermission);

        // The prefix test ignores case while the substring keeps the original text, so
        // "HEXA.PUNISH.PRIORITY.5" gives 5. Suffixes such as "abc" or "5.1" are dropped by
        // isInteger, and nodes 3 and 10 together give 10.
        return Stream.concat(loaded, bukkit)
                .filter(permission -> permission.toLowerCase().startsWith(PUNISH_PRIORITY))
                .map(permission -> permission.substring(PUNISH_PRIORITY.length()))
                .filter(Utilities::isInteger)
                .mapToInt(Integer::parseInt)
                .max().orElse(1);
    }
}
