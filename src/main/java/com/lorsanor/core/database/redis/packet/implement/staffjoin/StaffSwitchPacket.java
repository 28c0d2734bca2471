/*
 * Announces a staff member moving between servers. The sender sets name, the server left ("from")
 * and the server joined ("server"); receivers fill STAFF_SWITCH and send it to online players with
 * "hexa.staff".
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
public class StaffSwitchPacket extends RedisPacket {

    private String name, from, server;

    @Override
    public void onReceive(final JsonObject data) {
        // For example, name "abc", from "hub" and server "lobby" with the default text give "abc
        // moved from hub to lobby."
        String message = Language.STAFF_SWITCH.toString()
                .replace("<player>", data.get("name").getAsString())
                .replace("<from>", data.get("from").getAsString())
                .replace("<server>", data.get("server").getAsString());

        Utilities.getOnlinePlayers().stream().filter(player -> player.hasPermission("hexa.staff")).forEach(player -> player.sendMessage(message));
    }

    @Override
    public JsonBuilder getData() {
        return new JsonBuilder()
                .addProperty("name", name)
                .addProperty("from", from)
                .addProperty("server", server);
    }

    @Override
    public String getIdentifier() {
        return "StaffSwitch";
    }
}
