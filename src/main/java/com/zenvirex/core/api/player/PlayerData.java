/*
 * Holds one player's stored profile in memory and moves it to and from a MongoDB document keyed by
 * the player's UUID string. load copies a stored document into the fields, fetching it first when
 * none is passed. save writes them back, either upserting and refreshing the CachedData entry or
 * returning the document with bungee permissions added. loadInPermissions flattens unexpired
 * grants, their ranks' inheritances, the default rank, personal permissions and config lists into
 * attachmentPermissions and bungeePermissions, and loadAttachments then sets the display name from
 * the highest-weight non-hidden rank. loadAlts collects other stored profiles that share an
 * address, and the remaining getters derive rank, colour, tag and time text from grants and
 * fields.
 */
package com.zenvirex.core.api.player;

import com.lorsanor.core.cache.CachedData;
import com.lorsanor.core.data.grant.GrantProcedure;
import com.lorsanor.core.data.other.GlobalCooldowns;
import com.lorsanor.core.data.other.OfflineInventory;
import com.lorsanor.core.data.other.systems.MessageSystem;
import com.lorsanor.core.data.other.systems.PanicSystem;
import com.lorsanor.core.data.rank.PermissionServerProcedure;
import com.lorsanor.core.database.redis.packet.implement.other.AltUpdatePacket;
import com.lorsanor.core.enums.RankType;
import com.lorsanor.core.managers.punishments.alt.Alt;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.chat.ColorUtil;
import com.lorsanor.core.utilities.general.Cooldown;
import com.lorsanor.core.utilities.general.DateUtils;
import com.lorsanor.core.utilities.gson.type.GsonType;
import com.lorsanor.core.values.Permission;
import com.lorsanor.core.values.Report;
import com.zenvirex.core.api.punishment.Punishment;
import com.zenvirex.core.api.rank.RankData;
import com.zenvirex.core.api.rank.grant.Grant;
import com.zenvirex.core.api.tags.Tag;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.UpdateOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import static com.mongodb.client.model.Filters.eq;

/**
 * Lombok adds a getter and setter for each field and a constructor that takes only the two final
 * fields, uniqueId and playerName; every other field starts from its initializer until load
 * overwrites it.
 */
@Getter @Setter @RequiredArgsConstructor
public class PlayerData {

    /**
     * Field initializers run in textual order, so plugin must stay above offlineInventory and
     * panicSystem, whose initializers are handed plugin; declared lower, they would receive null.
     */
    private Hexa plugin = Hexa.INSTANCE; private final UUID uniqueId; private final String playerName;
    private PunishData punishData = new PunishData(this); private OfflineInventory offlineInventory = new OfflineInventory(plugin, this);
    private GlobalCooldowns globalCooldowns; private Cooldown chatCooldown; private GrantProcedure grantProcedure = null; private PermissionServerProcedure permissionServerProcedure = null;
    private MessageSystem messageSystem = new MessageSystem(); private PanicSystem panicSystem = new PanicSystem(this, plugin); private Location backLocation;
    /**
     * These flags hold only in memory except staffChat, adminChat, frozen and guiFrozen, which
     * load and save carry through the document.
     */
    private boolean fullJoined = false, godMode = false, staffChat = false, adminChat = false, frozen = false, guiFrozen = false, pexImport = false, vanished = false,  inStaffMode = false;
    private boolean tipsAlerts = true, staffAuth = true, savingOnQuit = false, hidingStaff = false, nameMCVerified = false, joinAlert = false;
    private boolean staffChatAlerts = true, adminChatAlerts = true, helpopAlerts = true, reportAlerts = true, socialSpy = false;
    private List<Alt> alts = new ArrayList<>(); private List<Grant> grants = new ArrayList<>(); private List<Permission> permissions = new ArrayList<>(); private List<Report> reports = new ArrayList<>();
    private List<Punishment> punishmentsExecuted = new ArrayList<>(); private List<String> notes = new ArrayList<>(), bungeePermissions = new ArrayList<>(), addresses = new ArrayList<>(), attachmentPermissions = new ArrayList<>();
    /**
     * randomUniqueString is generated per instance and is neither saved nor loaded, so it changes
     * whenever a new PlayerData is built; lastServerOn and nick are likewise not persisted here.
     */
    private String randomUniqueString = Utilities.randomString(), address = "", lastServer = "", lastServerOn = "Unknown", tag = "", tagColor = "", worldTime = "DAY", authPassword = "", nick = null;
    /**
     * coins starts at 0 but load replaces it with the stored value or the configured starting
     * amount; points is never written to the document.
     */
    private ChatColor nameColor, chatColor; private boolean nameColorBold = false, nameColorItalic = false; private long lastSeen; private int coins = 0, points;  private int punishPriority = 1;
    /**
     * Re-entry guard for loadAttachments: while true, a nested or repeated call returns at once.
     */
    private boolean loadingPermissions = false;

    /**
     * Only the player's individually stored Permission entries are checked, by case-insensitive
     * name and only when isAvailable is true; permissions that come from ranks are not consulted
     * here.
     */
    public boolean hasPermission(String permission) { return permissions.stream().filter(perm -> perm.getPermission().equalsIgnoreCase(permission) && perm.isAvailable()).findFirst().orElse(null) != null; }
    /**
     * Checks the flattened list built by loadInPermissions, case-insensitively, iterating a copy;
     * it stays empty and returns false until that method has run.
     */
    public boolean hasAccessToPermission(String permission) { return new ArrayList<>(attachmentPermissions).stream().anyMatch(perm -> perm.equalsIgnoreCase(permission)); }

    public void addCoins(int amount) { this.coins += amount; }

    /**
     * Clamps at zero instead of going negative: with 30 coins, removing 50 leaves 0, while
     * removing 20 leaves 10.
     */
    public void removeCoins(int amount) { if (amount > this.coins) this.coins = 0; else this.coins -= amount; }

    public void load() { load(null); }

    public void load(Document document) {
        // With no document supplied, the stored record is looked up by UUID string; if nothing is
        // stored, the method returns and every field keeps its initial value.
        if (document == null) document = plugin.getMongoManager().getDocumentation().find(eq("uuid", uniqueId.toString())).first();
        if (document == null) return;

        // List fields are stored as JSON strings and parsed with the plugin's Gson instance; null
        // entries are removed from grants so later grant checks never meet a null element.
        grants = plugin.getGson().fromJson(document.getString("grants"), GsonType.GRANT);
        grants.removeIf(Objects::isNull);
        permissions = plugin.getGson().fromJson(document.getString("permissions"), GsonType.PERMISSION);
        reports = plugin.getGson().fromJson(document.getString("reports"), GsonType.REPORT);
        address = document.getString("address");
        lastSeen = document.getLong("lastSeen");
        lastServer = document.getString("lastServer");
        // Keys read without a containsKey check, such as staffChat, adminChat, msgToggled, sounds,
        // globalChat, frozen and staffAuth, are unboxed from Boolean, so the document is expected
        // to carry them; save writes each of them every time.
        staffChat = document.getBoolean("staffChat");
        adminChat = document.getBoolean("adminChat");
        tag = document.getString("tag");
        tagColor = document.getString("tagColor");
        // The stored string must match a ChatColor constant name for valueOf to accept it; when
        // the key is absent the colour keeps its current value, null on a fresh instance.
        if (document.containsKey("nameColor")) nameColor = ChatColor.valueOf(document.getString("nameColor"));
        if (document.containsKey("chatColor")) chatColor = ChatColor.valueOf(document.getString("chatColor"));
        if (document.containsKey("tipsAlerts")) tipsAlerts = document.getBoolean("tipsAlerts");
        messageSystem.setMessagesToggled(document.getBoolean("msgToggled"));
        // Cleared before the stored list is added so that loading twice into the same object does
        // not duplicate entries.
        messageSystem.getIgnoreList().clear();
        if (document.containsKey("ignoredList")) messageSystem.getIgnoreList().addAll(plugin.getGson().fromJson(document.getString("ignoredList"), GsonType.STRING_LIST));
        messageSystem.setSoundsEnabled(document.getBoolean("sounds"));
        messageSystem.setGlobalChat(document.getBoolean("globalChat"));
        messageSystem.setChatMention(document.containsKey("chatMention") && document.getBoolean("chatMention"));
        worldTime = document.getString("worldTime");
        // A stored freeze is restored only while the config flag un-freeze-player-on-leave is
        // false; guiFrozen additionally needs its key present, so documents without it load as not
        // GUI-frozen.
        frozen = document.getBoolean("frozen") && !plugin.getCoreConfig().getBoolean("un-freeze-player-on-leave"); guiFrozen = (document.containsKey("guiFrozen") && document.getBoolean("guiFrozen")) && !plugin.getCoreConfig().getBoolean("un-freeze-player-on-leave");
        panicSystem.load(document);
        nameColorBold = document.containsKey("nameColorBold") && document.getBoolean("nameColorBold");
        nameColorItalic = document.containsKey("nameColorItalic") && document.getBoolean("nameColorItalic");
        // Documents without a coins key get the configured starting balance, e.g. a config value
        // of 100 gives a player loaded from an old record 100 coins.
        coins = document.containsKey("coins") ? document.getInteger("coins") : plugin.getCoreConfig().getInt("coins.starting-coins");
        notes = plugin.getGson().fromJson(document.getString("notes"), GsonType.STRING_LIST);
        staffAuth = document.getBoolean("staffAuth");
        authPassword = document.getString("authPass");
        // The four alert toggles default to true when their keys are missing, matching the field
        // initializers.
        staffChatAlerts = document.containsKey("staffChatAlerts") ? document.getBoolean("staffChatAlerts") : true;
        adminChatAlerts = document.containsKey("adminChatAlerts") ? document.getBoolean("adminChatAlerts") : true;
        helpopAlerts = document.containsKey("helpopAlerts") ? document.getBoolean("helpopAlerts") : true;
        reportAlerts = document.containsKey("reportAlerts") ? document.getBoolean("reportAlerts") : true;
        addresses = plugin.getGson().fromJson(document.getString("addresses"), GsonType.STRING_LIST);
        // A missing punishPriority reads as 1, the same as the field's initial value.
        punishPriority = document.getInteger("punishPriority", 1);
    }

    /**
     * Resolves another profile's stored address and rebuilds this player's alts from it; nothing
     * changes when that UUID has no stored record.
     */
    public void loadAlts(UUID uuid) {
        Document document = plugin.getMongoManager().getDocumentation().find(eq("uuid", uuid.toString())).first();
        if (document == null) return;

        loadAlts(document.getString("address"));
    }

    /**
     * Linear search over a copy of the alts list; returns null when no alt has that UUID.
     */
    public Alt getAlt(UUID uuid) { return getAltsSafely().stream().filter(alt -> Objects.equals(alt.getUniqueId(), uuid)).findFirst().orElse(null); }

    /**
     * Returns a new list holding the current alts, so callers may iterate or modify it without
     * touching this object's list.
     */
    public List<Alt> getAltsSafely() { List<Alt> alts = new ArrayList<>(); this.alts.forEach(alts::add); return alts; }

    /**
     * Rebuilds alts from scratch from every stored profile whose address field equals the given
     * address exactly.
     */
    public void loadAlts(String address) {
        alts.clear();

        try (MongoCursor<Document> cursor = plugin.getMongoManager().getDocumentation().find(eq("address", address)).iterator()) {
            while (cursor.hasNext()) {
                Document document = cursor.next();
                // A throwaway PlayerData is built for each match only to force-load its active
                // bans and blacklists, so each Alt carries that punishment state.
                PlayerData playerData = new PlayerData(UUID.fromString(document.getString("uuid")), document.getString("name"));
                playerData.getPunishData().forceLoadActiveBansAndBlacklists();

                // The player's own record shares the address and is skipped, as is any UUID
                // already collected.
                if (playerData.getUniqueId().toString().equals(uniqueId.toString())) continue;
                if (getAlt(playerData.getUniqueId()) != null) continue;

                alts.add(new Alt(playerData.getUniqueId(), playerData.getPlayerName(), playerData.getPunishData()).updateDisplayName());
            }
        }

        // Online players on the same address who are not already listed are not added here; an
        // AltUpdatePacket is sent for each of them instead.
        plugin.getServerManagement().getGlobalPlayers().values().forEach(globalPlayer -> {
            if (globalPlayer.getUniqueId().toString().equals(uniqueId.toString())) return;
            // Online players are matched case-insensitively, unlike the exact-match database query
            // above.
            if (!globalPlayer.getAddress().equalsIgnoreCase(address)) return;
            if (getAlt(globalPlayer.getUniqueId()) != null) return;

            // The packet names this player as the owner and the online player as the new alt.
            new AltUpdatePacket(uniqueId, playerName, globalPlayer.getUniqueId(), globalPlayer.getName()).send();
        });

        // Also removes entries stored under a different UUID but with this player's own name,
        // ignoring case.
        alts.removeIf(alt -> alt.getName().equalsIgnoreCase(playerName));

        // Drop alts sharing the same name
        List<Alt> alts = new ArrayList<>();
        this.alts.forEach(alt -> {
            // Keeps the first alt of each name, ignoring case: entries Bob, bob, Amy become Bob,
            // Amy.
            Alt sameName = alts.stream().filter(current -> current.getName().equalsIgnoreCase(alt.getName())).findFirst().orElse(null);
            if (sameName == null) alts.add(alt);
        });
        // Clearing and refilling keeps the same list object, so references to it obtained earlier
        // through the getter see the filtered result.
        this.alts.clear();
        this.alts.addAll(alts);
    }

    public void save() { save(false); }

    /**
     * Builds the full document; with getDocument true it is only returned, otherwise it is written
     * to Mongo and pushed into CachedData.
     */
    public Document save(boolean getDocument) {
        Document document = new Document();
        document.put("uuid", uniqueId.toString());
        document.put("name", playerName);
        document.put("lowerCaseName", playerName.toLowerCase());
        document.put("grants", plugin.getGson().toJson(grants, GsonType.GRANT));
        document.put("permissions", plugin.getGson().toJson(permissions, GsonType.PERMISSION));
        document.put("reports", plugin.getGson().toJson(reports, GsonType.REPORT));
        document.put("address", address);
        document.put("lastSeen", lastSeen);
        document.put("staffChat", staffChat);
        document.put("adminChat", adminChat);
        // lastServer is written as the current server's name rather than the field, so the value
        // read by load is replaced on every save.
        document.put("lastServer", plugin.getEssentialsManagement().getServerName());
        document.put("tag", tag);
        document.put("tagColor", tagColor);
        // replaceOne swaps the whole stored document, so an unset colour leaves no key behind and
        // a later load keeps the colour at null.
        if (nameColor != null) document.put("nameColor", ColorUtil.convertChatColor(nameColor));
        if (chatColor != null) document.put("chatColor", ColorUtil.convertChatColor(chatColor));
        document.put("worldTime", worldTime);
        document.put("sounds", messageSystem.isSoundsEnabled());
        document.put("msgToggled", messageSystem.isMessagesToggled());
        document.put("ignoredList", plugin.getGson().toJson(messageSystem.getIgnoreList(), GsonType.STRING_LIST));
        document.put("globalChat", messageSystem.isGlobalChat());
        document.put("chatMention", messageSystem.isChatMention());
        document.put("tipsAlerts", tipsAlerts);
        document.put("frozen", frozen);
        document.put("guiFrozen", guiFrozen);
        document.put("nameColorBold", nameColorBold);
        document.put("nameColorItalic", nameColorItalic);
        document.put("notes", plugin.getGson().toJson(notes, GsonType.STRING_LIST));
        document.put("coins", coins);
        document.put("staffAuth", staffAuth);
        document.put("authPass", authPassword);
        document.put("staffChatAlerts", staffChatAlerts);
        document.put("adminChatAlerts", adminChatAlerts);
        document.put("helpopAlerts", helpopAlerts);
        document.put("reportAlerts", reportAlerts);
        document.put("addresses", plugin.getGson().toJson(addresses, GsonType.STRING_LIST));
        document.put("punishPriority", punishPriority);
        panicSystem.save(document);

        // The returned document is the only one that carries bungeePermissions; this branch
        // neither touches the database nor updates the cache.
        if (getDocument) {
            document.put("bungeePermissions", plugin.getGson().toJson(bungeePermissions, GsonType.STRING_LIST));
            return document;
        } else
            plugin.getMongoManager().getDocumentation().replaceOne(eq("uuid", uniqueId.toString()), document, new UpdateOptions().upsert(true));

        // The cache receives the same document that was just stored, without bungeePermissions.
        new CachedData(plugin, getUniqueId()).update(document);

        return document;
    }

    public void loadAttachments(Player player) { loadAttachments(player, false); }

    /**
     * With login true the permission lists are not rebuilt, so only bungeePermissions is cleared
     * and the display name refreshed.
     */
    public void loadAttachments(Player player, boolean login) {
        if (loadingPermissions) return;
        loadingPermissions = true;

        // loadInPermissions clears only attachmentPermissions and appends to bungeePermissions, so
        // this clear keeps repeated loads from duplicating bungee entries.
        bungeePermissions.clear();

        if (!login) loadInPermissions(player);

        RankData rankData = getHighestRank();
        // The name is built as rank prefix, rank colour, optional custom name colour, player name
        // and rank suffix, translated, then followed by a reset code; setDisplayName is called
        // only when that text differs from the current one.
        if (!player.getDisplayName().equals(CC.translate(rankData.getPrefix() + rankData.getColor().toString() + (nameColor != null ? nameColor.toString() : "") + getPlayerName() + rankData.getSuffix()) + ChatColor.RESET)) player.setDisplayName(CC.translate(rankData.getPrefix() + rankData.getColor().toString() + (nameColor != null ? nameColor.toString() : "") + getPlayerName() + rankData.getSuffix()) + ChatColor.RESET);

        // Reset here so the next call can run.
        loadingPermissions = false;
    }

    /**
     * Adds, in this order, permissions from each active grant's rank and its directly inherited
     * ranks, the default rank and its inheritances, personal permissions, NameMC extras and the
     * config list; duplicates are kept and inheritance is followed one level only.
     */
    public void loadInPermissions(Player player) {
        attachmentPermissions.clear();

        List<Grant> currentGrants = new ArrayList<>(grants);
        for (Grant grant : currentGrants) {
            // Expired grants, ranks that no longer resolve and ranks not available on this server
            // contribute nothing.
            if (grant.hasExpired()) continue;

            RankData rankData = plugin.getRankManagement().getRank(grant.getRankName());
            if (rankData == null || !rankData.isAvailableOnServer()) continue;

            // The rank's lists are copied before use, so the rank's own lists are only read.
            List<String> rankPermissions = new ArrayList<>(rankData.getAvailablePermissions());
            attachmentPermissions.addAll(rankPermissions);
            if (rankData.isBungee()) bungeePermissions.addAll(rankData.getBungeePermissions());

            List<String> inheritances = new ArrayList<>(rankData.getInheritance());
            inheritances.forEach(inheritance -> {
                RankData rankInheritance = plugin.getRankManagement().getRank(inheritance);
                if (rankInheritance == null || !rankInheritance.isAvailableOnServer()) return;

                List<String> inheritancePermissions = new ArrayList<>(rankInheritance.getAvailablePermissions());
                attachmentPermissions.addAll(inheritancePermissions);
                if (rankInheritance.isBungee()) bungeePermissions.addAll(rankInheritance.getBungeePermissions());
            });
        }

        // The default rank's permissions are added for every player, whatever grants they hold.
        RankData defaultRank = plugin.getRankManagement().getDefaultRank();
        if (defaultRank != null && defaultRank.isAvailableOnServer()) {
            List<String> defaultPermissions = new ArrayList<>(defaultRank.getAvailablePermissions());
            attachmentPermissions.addAll(defaultPermissions);
            if (defaultRank.isBungee()) bungeePermissions.addAll(defaultRank.getBungeePermissions());

            List<String> inheritances = new ArrayList<>(defaultRank.getInheritance());
            inheritances.forEach(inheritance -> {
                RankData rankInheritance = plugin.getRankManagement().getRank(inheritance);
                if (rankInheritance == null || !rankInheritance.isAvailableOnServer()) return;

                List<String> inheritancePermissions = new ArrayList<>(rankInheritance.getAvailablePermissions());
                attachmentPermissions.addAll(inheritancePermissions);
                if (rankInheritance.isBungee()) bungeePermissions.addAll(rankInheritance.getBungeePermissions());
            });
        }

        List<Permission> permissions = new ArrayList<>(this.permissions);
        permissions.forEach(permission -> {
            // Only personal permissions whose isAvailable is true are added, the same rule
            // hasPermission applies.
            if (permission.isAvailable()) attachmentPermissions.add(permission.getPermission());
        });

        // Extra permissions require both the verified flag and the enabled switch in config.
        if (isNameMCVerified()) if (plugin.getCoreConfig().getBoolean("name-mc.on-join.special-permissions-if-liked.enabled"))
            attachmentPermissions.addAll(plugin.getCoreConfig().getStringList("name-mc.on-join.special-permissions-if-liked.permissions"));

        // With a null player the configured list is never added, since there is no player to check
        // for the bypass permission.
        if (player != null) {
            if (!player.hasPermission("hexa.blacklisted.permissions.bypass"))
                attachmentPermissions.addAll(plugin.getCoreConfig().getStringList("blacklisted-permissions"));  // Blacklisted permissions from the config
        }
    }

    /**
     * Works on a copy of grants and keeps only grants that are unexpired and whose rank name still
     * resolves.
     */
    public List<Grant> getActiveGrants() { return new ArrayList<>(grants).stream().filter(grant -> !grant.hasExpired() && plugin.getRankManagement().getRank(grant.getRankName()) != null).collect(Collectors.toList()); }

    public boolean hasRank(RankData rankData) {
        // Ranks are compared by name, ignoring case, against active grants only.
        for (Grant grant : getActiveGrants()) if (grant.getRankName().equalsIgnoreCase(rankData.getName())) return true;
        return false;
    }

    @NonNull
    public RankData getHighestRank() {
        // When no default rank is configured, a new Default rank with a random id is built on each
        // call, so the method never returns null.
        RankData defaultRank = plugin.getRankManagement().getDefaultRank();
        if (defaultRank == null) {
            defaultRank = new RankData(plugin, "Default", Utilities.randomString());
            defaultRank.setDefaultRank(true);
        }

        // Picks the heaviest non-hidden rank: active grants of weights 10 and 50 give the
        // weight-50 rank, and no qualifying grant gives the default.
        return getActiveGrants().stream().filter(grant -> grant.getRank() != null && grant.getRank().getRankType() != RankType.HIDDEN).map(Grant::getRank).max(Comparator.comparingInt(RankData::getWeight)).orElse(defaultRank);
    }

    /**
     * Same selection as getHighestRank but returns the grant itself, or null when none qualifies.
     */
    public Grant getHighestGrant() { return getActiveGrants().stream().filter(grant -> grant.getRank() != null && grant.getRank().getRankType() != RankType.HIDDEN).max(Comparator.comparingInt(grant -> grant.getRank().getWeight())).orElse(null); }

    /**
     * Bukkit reports 0 for players who never joined this server, shown as Never.
     */
    public String getFirstJoined() { OfflinePlayer player = Bukkit.getOfflinePlayer(uniqueId); return player.getFirstPlayed() != 0 ? DateUtils.getDate(player.getFirstPlayed()) : "Never"; }

    public String getLastSeenAgo() {
        // Only players online on this server count as Now; anyone else gets the elapsed time since
        // lastSeen.
        if (Bukkit.getPlayer(uniqueId) != null) return "Now";

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        from.setTime(new Date(getLastSeen()));
        to.setTime(new Date(System.currentTimeMillis()));

        return DateUtils.formatDateDiff(from, to) + " ago";
    }

    public String getNameColor() { return getNameColor(null); }

    /**
     * With no viewer the custom colour and its bold and italic codes are returned unconditionally;
     * with a viewer they are returned only if that player has hexa.command.color, otherwise empty
     * text. Without a custom colour both paths return the highest rank's display colour, e.g. RED
     * with bold set yields RED then BOLD.
     */
    public String getNameColor(Player player) {
        if (player == null) {
            if (nameColor == null) return getHighestRank().getDisplayColor();
            if (isNameColorBold() && isNameColorItalic()) return nameColor.toString() + ChatColor.BOLD.toString() + ChatColor.ITALIC.toString();
            else if (isNameColorBold()) return nameColor.toString() + ChatColor.BOLD.toString();
            else if (isNameColorItalic()) return nameColor.toString() + ChatColor.ITALIC.toString();

            return nameColor.toString();
        }

        if (nameColor == null) return getHighestRank().getDisplayColor();
        if (player.hasPermission("hexa.command.color") && isNameColorBold() && isNameColorItalic()) return nameColor.toString() + ChatColor.BOLD.toString() + ChatColor.ITALIC.toString();
        if (player.hasPermission("hexa.command.color") && isNameColorBold()) return nameColor.toString() + ChatColor.BOLD.toString();
        if (player.hasPermission("hexa.command.color") && isNameColorItalic()) return nameColor.toString() + ChatColor.ITALIC.toString();
        if (player.hasPermission("hexa.command.color")) return nameColor.toString();

        return "";
    }

    /**
     * Uses the viewer-less colour, so styling always applies.
     */
    public String getNameWithColor() { return getNameColor() + playerName; }

    /**
     * The tag field holds a tag name, resolved through tag management; a null field gives null.
     */
    public Tag getTag() { if (tag == null) return null; return plugin.getTagManagement().getTag(tag); }

    /**
     * Rebuilds the list from the punishments collection, matching addedBy against the player's
     * name rather than UUID.
     */
    public void loadPunishmentsPerformed() {
        punishmentsExecuted.clear();

        try (MongoCursor<Document> cursor = plugin.getMongoManager().getPunishments().find(eq("addedBy", playerName)).iterator()) {
            while (cursor.hasNext()) {
                Document document = cursor.next();

                punishmentsExecuted.add(new Punishment(document));
            }
        }
    }

    /**
     * Lists purchasable ranks whose coin cost fits the current balance, e.g. with 500 coins a rank
     * costing 500 is included and one costing 501 is not.
     */
    public List<RankData> getPurchasableRanks() {
        return plugin.getRankManagement().getRanks()
                .stream()
                .filter(RankData::isPurchasable)
                .filter(rankData -> rankData.getCoinsCost() <= coins)
                .collect(Collectors.toList());
    }

    /**
     * Heaviest active rank of one RankType, falling back to the configured or freshly built
     * default rank like getHighestRank.
     */
    private RankData getHighestRankFromType(RankType type) {
        RankData defaultRank = plugin.getRankManagement().getDefaultRank();
        if (defaultRank == null) {
            defaultRank = new RankData(plugin, "Default", Utilities.randomString());
            defaultRank.setDefaultRank(true);
        }

        return getActiveGrants().stream().filter(grant -> grant.getRank().getRankType() == type).map(Grant::getRank).max(Comparator.comparingInt(RankData::getWeight)).orElse(defaultRank);
    }
    /**
     * Concatenates one translated prefix per RankType in enum order; a type whose best match is a
     * default rank is skipped unless the type is DEFAULT itself.
     */
    public String getAllPrefixes() {
        StringBuilder builder = new StringBuilder();
        Stream.of(RankType.values()).forEach(rankType -> {
            RankData rankData = getHighestRankFromType(rankType);
            if (rankData.isDefaultRank() && rankType != RankType.DEFAULT) return;

            builder.append(CC.translate(rankData.getPrefix()));
        });

        return builder.toString();
    }

    /**
     * Returns a copy of the flattened permissions, or an empty list if the copy throws.
     */
    public List<String> getAllPermissionSafely() { try { return new ArrayList<>(attachmentPermissions); } catch (Exception e) { return new ArrayList<>(); }}

}
