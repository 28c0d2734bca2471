/*
 * On receipt, walks this server's online players and calls loadAttachments on each one whose
 * PlayerData is loaded. The payload sent is an empty object.
 */
package com.lorsanor.core.database.redis.packet.implement.data;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.utilities.Utilities;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.player.PlayerData;

import org.bukkit.entity.Player;

/**
 * Carries no data. Every receiver reloads the permissions of all its online players.
 */
public class PlayerAttachmentUpdatePacket extends RedisPacket {

    @Override
    public void onReceive(final JsonObject data) {
        for (Player player : Utilities.getOnlinePlayers()) {
            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());

            // Players without loaded data are skipped, so they do not break the loop for the rest.
            if (playerData != null) {
                playerData.loadAttachments(player);
            }
        }
    }

    @Override
    public JsonBuilder getData() {
        // A fresh empty builder each time, so the receiver's data holds no keys and is never read.
        return new JsonBuilder();
    }

    @Override
    public String getIdentifier() {
        return "PlayerAttachmentUpdate";
    }
}
