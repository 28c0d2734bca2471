/*
 * Carries a list of server names as a single JSON string under the key "epic", serialized with the
 * plugin's Gson and GsonType.STRING_LIST. ServerStatusRequestPacketProxy sends it as its reply.
 * onReceive here is empty, so servers receiving it take no action.
 */
package com.lorsanor.core.database.redis.packet.implement.other;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.gson.type.GsonType;
import com.google.gson.JsonObject;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class ServerStatusUpdatePacketProxy extends RedisPacket {

    private List<String> servers;

    @Override
    public void onReceive(final JsonObject data) {
    }

    @Override
    public JsonBuilder getData() {
        // The list is nested as a string, so a reader must parse the value again with a
        // string-list type.
        return new JsonBuilder()
                .addProperty("epic", Hexa.INSTANCE.getGson().toJson(servers, GsonType.STRING_LIST));
    }

    @Override
    public String getIdentifier() {
        return "ServerStatusUpdateProxy";
    }

}
