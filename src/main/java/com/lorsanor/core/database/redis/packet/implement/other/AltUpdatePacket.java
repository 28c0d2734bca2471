/*
 * Links two players as alts on every server. The four fields are set only on the sending side and
 * sent by getData; onReceive reads them back and calls addAlt once in each direction. addAlt does
 * nothing on a server where the holder's data is not loaded or the alt is already listed.
 */
package com.lorsanor.core.database.redis.packet.implement.other;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.managers.punishments.alt.Alt;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.player.PlayerData;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * Two players found on the same address. Each server holding either one's data lists the other as
 * an alt.
 */
@NoArgsConstructor
@AllArgsConstructor
public class AltUpdatePacket extends RedisPacket {

    private UUID uuid;
    private String name;
    private UUID altUuid;
    private String altName;

    @Override
    public void onReceive(final JsonObject data) {
        UUID uuid = UUID.fromString(data.get("uuid").getAsString()), altUuid = UUID.fromString(data.get("altUuid").getAsString());
        String name = data.get("name").getAsString(), altName = data.get("altName").getAsString();

        addAlt(uuid, altUuid, altName);
        // Both calls run on every receiver and each can return early on its own, so one side may
        // be updated without the other.
        addAlt(altUuid, uuid, name);
    }

    private void addAlt(UUID holder, UUID uuid, String name) {
        PlayerData playerData = plugin.getPlayerManagement().getPlayerData(holder);

        if (playerData == null || playerData.getAlt(uuid) != null) return;

        // Loaded like PlayerData.loadAlts does, so the alt's name colour shows his bans.
        PlayerData altData = new PlayerData(uuid, name);
        // A fresh PlayerData for the alt, used only to get its punish data loaded; it is not
        // stored anywhere.
        altData.getPunishData().forceLoadActiveBansAndBlacklists();

        // updateDisplayName returns the Alt, so the recoloured object is the one that gets added.
        playerData.getAlts().add(new Alt(uuid, name, altData.getPunishData()).updateDisplayName());
    }

    @Override
    public JsonBuilder getData() {
        // All four fields must be set before sending, since uuid.toString and altUuid.toString
        // throw on null.
        return new JsonBuilder()
                .addProperty("uuid", uuid.toString())
                .addProperty("name", name)
                .addProperty("altUuid", altUuid.toString())
                .addProperty("altName", altName);
    }

    @Override
    public String getIdentifier() {
        return "AltUpdate";
    }
}
