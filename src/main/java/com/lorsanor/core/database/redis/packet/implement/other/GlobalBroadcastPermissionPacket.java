/*
 * Sends a chat message, on each receiving server, to every online player who holds a given
 * permission. getData writes the message and the permission, and onReceive reads them back.
 */
package com.lorsanor.core.database.redis.packet.implement.other;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class GlobalBroadcastPermissionPacket extends RedisPacket {

    private String message, permission;

    @Override
    public void onReceive(final JsonObject data) {
        // Both JSON values are read again for every player. The message passes through
        // CC.translate before it is sent.
        Utilities.getOnlinePlayers().stream().filter(player -> player.hasPermission(data.get("permission").getAsString())).forEach(player -> player.sendMessage(CC.translate(data.get("message").getAsString())));
    }

    @Override
    public JsonBuilder getData() {
        return new JsonBuilder()
                .addProperty("message", message)
                .addProperty("permission", permission);
    }

    @Override
    public String getIdentifier() {
        return "GlobalBroadcastPermission";
    }
}
