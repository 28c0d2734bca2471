/*
 * Keeps a player's cooldowns in memory by name and mirrors them in Mongo. loadCooldowns replaces
 * the map with the stored documents, getCooldown hides expired entries, and saveCooldowns rewrites
 * the stored set from the entries not yet expired. Expired entries stay in the map until the next
 * load clears it.
 */
package com.lorsanor.core.data.other;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.general.Cooldown;
import com.zenvirex.core.api.player.PlayerData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.bson.Document;

import static com.mongodb.client.model.Filters.eq;

/**
 * A player's named cooldowns, stored in the Mongo "cooldowns" collection (one document per
 * player and name) so every server sees them.
 */
@RequiredArgsConstructor
public class GlobalCooldowns {

    private final PlayerData playerData;
    /**
     * A concurrent map, since lookups also come from tasks off the command call, such as the
     * report command's async check.
     */
    private final Map<String, Cooldown> cooldowns = new ConcurrentHashMap<>();

    /**
     * Overwrites any cooldown already stored under the same name.
     */
    public void createCooldown(String name, long start, long length) {
        cooldowns.put(name, new Cooldown(start, length));
    }

    /**
     * Null when there is none or it has expired.
     */
    public Cooldown getCooldown(String name) {
        Cooldown cooldown = cooldowns.get(name);
        return cooldown == null || cooldown.hasExpired() ? null : cooldown;
    }

    public void loadCooldowns() {
        // Cleared first so that a cooldown deleted from Mongo does not survive a reload.
        cooldowns.clear();
        for (Document document : Hexa.INSTANCE.getMongoManager().getCooldowns().find(eq("uuid", playerData.getUniqueId().toString())))
            createCooldown(document.getString("name"), document.getLong("start"), document.getLong("length"));
    }

    /**
     * Replaces the player's stored cooldowns with the ones not yet expired.
     */
    public void saveCooldowns() {
        String uuid = playerData.getUniqueId().toString();
        List<Document> documents = cooldowns.entrySet().stream()
                .filter(entry -> !entry.getValue().hasExpired())
                .map(entry -> new Document("uuid", uuid).append("name", entry.getKey()).append("start", entry.getValue().getStart()).append("length", entry.getValue().getLength()))
                .collect(Collectors.toList());

        // Every document of the player is deleted before inserting, so expired cooldowns vanish
        // from Mongo too.
        Hexa.INSTANCE.getMongoManager().getCooldowns().deleteMany(eq("uuid", uuid));
        // The Mongo driver's insertMany rejects an empty list, so when nothing is left only the
        // delete runs.
        if (!documents.isEmpty()) Hexa.INSTANCE.getMongoManager().getCooldowns().insertMany(documents);
    }
}
