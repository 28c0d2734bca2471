/*
 * Grants proxy permissions to players from data cached in Redis. On each permission check it reads
 * the player's entry from the player-data hash, parses its bungeePermissions field as a JSON list
 * of strings, and sets the permission when any entry equals the requested node, ignoring case.
 */
package com.lorsanor.core.bungee.listeners;

import com.lorsanor.core.bungee.HexaCoreBungee;
import com.lorsanor.core.utilities.gson.type.GsonType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import org.bson.Document;

import redis.clients.jedis.Jedis;

@AllArgsConstructor
@Getter
public class PermissionListener implements Listener {

    private HexaCoreBungee plugin;

    @EventHandler
    public void onPermission(PermissionCheckEvent event) {
        // Console and other non-player senders, and any check made while Redis is down, leave the
        // event's own result untouched.
        if (!(event.getSender() instanceof ProxiedPlayer)) {
            return;
        }
        if (!this.plugin.getRedisBungeeHandler().isRedisConnected()) {
            return;
        }
        ProxiedPlayer player = (ProxiedPlayer) event.getSender();
        try(Jedis jedis = this.plugin.getRedisBungeeHandler().getSubscriberPool().getResource()) {
            String json = jedis.hget("player-data", player.getUniqueId().toString());
            if (json != null) {
                Document document = Document.parse(json);
                if(document.containsKey("bungeePermissions")) {
                    List<String> permissions = this.plugin.getGson().fromJson(document.getString("bungeePermissions"), GsonType.STRING_LIST);
                    // The listener only ever grants permissions: a missing entry, a missing field
                    // or no match leaves the result the event already had, and any exception is
                    // printed with the result unchanged.
                    if (permissions.stream().anyMatch(permission -> permission.equalsIgnoreCase(event.getPermission()))) {
                        event.setHasPermission(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
