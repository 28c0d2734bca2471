/*
 * Sends a chat message to one player on whatever server he is online. The sender fills uuid and
 * message, and each receiver that has that player online shows the text.
 */
package com.lorsanor.core.database.redis.packet.implement.other;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.utilities.chat.CC;
import com.google.gson.JsonObject;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@NoArgsConstructor
@AllArgsConstructor
public class PlayerMessagePacket extends RedisPacket {

    private UUID uuid;
    private String message;

    @Override
    public void onReceive(final JsonObject data) {
        // Servers where the player is not online ignore the packet.
        Player player = Bukkit.getPlayer(UUID.fromString(data.get("uuid").getAsString()));

        if (player != null) {
            // Colour codes are translated on arrival, so the message travels with raw '&' codes.
            player.sendMessage(CC.translate(data.get("message").getAsString()));
        }
    }

    @Override
    public JsonBuilder getData() {
        return new JsonBuilder()
                .addProperty("uuid", uuid.toString())
                .addProperty("message", message);
    }

    @Override
    public String getIdentifier() {
        return "PlayerMessage";
    }
}
