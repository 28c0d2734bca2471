/*
 * Exposes Hexa's players and ranks through Vault's Permission API so other plugins can query them.
 * setup registers the provider. Each player query turns a name into loaded or stored PlayerData
 * through getData, and the world argument is never read. Player permission edits go through Hexa's
 * player management as the console, while group reads go through rank management.
 */
package com.lorsanor.core.vault;

import com.lorsanor.core.permissible.CorePermissible;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.rank.RankData;
import com.zenvirex.core.api.rank.grant.Grant;

import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;

/**
 * Vault permission provider answering from Hexa's data: ranks are the groups. Worlds are ignored.
 * Ranks are edited through Hexa's own commands, so Vault's group edits answer false.
 */
public class VaultProvider extends Permission {

    private final Hexa hexa;

    public VaultProvider(Hexa plugin) {
        // plugin is the field inherited from Vault's Permission; setup registers the service under
        // it, so it must be set before setup runs.
        this.plugin = plugin;
        this.hexa = plugin;
    }

    public void setup() {
        // Highest priority makes Bukkit's services manager prefer this provider over
        // lower-priority permission providers.
        Bukkit.getServicesManager().register(Permission.class, this, plugin, ServicePriority.Highest);
    }

    /**
     * An online player's loaded data, else his stored profile with its permissions built (null
     * when he has none).
     */
    private PlayerData getData(String name) {
        // An online lookup needs the exact name; for anyone else the UUID comes from Bukkit's
        // offline player for that name.
        Player player = Bukkit.getPlayerExact(name);
        if (player != null) return hexa.getPlayerManagement().getPlayerData(player.getUniqueId());

        PlayerData data = hexa.getPlayerManagement().getOfflineData(Bukkit.getOfflinePlayer(name).getUniqueId());
        if (data != null) data.loadInPermissions(null);
        return data;
    }

    @Override
    public String getName() {
        return "Hexa";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean hasSuperPermsCompat() {
        return true;
    }

    @Override
    public boolean hasGroupSupport() {
        return true;
    }

    @Override
    public boolean playerHas(String world, String player, String permission) {
        PlayerData data = getData(player);
        // An unknown player has no permissions rather than causing an error.
        return data != null && CorePermissible.matches(data.getAllPermissionSafely(), permission);
    }

    @Override
    public boolean playerAdd(String world, String player, String permission) {
        return setPermission(player, permission, true);
    }

    @Override
    public boolean playerRemove(String world, String player, String permission) {
        return setPermission(player, permission, false);
    }

    private boolean setPermission(String player, String permission, boolean value) {
        PlayerData data = getData(player);
        if (data == null) return false;

        // The edit is made as the console sender, and true is returned whenever the player was
        // found, whatever the outcome of the edit.
        hexa.getPlayerManagement().setPermission(Bukkit.getConsoleSender(), data, permission, value, false, null);
        return true;
    }

    @Override
    public boolean groupHas(String world, String group, String permission) {
        RankData rank = hexa.getRankManagement().getRank(group);
        // Unlike playerHas, this is a plain case-insensitive string comparison over the rank's
        // available permissions; an unknown rank name gives false.
        return rank != null && rank.getAvailablePermissions().stream().anyMatch(perm -> perm.equalsIgnoreCase(permission));
    }

    @Override
    public boolean groupAdd(String world, String group, String permission) {
        return false;
    }

    @Override
    public boolean groupRemove(String world, String group, String permission) {
        return false;
    }

    @Override
    public boolean playerInGroup(String world, String player, String group) {
        // Compares case-insensitively, whereas getPlayerGroups removes duplicates by exact name.
        for (String name : getPlayerGroups(world, player)) if (name.equalsIgnoreCase(group)) return true;
        return false;
    }

    @Override
    public boolean playerAddGroup(String world, String player, String group) {
        return false;
    }

    @Override
    public boolean playerRemoveGroup(String world, String player, String group) {
        return false;
    }

    /**
     * The ranks of the player's active grants, then the default rank.
     */
    @Override
    public String[] getPlayerGroups(String world, String player) {
        PlayerData data = getData(player);
        // An unknown player gives an empty array, not null.
        if (data == null) return new String[0];

        List<String> groups = new ArrayList<>();
        // Order follows the active grants, with a repeated rank name kept once. Example: grants
        // for VIP, Admin and VIP give [VIP, Admin, Default] when the default rank is named
        // Default.
        for (Grant grant : data.getActiveGrants()) if (!groups.contains(grant.getRank().getName())) groups.add(grant.getRank().getName());
        RankData defaultRank = hexa.getRankManagement().getDefaultRank();
        if (defaultRank != null && !groups.contains(defaultRank.getName())) groups.add(defaultRank.getName());
        return groups.toArray(new String[0]);
    }

    @Override
    public String getPrimaryGroup(String world, String player) {
        PlayerData data = getData(player);
        // Null for an unknown player; otherwise the name of his highest rank, which need not be
        // the first entry of getPlayerGroups.
        return data == null ? null : data.getHighestRank().getName();
    }

    @Override
    public String[] getGroups() {
        // Every rank known to rank management, in the order it keeps them.
        return hexa.getRankManagement().getRanks().stream().map(RankData::getName).toArray(String[]::new);
    }
}
