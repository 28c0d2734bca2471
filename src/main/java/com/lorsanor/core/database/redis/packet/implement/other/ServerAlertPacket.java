/*
 * Broadcasts an alert to every player on each receiving server, putting the text into the
 * ALERT_FORMAT template in place of <message>.
 */
package com.lorsanor.core.database.redis.packet.implement.other;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.enums.Language;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;

@NoArgsConstructor
@AllArgsConstructor
public class ServerAlertPacket extends RedisPacket {

    private String message;

    @Override
    public void onReceive(final JsonObject jsonObject) {
        // The message text is inserted as it arrives, without the CC.translate step that other
        // packets apply.
        Bukkit.broadcastMessage(Language.ALERT_FORMAT.toString().replace("<message>", jsonObject.get("message").getAsString()));
    }

    @Override
    public JsonBuilder getData() {
        return new JsonBuilder()
                .addProperty("message", message);
    }

    @Override
    public String getIdentifier() {
        return "ServerAlert";
    }
}
