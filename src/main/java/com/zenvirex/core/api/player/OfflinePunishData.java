/*
 * Looks up a player's stored profile by name, then loads his punishments through a fresh
 * PlayerData and exposes the punishment checks. Callers must run load before any is* or getActive*
 * method, since punishData stays null until then. loadAlts is separate: it works from a profile
 * document the caller supplies and collects the other profiles that share its address.
 */
package com.zenvirex.core.api.player;

import com.lorsanor.core.managers.punishments.alt.Alt;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.punishment.Punishment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;

import org.bson.Document;
import org.bukkit.Bukkit;

import static com.mongodb.client.model.Filters.eq;

/**
 * Punishment questions about a player named by a command, online or not. The name is the typed
 * one until load finds his profile.
 */
@Getter
public class OfflinePunishData {

    private String name;
    private UUID uniqueId;
    /**
     * Stays empty when no profile is found, which makes PunishData.load skip IP-relative
     * punishments.
     */
    private String address = "";
    private int punishPriority = 1;
    private final List<Alt> alts = new ArrayList<>();
    @Getter(AccessLevel.NONE)
    private PunishData punishData;

    public OfflinePunishData(String name) {
        this.name = name;
    }

    /**
     * Reads the profile stored under the lower-case name, then the punishments on it.
     */
    public OfflinePunishData load() {
        Document document = Hexa.INSTANCE.getPlayerManagement().getDocument(name);

        if (document != null) {
            uniqueId = UUID.fromString(document.getString("uuid"));
            // The stored name replaces the typed one, so its spelling follows the profile.
            name = document.getString("name");
            address = document.getString("address");
            punishPriority = document.getInteger("punishPriority", 1);
        } else {
            // With no profile, the UUID comes from Bukkit's offline player for the typed name.
            uniqueId = Bukkit.getOfflinePlayer(name).getUniqueId();
        }

        PlayerData playerData = new PlayerData(uniqueId, name);
        // The address must be set before load, because PunishData.load uses it to include
        // IP-relative punishments.
        playerData.setAddress(address);
        punishData = playerData.getPunishData();
        punishData.load();
        return this;
    }

    /**
     * Lists the other profiles on the document's address; none for a null document.
     */
    public OfflinePunishData loadAlts(Document document) {
        // Cleared first, so repeated calls do not pile up entries.
        alts.clear();
        if (document == null) return this;

        for (Document altDocument : Hexa.INSTANCE.getMongoManager().getDocumentation().find(eq("address", document.getString("address"))).into(new ArrayList<>())) {
            // Skips the document's own profile, compared by UUID.
            if (altDocument.getString("uuid").equals(document.getString("uuid"))) continue;

            PlayerData altData = new PlayerData(UUID.fromString(altDocument.getString("uuid")), altDocument.getString("name"));
            // Only active bans and blacklists are loaded here, so an alt's mute checks read false.
            altData.getPunishData().forceLoadActiveBansAndBlacklists();
            alts.add(new Alt(altData.getUniqueId(), altData.getPlayerName(), altData.getPunishData()).updateDisplayName());
        }
        return this;
    }

    public boolean isBanned() { return punishData.isBanned(); }

    public boolean isIPBanned() { return punishData.isIPBanned(); }

    public boolean isBlacklisted() { return punishData.isBlacklisted(); }

    public boolean isMuted() { return punishData.isMuted(); }

    public Punishment getActiveBan() { return punishData.getActiveBan(); }

    public Punishment getActiveBlacklist() { return punishData.getActiveBlacklist(); }

    public Punishment getActiveMute() { return punishData.getActiveMute(); }
}
