/*
 * Shares one server's status with other servers: whitelist, last tick, player cap, three TPS
 * readings and maintenance. The sender supplies a prebuilt JsonBuilder, which getData returns
 * unchanged. The receiver's perform gets or creates the ServerData for the given name, copies each
 * value over, and then prunes inactive players and servers.
 */
package com.lorsanor.core.database.redis.packet.implement.data.global;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.ServerData;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class ServerUpdatePacket extends RedisPacket {

    private JsonBuilder jsonBuilder;

    @Override
    public void onReceive(final JsonObject data) {
        // Any exception from perform is swallowed, such as one from a missing key or a wrong type.
        // Fields already set before the failure keep their new values.
        try {
            this.perform(data);
        } catch (Exception ex) {
            return;
        }
    }

    private void perform(final JsonObject data) {
        ServerData serverData = plugin.getServerManagement().createServerData(data.get("name").getAsString());

        // A null from createServerData ends the update with nothing changed.
        if(serverData == null) return;

        serverData.setWhitelisted(data.get("whitelisted").getAsBoolean());
        serverData.setLastTick(data.get("lastTick").getAsLong());
        serverData.setMaxPlayers(data.get("maxPlayers").getAsInt());
        serverData.setRecentTps(new double[] {data.get("tps1").getAsDouble(), data.get("tps2").getAsDouble(), data.get("tps3").getAsDouble()});

        // The maintenance key is optional and defaults to false. The keys above are required, and
        // a missing one throws before the later setters run.
        serverData.setMaintenance(data.has("maintenance") && data.get("maintenance").getAsBoolean());

        // Errors while pruning players are ignored, so inactive servers are still pruned
        // afterwards.
        try {
            plugin.getServerManagement().removeInActivePlayers();
        } catch (Exception ex) {
        }

        plugin.getServerManagement().removeInActiveServers();
    }

    @Override
    public JsonBuilder getData() {
        return this.jsonBuilder;
    }

    @Override
    public String getIdentifier() {
        return "ServerUpdate";
    }
}
