/*
 * Holds a player's id, name and optional punishment data, and colors the name from the blacklist
 * and ban state and the server's global player lookup.
 */
package com.lorsanor.core.managers.punishments.alt;

import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.PunishData;

import java.beans.ConstructorProperties;
import java.util.UUID;

import org.bukkit.ChatColor;

public class Alt {

    private final UUID uniqueId;
    private final String name;
    /**
     * Marked transient, so serializers that honor the modifier, such as Gson by default, leave it
     * out.
     */
    private final transient PunishData punishData;
    private String displayName;

    public String getDisplayName() {
        // Built fresh on every call from the current color; the stored displayName field is not
        // read here.
        return getNameColor() + name;
    }

    public Alt updateDisplayName() {
        // Stores a snapshot of the current color and name, which later state changes do not
        // update.
        this.displayName = getNameColor() + name;
        return this;
    }

    public ChatColor getNameColor() {
        // Checks run in order: blacklisted or banned gives dark red, no global player by this name
        // gives red, otherwise green; a null punishData skips the first two checks.
        if (punishData != null && punishData.isBlacklisted()) {
            return ChatColor.DARK_RED;
        }else if (punishData != null && punishData.isBanned()) {
            return ChatColor.DARK_RED;
        }else if (Hexa.INSTANCE.getServerManagement().getGlobalPlayer(name) == null) {
           return ChatColor.RED;
        }
        return ChatColor.GREEN;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public PunishData getPunishData() {
        return punishData;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @ConstructorProperties({"uniqueId", "name", "punishData"})
    public Alt(UUID uniqueId, String name, PunishData punishData) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.punishData = punishData;
    }
}
