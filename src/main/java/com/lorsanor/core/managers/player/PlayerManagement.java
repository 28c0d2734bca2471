/*
 * Holds the PlayerData of players on this server in a concurrent map keyed by UUID, which
 * PlayerListener fills at pre-login and empties at quit. For players who are not loaded, it falls
 * back to the stored profiles in Mongo. UUID lookups query the "uuid" field and name lookups query
 * "lowerCaseName", so name lookups ignore case. Profiles read from Mongo are built fresh through
 * load(Document) and are never put in the map.
 */
package com.lorsanor.core.managers.player;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.values.Permission;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.rank.RankData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import static com.mongodb.client.model.Filters.eq;

/**
 * Loaded data of the players on this server, and lookups of stored profiles.
 */
@Getter
public class PlayerManagement extends Handler {

    /**
     * Written from the async pre-login and read from async chat as well as the main thread, which
     * is why the map is concurrent.
     */
    private final Map<UUID, PlayerData> playerData = new ConcurrentHashMap<>();

    public PlayerManagement(Hexa plugin) {
        super(plugin);
    }

    public PlayerData getPlayerData(UUID uuid) {
        // Returns null for a player who is not loaded on this server.
        return playerData.get(uuid);
    }

    /**
     * A PlayerData loaded from the stored profile, or null when none is stored.
     */
    public PlayerData getOfflineData(UUID uuid) {
        Document document = plugin.getMongoManager().getDocumentation().find(eq("uuid", uuid.toString())).first();
        return document == null ? null : load(document);
    }

    public Document getDocument(String name) {
        // The name is lowercased before the query, so "Steve" and "steve" find the same profile.
        return plugin.getMongoManager().getDocumentation().find(eq("lowerCaseName", name.toLowerCase())).first();
    }

    /**
     * The stored spelling of the name, or the name as given when no profile is stored.
     */
    public String getFixedName(String name) {
        Document document = getDocument(name);
        return document == null ? name : document.getString("name");
    }

    /**
     * The name in the colour of the player's highest rank (the default rank's for unknown players).
     */
    public String getFormattedName(String name) {
        // A loaded player with a case-insensitive name match comes first, then the stored profile.
        // The default rank's colour, or no colour at all, is used only when both miss. The name is
        // always shown as passed in, not in its stored spelling.
        PlayerData data = playerData.values().stream().filter(loaded -> loaded.getPlayerName().equalsIgnoreCase(name)).findFirst().orElse(null);
        if (data == null) {
            Document document = getDocument(name);
            if (document != null) data = load(document);
        }
        if (data != null) return data.getHighestRank().getDisplayColor() + name;

        RankData defaultRank = plugin.getRankManagement().getDefaultRank();
        return (defaultRank == null ? "" : defaultRank.getDisplayColor()) + name;
    }

    public String getAddress(UUID uuid) {
        PlayerData data = playerData.get(uuid);
        if (data != null) return data.getAddress();

        // Online players are answered from memory, others from the stored "address" field; the
        // result is null when no profile is stored.
        Document document = plugin.getMongoManager().getDocumentation().find(eq("uuid", uuid.toString())).first();
        return document == null ? null : document.getString("address");
    }

    /**
     * Replaces the player's entry for this permission on this server (null for every server),
     * saves, and reloads the permissions of an online player.
     */
    public void setPermission(CommandSender sender, PlayerData data, String permission, boolean value, boolean tellSender, String server) {
        // Only an entry with the same permission (ignoring case) and the same scope is removed. A
        // null server matches only global entries, so setting "fly" for "hub" keeps an existing
        // global "fly" entry.
        data.getPermissions().removeIf(entry -> entry.getPermission().equalsIgnoreCase(permission)
                && (server == null ? entry.getServer() == null : server.equalsIgnoreCase(entry.getServer())));
        data.getPermissions().add(new Permission(permission, server, value));
        data.save();

        Player player = Bukkit.getPlayer(data.getUniqueId());
        if (player != null) data.loadAttachments(player);

        if (tellSender) {
            sender.sendMessage(Language.PERMISSION_SET.toString()
                    .replace("<permission>", permission)
                    .replace("<value>", String.valueOf(value))
                    .replace("<name>", data.getPlayerName()));
        }
    }

    private PlayerData load(Document document) {
        // The document's "uuid" must be a valid UUID string; UUID.fromString throws on a malformed
        // or missing value.
        PlayerData data = new PlayerData(UUID.fromString(document.getString("uuid")), document.getString("name"));
        data.load(document);
        return data;
    }
}
