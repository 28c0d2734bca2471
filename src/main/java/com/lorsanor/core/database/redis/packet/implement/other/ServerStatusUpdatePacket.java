/*
 * Announces that a server came online or went offline. On receive, the matching message goes to
 * every player with hexa.server.status.messages and to the console. A ServerStatusEvent with the
 * same flag and server name is then fired for other listeners.
 */
package com.lorsanor.core.database.redis.packet.implement.other;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.Utilities;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.events.impl.ServerStatusEvent;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;

@NoArgsConstructor
@AllArgsConstructor
public class ServerStatusUpdatePacket extends RedisPacket {

    private String server;
    private boolean online;

    @Override
    public void onReceive(final JsonObject data) {
        // This local shadows the server field, and the receiver uses only the JSON value.
        String server = data.get("server").getAsString();

        Utilities.getOnlinePlayers().stream().filter(player -> player.hasPermission("hexa.server.status.messages")).forEach(player -> {
            // The online flag picks CAME_ONLINE or WENT_OFFLINE, with <server> replaced by the
            // name. The flag is read from the JSON again for each player, and again below.
            player.sendMessage(data.get("online").getAsBoolean() ?
                    Language.CAME_ONLINE.toString().replace("<server>", server) :
                    Language.WENT_OFFLINE.toString().replace("<server>", server));
        });

        Bukkit.getConsoleSender().sendMessage(data.get("online").getAsBoolean() ?
                Language.CAME_ONLINE.toString().replace("<server>", server) :
                Language.WENT_OFFLINE.toString().replace("<server>", server));

        // The event is fired only after both messages have been sent.
        plugin.getServer().getPluginManager().callEvent(new ServerStatusEvent(data.get("online").getAsBoolean(), server));
    }

    @Override
    public JsonBuilder getData() {
        return new JsonBuilder()
                .addProperty("server", server)
                .addProperty("online", online);
    }

    @Override
    public String getIdentifier() {
        return "ServerStatusUpdate";
    }
}
