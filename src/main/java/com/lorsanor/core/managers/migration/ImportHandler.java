/*
 * Rebuilds plugin data from YAML exports kept in an "exported-data" folder under the plugin's data
 * folder, with player files in a nested "player-data" folder. The constructor makes both folders.
 * startImporting then runs ranks, tags, punishments and player data in that order. Ranks and tags
 * replace the in-memory lists and are saved in one call at the end of their step. Punishments and
 * players are converted into Document form and saved entry by entry. The inProgress flag is true
 * while an import runs, and a runtime failure reloads ranks and tags from storage before it is
 * rethrown.
 */
package com.lorsanor.core.managers.migration;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.enums.RankType;
import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.old.GrantSerilization;
import com.lorsanor.core.old.ReportSerilization;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.general.DateUtils;
import com.lorsanor.core.utilities.general.StringUtils;
import com.lorsanor.core.utilities.gson.type.GsonType;
import com.lorsanor.core.values.Permission;
import com.lorsanor.core.values.RankPermission;
import com.lorsanor.core.values.Report;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.punishment.Punishment;
import com.zenvirex.core.api.rank.RankData;
import com.zenvirex.core.api.rank.grant.Grant;
import com.zenvirex.core.api.tags.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class ImportHandler extends Handler {

    private boolean inProgress;
    private File dataDirectory;
    private File playerDataDirectory;

    public ImportHandler(Hexa plugin) {
        super(plugin);
        this.inProgress = false;

        try {
            // The player-data folder is created inside this one, so this block has to run first;
            // mkdir creates only this last level, and its boolean result is ignored.
            this.dataDirectory = new File(plugin.getDataFolder(), "exported-data");
            if (!this.dataDirectory.exists()) {
                this.dataDirectory.mkdir();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            this.playerDataDirectory = new File(dataDirectory, "player-data");
            if (!this.playerDataDirectory.exists()) {
                this.playerDataDirectory.mkdir();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Steps run in a fixed order, and each is skipped when its file is absent. One bad entry stops
     * the remaining steps; inProgress is reset either way.
     */
    public void startImporting() {
        // Other code can read this flag through isInProgress; the finally block clears it even
        // when the import throws.
        this.inProgress = true;
        long time = System.currentTimeMillis();
        try {
            Utilities.log("&eImporting ranks..");
            File fRanks = new File(dataDirectory, "ranks.yml");
            if (fRanks.exists()) {
                // The list is emptied before parsing, so after this step only ranks from the file
                // remain; nothing is saved until every key has been read.
                plugin.getRankManagement().getRanks().clear();
                YamlConfiguration config = YamlConfiguration.loadConfiguration(fRanks);
                config.getKeys(false).forEach(key -> {
                    RankData rankData = new RankData(plugin, config.getString(key + ".name"), Utilities.randomString());
                    // Permissions come in two shapes: with no string value under the key they are
                    // read as a plain list of nodes, each becoming an enabled RankPermission with
                    // no extra entries; a string that parses as rank-permission JSON replaces the
                    // list as a whole.
                    if (config.getString(key + ".permissions", null) == null) {
                        config.getStringList(key + ".permissions").forEach(v -> {
                            rankData.getPermissions().add(new RankPermission(v, new ArrayList<>(), true));
                        });
                    }else {
                        if (Utilities.isJson(plugin, config.getString(key + ".permissions"), GsonType.RANK_PERMISSION)) {
                            rankData.setPermissions(plugin.getGson().fromJson(config.getString(key + ".permissions"), GsonType.RANK_PERMISSION));
                        }else {
                            config.getStringList(key + ".permissions").forEach(v -> {
                                rankData.getPermissions().add(new RankPermission(v, new ArrayList<>(), true));
                            });
                        }
                    }

                    rankData.setBungeePermissions(config.getStringList(key + ".bungee-permissions"));
                    rankData.setPrefix(config.getString(key + ".prefix"));
                    rankData.setSuffix(config.getString(key + ".suffix"));
                    rankData.setDefaultRank(config.getBoolean(key + ".default-rank"));
                    rankData.setInheritance(config.getStringList(key + ".inheritance"));
                    rankData.setWeight(config.getInt(key + ".weight"));
                    rankData.setBold(config.getBoolean(key + ".bold"));
                    rankData.setItalic(config.getBoolean(key + ".italic"));
                    rankData.setPurchasable(config.getBoolean(key + ".purchasable"));
                    rankData.setCoinsCost(config.getInt(key + ".coinsCost"));
                    rankData.setBungee(config.getBoolean(key + ".bungee"));
                    // A missing type falls back to "DEFAULT", but an unknown name makes valueOf
                    // throw IllegalArgumentException, which ends the whole import through the
                    // outer catch.
                    rankData.setRankType(RankType.valueOf(config.getString(key + ".type", "DEFAULT")));

                    ChatColor rankColor;
                    try {
                        // A missing key gives a null name, so valueOf throws and gray is used; an
                        // unknown name such as "PINK" does the same, and the console is told which
                        // value failed.
                        rankColor = ChatColor.valueOf(config.getString(key + ".rank-color"));
                    }catch (Exception ex) {
                        Bukkit.getConsoleSender().sendMessage(CC.translate(Language.PREFIX.toString() + "&cFailed to set &e" + config.getString(key + ".rank-color") + " &cas color, using gray for now."));
                        rankColor = ChatColor.GRAY;
                    }
                    rankData.setColor(rankColor);

                    ChatColor chatColor;
                    try {
                        // Unlike the rank color, a bad or missing chat color falls back to white
                        // with no console message.
                        chatColor = ChatColor.valueOf(config.getString(key + ".chat-color"));
                    }catch (Exception ex) {
                        chatColor = ChatColor.WHITE;
                    }
                    rankData.setChatColor(chatColor);
                    plugin.getRankManagement().getRanks().add(rankData);
                });

                // One save after the loop, so a rank that throws partway leaves stored ranks as
                // they were for the catch block to reload.
                plugin.getRankManagement().saveRanks();
                Utilities.log("&aRanks have been imported!");
            }

            Utilities.log("&eImporting tags..");
            File fTags = new File(dataDirectory, "tags.yml");
            if (fTags.exists()) {
                // As with ranks, the current tags are dropped and only those in the file remain
                // once saveTags runs.
                plugin.getTagManagement().getTags().clear();
                YamlConfiguration config = YamlConfiguration.loadConfiguration(fTags);
                config.getKeys(false).forEach(key -> {
                    ChatColor chatColor;
                    try {
                        // A null or unknown color name makes valueOf throw, so the tag gets white
                        // and the value is reported to the console.
                        chatColor = ChatColor.valueOf(config.getString(key + ".color"));
                    }catch (Exception ex) {
                        Bukkit.getConsoleSender().sendMessage(CC.translate(Language.PREFIX.toString() + "&cFailed to set &e" + config.getString(key + ".color") + " &cas color, using white for now."));
                        chatColor = ChatColor.WHITE;
                    }

                    Tag tag = new Tag(plugin, config.getString(key + ".name"));
                    tag.setPrefix(config.getString(key + ".prefix"));
                    tag.setWeight(config.getInt(key + ".weight"));
                    tag.setColor(chatColor);
                    plugin.getTagManagement().getTags().add(tag);
                });

                plugin.getTagManagement().saveTags();
                Utilities.log("&aTags have been imported!");
            }

            Utilities.log("&eImporting punishments..");
            File fPunishments = new File(dataDirectory, "punishments.yml");
            if (fPunishments.exists()) {
                // Unlike ranks and tags, existing punishments are not cleared first; each entry is
                // saved on its own as soon as it is built.
                YamlConfiguration config = YamlConfiguration.loadConfiguration(fPunishments);
                // Each name is both a top-level section in the file and, once upper-cased, a
                // PunishmentType constant, e.g. "warn" becomes WARN; a missing section is skipped.
                Arrays.asList("ban", "mute", "kick", "warn", "blacklist").forEach(key -> {
                    ConfigurationSection section = config.getConfigurationSection(key);
                    if (section != null) {
                        section.getKeys(false).forEach(v -> {
                            // Each entry holds a JSON string; it gets a new random id that
                            // replaces any id it carried, a lower-cased copy of its name, and the
                            // type taken from its section.
                            Document document = Document.parse(config.getString(key + "." + v));
                            document.put("id", UUID.randomUUID().toString());
                            document.put("nameLoewerCase", document.getString("name").toLowerCase());
                            document.put("type", PunishmentType.valueOf(key.toUpperCase()).toString());
                            Punishment punishment = new Punishment(document);
                            punishment.save();
                        });
                        Utilities.log("&9Imported punishment type &7(&c" + key + "&7)");
                    }
                });
                Utilities.log("&aPunishments have been successfully imported!");
            }

            Utilities.log("&eImporting player data and punish data..");
            File fPlayerData = new File(this.playerDataDirectory, "playerData.yml");
            File fPunishData = new File(this.playerDataDirectory, "punishData.yml");
            if (fPlayerData.exists()) {
                YamlConfiguration config = YamlConfiguration.loadConfiguration(fPlayerData);
                config.getKeys(false).forEach(key -> {
                    // Each top-level key holds one player as a JSON string whose grants,
                    // permissions, reports and notes fields are still in the older string
                    // encodings.
                    Document document = Document.parse(config.getString(key));
                    List<Grant> oldGrants = GrantSerilization.deserilizeGrants(document.getString("grants"));
                    List<String> oldPerms = StringUtils.getListFromString(document.getString("permissions"));
                    List<Report> oldReports = ReportSerilization.deserilizeReports(document.getString("reports"));
                    List<String> oldNotes = StringUtils.getListFromString(document.getString("notes"));

                    // The old fields are removed and then written back under the same keys as Gson
                    // JSON, so the loaded document carries only the new format.
                    document.remove("grants");
                    document.remove("permissions");
                    document.remove("reports");
                    document.remove("notes");

                    List<Permission> permissions = new ArrayList<Permission>();
                    // Old permissions are plain node strings; each becomes an enabled Permission
                    // with a null second value.
                    oldPerms.forEach(v -> permissions.add(new Permission(v, null, true)));
                    document.put("grants", plugin.getGson().toJson(oldGrants, GsonType.GRANT));
                    document.put("permissions", plugin.getGson().toJson(permissions, GsonType.PERMISSION));
                    document.put("reports", plugin.getGson().toJson(oldReports, GsonType.REPORT));
                    document.put("notes", plugin.getGson().toJson(oldNotes, GsonType.STRING_LIST));

                    // The punish file is loaded and scanned again for every player entry; a record
                    // whose uuid matches, ignoring case, gives the address list, and if several
                    // match the last one wins.
                    if (fPunishData.exists()) {
                        YamlConfiguration confPunish = YamlConfiguration.loadConfiguration(fPunishData);
                        confPunish.getKeys(false).forEach(punishKey -> {
                            Document docPunish = Document.parse(confPunish.getString(punishKey));
                            if (docPunish.getString("uuid").equalsIgnoreCase(document.getString("uuid"))) {
                                List<String> knownAddresses = StringUtils.getListFromString(docPunish.getString("addresses"));
                                document.put("addresses", plugin.getGson().toJson(knownAddresses, GsonType.STRING_LIST));
                            }
                        });
                    }

                    // Players with no matching punish record still get an empty JSON address list,
                    // so the key is always present when the document is loaded.
                    if (!document.containsKey("addresses")) {
                        document.put("addresses", plugin.getGson().toJson(new ArrayList<String>(), GsonType.STRING_LIST));
                    }

                    // UUID.fromString throws on a malformed uuid, which stops the import at this
                    // player; entries saved before it stay saved.
                    PlayerData playerData = new PlayerData(UUID.fromString(document.getString("uuid")), document.getString("name"));
                    playerData.load(document);
                    playerData.save();
                });

                Utilities.log("&aPlayer data has been imported.");
            }

            Utilities.log("&a===========================");
            Utilities.log("&eEverything has been imported");
            // Elapsed time is read twice, so the millisecond figure and the formatted figure can
            // differ slightly.
            Utilities.log("&eTook&7: &a" + (System.currentTimeMillis() - time) + "ms. &7(&c" + DateUtils.formatTimeMillis((System.currentTimeMillis() - time)) + "&7)");
            Utilities.log("&cPlayers are now able to join.");
            Utilities.log("&a===========================");
        } catch (RuntimeException ex) {
            // The ranks and tags in memory go back to the stored ones, which a step that stopped
            // before its save still holds.
            plugin.getRankManagement().loadRanks();
            plugin.getTagManagement().loadTags();
            throw ex;
        } finally {
            this.inProgress = false;
        }
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public File getDataDirectory() {
        return dataDirectory;
    }

    public File getPlayerDataDirectory() {
        return playerDataDirectory;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /**
     * Only this field changes; the player-data folder stays the one built from the constructor's
     * directory unless it is set as well.
     */
    public void setDataDirectory(File dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    /**
     * Player files are looked up here at import time, independent of the main data directory.
     */
    public void setPlayerDataDirectory(File playerDataDirectory) {
        this.playerDataDirectory = playerDataDirectory;
    }
}
