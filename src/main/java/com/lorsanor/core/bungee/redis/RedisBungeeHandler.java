/*
 * Manages the proxy's Redis link. connect reads host, port and password, builds one Jedis pool,
 * verifies it by borrowing a connection, and starts a background subscription on the HexaCore
 * channel. Packets are either handled locally or published on that channel as JSON carrying their
 * identifier. Connection state is judged only by whether the pools exist and are open, so a failed
 * connect is recorded by closing them.
 */
package com.lorsanor.core.bungee.redis;

import com.lorsanor.core.bungee.color.BungeeColor;
import com.lorsanor.core.database.redis.packet.Packets;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;

import lombok.Getter;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.config.Configuration;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;

public class RedisBungeeHandler {

    @Getter
    private String channel;
    @Getter
    private JedisPool subscriberPool;
    @Getter
    private JedisPool publisherPool;
    @Getter
    private JedisPubSub pubsub;
    private JsonParser PARSER = new JsonParser();
    private boolean auth;
    private String password;
    private Packets packets;
    private Map<String, RedisPacket> packetData;
    
    public RedisBungeeHandler() {
        packets = new Packets();
        packetData = new HashMap<>();
    }

    private void log(String message) {
        ProxyServer.getInstance().getConsole().sendMessage(BungeeColor.translate("&c[&cLog&c] " + message));
    }

    public void connect(Configuration config) {
        String host;
        int port;

        host = config.getString("REDIS.HOST");
        port = config.getInt("REDIS.PORT");
        password = config.getString("REDIS.PASSWORD");
        // auth is true only for a non-empty password, and sendRequest uses it to decide whether to
        // authenticate each publishing connection.
        auth = password != null && password.length() > 0;

        log("&eTrying to connect redis &7(&c" + host + ":" + port + "&7, &c" + (auth ? "Authentication" : "No Authentication") + "&7)");
        channel = "HexaCore";
        // Both fields point to the same pool, so closing either one closes the other; 30000 is the
        // Jedis timeout in milliseconds and 0 selects database index 0.
        subscriberPool = publisherPool = new JedisPool(new JedisPoolConfig(), host, port, 30000, password.isEmpty() ? null : password, 0, null);
        try {
            // Borrowing a connection forces a real connect: an unreachable server or a refused
            // password throws here, and the pools are closed.
            subscriberPool.getResource().close();
            setupPubSub();
        } catch (Exception e) {
            close();
        }
        try {
            // Blocks the enabling thread for 1.5 s on every connect, whether or not it succeeded,
            // before the outcome is logged.
            Thread.sleep(1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isRedisConnected()) {
            log("&aRedis is now successfully connected and synchronization is ready!");
        } else {
            log("&aCould not connect to redis, BungeePermissions won't work.");
        }
    }

    public void sendRequest(RedisPacket packet, boolean here) {
        // When Redis is down, or here is true, the packet's own handler runs on this thread with
        // its data instead of going over the network.
        if (!isRedisConnected() || here) {
            try {
                packet.onReceive(packet.getData().get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The published message has the form {"identifier": ..., "packetData": ...}, with the
            // packet's data embedded as JSON.
            JsonObject object = new JsonObject();
            object.addProperty("identifier", packet.getIdentifier());
            object.add("packetData", packet.getData().get());
            sendRequest(channel, object);
        }
    }

    public void sendRequest(String channel, JsonObject object) {
        try {
            // A null object becomes an exception that the outer catch handles, so callers only see
            // a printed stack trace and never a thrown error.
            if (object == null) throw new IllegalStateException("Object that was beging sent was null!");
            try(Jedis jedis = publisherPool.getResource()) {
                try {
                    if (auth)
                        jedis.auth(password);
                    jedis.publish(channel, object.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPubSub() {
        // Incoming messages are received but ignored; the subscription holds one pooled connection
        // for as long as it lasts.
        pubsub = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
            }
        };
        // subscribe blocks until unsubscribed, so it runs on the common fork-join pool instead of
        // the calling thread.
        ForkJoinPool.commonPool().execute(() -> {
            try(Jedis jedis = subscriberPool.getResource()) {
                jedis.subscribe(pubsub, channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public boolean isRedisConnected() {
        // Only pool state is checked here, not the server itself: this stays true until close()
        // runs, even if the server later goes away.
        return subscriberPool != null && !subscriberPool.isClosed() && publisherPool != null && !publisherPool.isClosed();
    }

    public void close() {
        try {
            subscriberPool.close();
            publisherPool.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
