/*
 * Announces that a staff member left a server. The sender sets name and server; each receiver
 * fills STAFF_LEAVE's <player> and <server> and shows it to online players with "hexa.staff".
 */
package com.lorsanor.core.database.redis.packet.implement.staffjoin;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.Utilities;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class StaffDisconnectPacket extends RedisPacket {

    private String name, server;

    @Override
    public void onReceive(final JsonObject data) {
        // The text is built once and shared by all recipients.
        String message = Language.STAFF_LEAVE.toString()
                .replace("<player>", data.get("name").getAsString())
                .replace("<server>", data.get("server").getAsString());

        Utilities.getOnlinePlayers().stream().filter(player -> player.hasPermission("hexa.staff")).forEach(player -> player.sendMessage(message));
    }

    @Override
    public JsonBuilder getData() {
        // These keys must match the ones onReceive reads, "name" and "server".
        return new JsonBuilder()
                .addProperty("name", name)
                .addProperty("server", server);
    }

    @Override
    public String getIdentifier() {
        return "StaffDisconnect";
    }
}
