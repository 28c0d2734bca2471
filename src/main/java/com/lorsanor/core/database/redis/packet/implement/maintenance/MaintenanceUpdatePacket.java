/*
 * Turns maintenance mode on or off for one named server, or for every receiving server when the
 * name is "all". getData writes the name and the flag. onReceive stores both back into the fields
 * before comparing.
 */
package com.lorsanor.core.database.redis.packet.implement.maintenance;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class MaintenanceUpdatePacket extends RedisPacket {

    private String serverName;
    private boolean enabled;

    @Override
    public void onReceive(final JsonObject data) {
        this.serverName = data.get("name").getAsString();
        this.enabled = data.get("enabled").getAsBoolean();

        // Both comparisons ignore case, so "ALL" or a server name in different case still matches.
        if(plugin.getEssentialsManagement().getServerName().equalsIgnoreCase(serverName)
                || serverName.equalsIgnoreCase("all")) {
            plugin.getEssentialsManagement().setMaintenance(enabled);
        }
    }

    @Override
    public JsonBuilder getData() {
        return new JsonBuilder()
                .addProperty("name", serverName)
                .addProperty("enabled", enabled);
    }

    @Override
    public String getIdentifier() {
        return "MaintenanceUpdate";
    }

}
