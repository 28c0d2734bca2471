/*
 * Replaces a player's Bukkit permission checks with lookups in the permission list held by his
 * PlayerData. Both hasPermission overloads and isPermissionSet end in hasPermission(String), which
 * lets ops through first. The wildcard logic sits in the static matches method, which works on any
 * list passed to it.
 */
package com.lorsanor.core.permissible;

import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.PlayerData;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissibleBase;

/**
 * Answers permission checks from the permissions loaded into the player's PlayerData, with the
 * same "*" and parent ".*" matching as GlobalPlayer. Ops pass everything; a player without loaded
 * data has nothing.
 */
public class CorePermissible extends PermissibleBase {

    private final Hexa plugin;
    private final Player player;

    public CorePermissible(Hexa plugin, Player player) {
        super(player);
        this.plugin = plugin;
        this.player = player;
    }

    @Override
    public boolean hasPermission(String value) {
        // Ops pass before any data lookup, so they pass even while their data is not yet loaded.
        if (player.isOp()) return true;

        PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
        if (playerData == null) return false;

        return matches(playerData.getAllPermissionSafely(), value);
    }

    /**
     * True when the list holds "*", a parent "a.*" of "a.b.c" or the value itself, ignoring case.
     */
    public static boolean matches(List<String> permissions, String value) {
        // The full wildcard is checked first, so a holder of "*" needs no further scan.
        if (permissions.stream().anyMatch(permission -> permission.equalsIgnoreCase("*"))) return true;

        // For "a.b.c" tries "a.*" and then "a.b.*".
        for (int i = 0; i < value.length(); ++i) {
            if (value.charAt(i) != '.') continue;
            // A value with no dot never reaches this check; a trailing dot, as in "a.", tries
            // "a.*".
            String parent = value.substring(0, i) + ".*";
            if (permissions.stream().anyMatch(permission -> permission.equalsIgnoreCase(parent))) return true;
        }

        return permissions.stream().anyMatch(permission -> permission.equalsIgnoreCase(value));
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return hasPermission(permission.getName());
    }

    @Override
    public boolean isPermissionSet(String name) {
        // A name counts as set exactly when it is granted, so a denied or unknown node reads as
        // unset.
        return hasPermission(name);
    }
}
