/*
 * Reads and writes one player's cached document in the Redis hash player-data, keyed by the
 * player's UUID string, through the plugin's Redis handler.
 */
package com.lorsanor.core.cache;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bson.Document;

import redis.clients.jedis.Jedis;

@AllArgsConstructor
@Getter
public class CachedData {

    private final Hexa plugin;
    private final UUID uuid;

    public Document getData() {
        // Returns null when Redis is down, when the player has no entry, or when reading or
        // parsing fails; errors are swallowed silently.
        if (!this.plugin.getRedisHandler().isRedisConnected()) return null;
        try(Jedis jedis = this.plugin.getRedisHandler().getSubscriberPool().getResource()) {
            String json = jedis.hget("player-data", uuid.toString());
            if (json == null) {
                return null;
            }
            return Document.parse(json);
        } catch(Exception exp) {}
        return null;
    }

    public void update(Document document) {
        if (!this.plugin.getRedisHandler().isRedisConnected()) return;
        try {
            try(Jedis jedis = this.plugin.getRedisHandler().getSubscriberPool().getResource()) {
                jedis.hset("player-data", uuid.toString(), document.toJson());
                // The TTL applies to the whole hash, so each update pushes back expiry of every
                // player's entry to one hour from now.
                jedis.expire("player-data", 3600);
            }
        } catch(Exception exp) {
            boolean connected = this.plugin.getRedisHandler().isRedisConnected();
            // Failures are reported only while still connected and at least 3000 ms after the
            // handler's last connect time.
            if(connected && System.currentTimeMillis() - this.plugin.getRedisHandler().getLastConnect() >= 3000L) {
                exp.printStackTrace();
                Utilities.log("&eFailed to cache data to redis. Please make sure your redis allows saving data.");
            }
        }
    }

}
