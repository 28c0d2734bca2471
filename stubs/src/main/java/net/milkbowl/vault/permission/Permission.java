// Stand-in for Vault's permission service, net.milkbowl.vault.permission.Permission (the Vault plug-in is not served here).
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class Permission {

    protected Plugin plugin = null;

    public abstract String getName();

    public abstract boolean isEnabled();

    public abstract boolean hasSuperPermsCompat();

    public abstract boolean playerHas(String world, String player, String permission);

    /**
     * In this stub the check goes to the provider's world-and-name method. Vault's own
     * playerHas(Player, String) answers with player.hasPermission instead.
     */
    public boolean playerHas(Player player, String permission) {
        return playerHas(player.getWorld().getName(), player.getName(), permission);
    }

    public abstract boolean playerAdd(String world, String player, String permission);

    public boolean playerAdd(Player player, String permission) {
        return playerAdd(player.getWorld().getName(), player.getName(), permission);
    }

    public abstract boolean playerRemove(String world, String player, String permission);

    public abstract boolean groupHas(String world, String group, String permission);

    public abstract boolean groupAdd(String world, String group, String permission);

    public abstract boolean groupRemove(String world, String group, String permission);

    public abstract boolean playerInGroup(String world, String player, String group);

    public abstract boolean playerAddGroup(String world, String player, String group);

    public abstract boolean playerRemoveGroup(String world, String player, String group);

    public abstract String[] getPlayerGroups(String world, String player);

    public String[] getPlayerGroups(Player player) {
        return getPlayerGroups(player.getWorld().getName(), player.getName());
    }

    public abstract String getPrimaryGroup(String world, String player);

    public String getPrimaryGroup(Player player) {
        return getPrimaryGroup(player.getWorld().getName(), player.getName());
    }

    public abstract String[] getGroups();

    public abstract boolean hasGroupSupport();
}
