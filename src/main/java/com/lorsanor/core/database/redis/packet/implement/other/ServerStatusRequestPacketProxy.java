/*
 * Asks one named server for its list of servers. When the "server" value matches this server's
 * name, ignoring case, this server replies with a ServerStatusUpdatePacketProxy built from
 * Hexa.INSTANCE.getServers(). All other servers ignore the request.
 */
package com.lorsanor.core.database.redis.packet.implement.other;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.plugin.Hexa;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class ServerStatusRequestPacketProxy extends RedisPacket {

    private String server;

    @Override
    public void onReceive(final JsonObject data) {
        if(data.get("server").getAsString().equalsIgnoreCase(Hexa.INSTANCE.getEssentialsManagement().getServerName())) {
            new ServerStatusUpdatePacketProxy(Hexa.INSTANCE.getServers()).send();
        }
    }

    @Override
    public JsonBuilder getData() {
        return new JsonBuilder().addProperty("server", server);
    }

    @Override
    public String getIdentifier() {
        return "ServerStatusRequest";
    }

}
