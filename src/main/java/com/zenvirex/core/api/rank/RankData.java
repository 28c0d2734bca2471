/*
 * Holds one rank's display settings, weight, price, flags and permission lists, and moves them to
 * and from a Mongo document. load fills every field from a stored document, with a default for
 * each missing key. save writes every field back and upserts by name, so the two must keep the
 * same keys and formats. getAvailablePermissions filters the permission list by this server's name
 * from the essentials management. getDisplayColor builds the colour prefix used for display.
 */
package com.zenvirex.core.api.rank;

import com.lorsanor.core.enums.RankType;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.ColorUtil;
import com.lorsanor.core.utilities.gson.type.GsonType;
import com.lorsanor.core.values.RankPermission;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bson.Document;
import org.bukkit.ChatColor;

/**
 * A rank, stored in the Mongo "ranks" collection with one document per rank keyed by "name"; the
 * lists are stored as JSON strings.
 */
@Getter
@Setter
public class RankData {

    /**
     * Used for the Mongo collection, Gson and the server name; AccessLevel.NONE keeps Lombok from
     * generating a getter for it.
     */
    @Getter(AccessLevel.NONE)
    private final Hexa plugin;
    /**
     * prefix and suffix start empty and the colours white, so a rank built by the constructor and
     * saved unchanged stores those values.
     */
    private String name, id, prefix = "", suffix = "";
    private ChatColor color = ChatColor.WHITE, chatColor = ChatColor.WHITE;
    private int weight, coinsCost;
    private boolean defaultRank, bold, italic, purchasable, bungee;
    private RankType rankType = RankType.DEFAULT;
    /**
     * Starts as an empty list; load replaces each list with a new one parsed from JSON rather than
     * filling the existing one.
     */
    private List<RankPermission> permissions = new ArrayList<>();
    private List<String> bungeePermissions = new ArrayList<>(), inheritance = new ArrayList<>();

    public RankData(Hexa plugin, String name, String id) {
        this.plugin = plugin;
        this.name = name;
        this.id = id;
    }

    /**
     * The colour followed by bold and italic when set.
     */
    public String getDisplayColor() {
        // Example: color RED with bold true and italic false gives RED's code followed by BOLD's
        // code, and nothing for italic.
        return color.toString() + (bold ? ChatColor.BOLD.toString() : "") + (italic ? ChatColor.ITALIC.toString() : "");
    }

    /**
     * No field limits a rank to some servers, so every rank is usable on this one.
     */
    public boolean isAvailableOnServer() {
        return true;
    }

    /**
     * The available permissions whose server list is empty or names this server.
     */
    public List<String> getAvailablePermissions() {
        // Read on every call, so a change of server name shows on the next call.
        String server = plugin.getEssentialsManagement().getServerName();
        // A permission passes when it is available and its server list is null, empty, or holds
        // the server name ignoring case; e.g. servers ["test-1"] passes on server "Test-1". The
        // list order is kept.
        return permissions.stream()
                .filter(RankPermission::isAvailable)
                .filter(permission -> permission.getServers() == null || permission.getServers().isEmpty() || permission.getServers().stream().anyMatch(server::equalsIgnoreCase))
                .map(RankPermission::getPermission)
                .collect(Collectors.toList());
    }

    public void load(Document document) {
        // Unlike the other keys, name has no default and becomes null when the document lacks it.
        name = document.getString("name");
        // id keeps its current value when the key is missing.
        id = document.get("id", id);
        prefix = document.get("prefix", "");
        suffix = document.get("suffix", "");
        // valueOf needs an enum constant name such as "GRAY" and throws IllegalArgumentException
        // for any other text. A bad stored colour therefore stops the load part way, with the
        // earlier fields already set.
        color = ChatColor.valueOf(document.get("color", "WHITE"));
        chatColor = ChatColor.valueOf(document.get("chatColor", "WHITE"));
        weight = document.getInteger("weight", 0);
        coinsCost = document.getInteger("coinsCost", 0);
        defaultRank = document.getBoolean("defaultRank", false);
        bold = document.getBoolean("bold", false);
        italic = document.getBoolean("italic", false);
        purchasable = document.getBoolean("purchasable", false);
        bungee = document.getBoolean("bungee", false);
        // Same rule as the colours: the stored text must name a RankType constant.
        rankType = RankType.valueOf(document.get("rankType", "DEFAULT"));
        // Each list is stored as a JSON string; a missing key parses "[]" into an empty list.
        permissions = plugin.getGson().fromJson(document.get("permissions", "[]"), GsonType.RANK_PERMISSION);
        bungeePermissions = plugin.getGson().fromJson(document.get("bungeePermissions", "[]"), GsonType.STRING_LIST);
        inheritance = plugin.getGson().fromJson(document.get("inheritance", "[]"), GsonType.STRING_LIST);
    }

    public void save() {
        // Built new each time, so every key is written, and replaceOne below swaps the whole
        // stored document rather than merging fields.
        Document document = new Document();
        document.put("name", name);
        document.put("id", id);
        document.put("prefix", prefix);
        document.put("suffix", suffix);
        document.put("color", ColorUtil.convertChatColor(color));
        document.put("chatColor", ColorUtil.convertChatColor(chatColor));
        document.put("weight", weight);
        document.put("coinsCost", coinsCost);
        document.put("defaultRank", defaultRank);
        document.put("bold", bold);
        document.put("italic", italic);
        document.put("purchasable", purchasable);
        document.put("bungee", bungee);
        // Stored by constant name so that load's RankType.valueOf can read it back.
        document.put("rankType", rankType.name());
        document.put("permissions", plugin.getGson().toJson(permissions, GsonType.RANK_PERMISSION));
        document.put("bungeePermissions", plugin.getGson().toJson(bungeePermissions, GsonType.STRING_LIST));
        document.put("inheritance", plugin.getGson().toJson(inheritance, GsonType.STRING_LIST));

        // Matches on the current name and inserts when nothing matches; after a rename, the
        // document under the old name is left as it was.
        plugin.getMongoManager().getRanks().replaceOne(Filters.eq("name", name), document, new UpdateOptions().upsert(true));
    }
}
