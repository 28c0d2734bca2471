/*
 * Connects to Redis with the host, port and optional password from the plugin's data config, and
 * keeps one subscription open on a fixed channel on a common-pool thread. Packets are published as
 * JSON with an "identifier" and a "packetData" object. Incoming messages are matched by that
 * identifier against the map built by setupPackets, so setupPackets must run before received
 * packets can be handled. Any failure while connecting or subscribing sets both pool fields to
 * null, which makes isRedisConnected false. While it is false, every sendRequest(packet, ...) call
 * runs the packet's handler locally instead of publishing it.
 */
package com.lorsanor.core.database.redis;

import com.lorsanor.core.database.redis.packet.Packets;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.database.redis.packet.event.RedisPacketReceiveEvent;
import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.general.Tasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;

public class RedisHandler extends Handler {

    /**
     * Null until connect runs, then always "HexaCore"; both publishing and the subscription filter
     * use it.
     */
    private String channel;
    /**
     * connect assigns the same JedisPool instance to this field and to publisherPool, and failures
     * clear both together.
     */
    private JedisPool subscriberPool;
    private JedisPool publisherPool;
    /**
     * Stays -1 until connect finishes, then holds the time of the last attempt in milliseconds,
     * whether or not it succeeded.
     */
    private long lastConnect = -1;
    private JedisPubSub pubsub;
    private JsonParser PARSER = new JsonParser();
    /**
     * True only for a non-null, non-empty password; sendRequest then authenticates each borrowed
     * connection before publishing.
     */
    private boolean auth;
    private String password;
    /**
     * Holder whose fields setupPackets fills by reflection, one instance per packet type.
     */
    private Packets packets = new Packets();
    /**
     * Maps identifier to packet instance. If two packets share an identifier, the later put
     * replaces the earlier one.
     */
    private Map<String, RedisPacket> packetData = new HashMap<>();

    public RedisHandler(Hexa plugin) {
        super(plugin);
    }

    /**
     * Blocks the caller for about 1.5 seconds after a successful pool setup. Failures are logged
     * rather than thrown, and only isRedisConnected tells whether it worked.
     */
    public void connect() {
        String host = plugin.getDataBase().getString("REDIS.HOST");
        int port = plugin.getDataBase().getInt("REDIS.PORT");
        password = plugin.getDataBase().getString("REDIS.PASSWORD");
        // An empty password is treated the same as no password, so no authentication is attempted.
        auth = password != null && password.length() > 0;

        Utilities.log("&eTrying to connect redis &7(&c" + host + ":" + port + "&7, &c" + (auth ? "Password Authentication" : "No Authentication") + "&7)");
        this.channel = "HexaCore";
        // Connect to redis
            try {
                // 30000 ms timeout, the password only when auth is set, and database index 0.
                this.subscriberPool = this.publisherPool = new JedisPool(new JedisPoolConfig(), host, port, 30000, (auth ? password : null), 0, null);
                // Borrowing a connection forces a real connect, so an unreachable host throws here
                // and the catch below clears both pools. The connection goes back to the pool.
                this.subscriberPool.getResource().close();

                // Starts the blocking subscribe on another thread, so connect does not wait for it
                // to finish.
                setupPubSub();

                try {
                    // The pause gives a subscribe failure on the background thread, which nulls
                    // both pools, a chance to show up in the connection check below.
                    Thread.sleep(1500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                subscriberPool = null;
                publisherPool = null;

                Utilities.log("&eFailed to initialize redis. &7(&c" + e.getMessage() + "&7)");
            }

            if (isRedisConnected()) {
                Utilities.log("&aRedis is now successfully connected and synchronization is ready!");
            } else {
                Utilities.log("&cCould not connect to redis, synchronization won't work with other servers, you will still be able to use Hexa normally on this server. &7(" + plugin.getEssentialsManagement().getServerName() + ")");
            }

            lastConnect = System.currentTimeMillis();

    }

    /**
     * When connected and here is false, the packet is published, and every subscriber receives it,
     * including this server's own subscription. Otherwise onReceive runs right away on the calling
     * thread with the packet's own data.
     */
    public void sendRequest(RedisPacket packet, boolean here) {
        if (isRedisConnected() && !here) {
            JsonObject object = new JsonObject();

            object.addProperty("identifier", packet.getIdentifier());
            object.add("packetData", packet.getData().get());

            sendRequest(channel, object);
            return;
        }

        try {
            packet.onReceive(packet.getData().get());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Publishes raw JSON on any channel. Every error is caught and printed, including a null
     * object or null pools after a failed connect, so callers never see an exception.
     */
    public void sendRequest(String channel, JsonObject object) {
        try {
            if (object == null) {
                throw new IllegalStateException("Object that was beging sent was null!");
            }

            // try-with-resources returns the connection to the pool even when publishing fails.
            try (Jedis jedis = this.publisherPool.getResource()) {
                if (auth) {
                    jedis.auth(password);
                }

                try {
                    jedis.publish(channel, object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the listener first, then subscribes. The listener reads the packetData map on the
     * subscriber thread.
     */
    private void setupPubSub() {
        this.pubsub = new JedisPubSub() {

            @Override
            public void onMessage(String channel, String message) {
                // Channel names are compared case-insensitively.
                if (channel.equalsIgnoreCase(RedisHandler.this.channel)) {

                    JsonObject object = null;
                    try {
                        object = RedisHandler.this.PARSER.parse(message).getAsJsonObject();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        return;
                    }

                    String identifier = object.get("identifier").getAsString();
                    JsonObject data = object.get("packetData").getAsJsonObject();

                    // Unknown identifiers give null here, and such messages are dropped silently.
                    RedisPacket packet = packetData.get(identifier);

                    if (isRedisConnected() && packet != null) {
                        // The event is fired through Tasks.run, separately from the handler call
                        // below, so listeners and onReceive are not ordered against each other.
                        Tasks.run(plugin, () -> plugin.getServer().getPluginManager().callEvent(new RedisPacketReceiveEvent(packet)));
                        // While the plugin is disabling, the handler runs inline on the subscriber
                        // thread instead of being scheduled through Tasks.runAsync.
                        if (plugin.isDisabling()) {
                            try {
                                packet.onReceive(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utilities.log("&eError parsing redis packet &7(&c" + packet.getIdentifier() + "&7) - &c" + e.getMessage());
                            }
                        } else {
                            Tasks.runAsync(plugin, () -> {
                                try {
                                    packet.onReceive(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utilities.log("&eError parsing redis packet &7(&c" + packet.getIdentifier() + "&7) - &c" + e.getMessage());
                                }
                            });
                        }
                    }
                }

            }
        };

        // subscribe blocks for as long as the subscription lives. If it throws, both pools are
        // nulled, so publishing stops and later packets are handled locally only.
        ForkJoinPool.commonPool().execute(() -> {
            try (Jedis jedis = subscriberPool.getResource()) {
                jedis.subscribe(pubsub, RedisHandler.this.channel);
            } catch (Exception e) {
                subscriberPool = null;
                publisherPool = null;
            }
        });
    }

    /**
     * Both fields refer to one pool after connect, so in practice this checks that the pool exists
     * and is not closed.
     */
    public boolean isRedisConnected() {
        return subscriberPool != null && !subscriberPool.isClosed() && publisherPool != null && !publisherPool.isClosed();
    }

    /**
     * Closes the shared pool through both fields. After a failed connect the fields are null, and
     * the resulting exception is caught and printed.
     */
    public void close() {
        try {
            this.subscriberPool.close();
            this.publisherPool.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only fields whose type's direct superclass is RedisPacket are used, so a class extending
     * another packet class is skipped. Each type is built with its no-argument constructor, stored
     * back into the field and registered under its identifier. Reflection errors propagate to the
     * caller.
     */
    public void setupPackets() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        int i = 0;

        for (Field field : packets.getClass().getDeclaredFields()) {
            if (RedisPacket.class.isAssignableFrom(field.getType()) && field.getType().getSuperclass() == RedisPacket.class) {

                boolean accessible = field.isAccessible();

                field.setAccessible(true);
                field.set(packets, field.getType().getDeclaredConstructor().newInstance());

                RedisPacket packet = (RedisPacket) field.get(packets);

                // Restores the field's previous accessibility once the instance has been read
                // back.
                field.setAccessible(accessible);

                packetData.put(packet.getIdentifier(), packet);

                i++;
            }
        }

        // The count is logged only when Redis is connected; registration happens either way.
        if (isRedisConnected()) {
            Utilities.log("&eSuccessfully registered packets. &7(&c" + i + " total&7)");
        }
    }

    public String getChannel() {
        return channel;
    }

    public JedisPool getSubscriberPool() {
        return subscriberPool;
    }

    public JedisPool getPublisherPool() {
        return publisherPool;
    }

    public long getLastConnect() {
        return lastConnect;
    }

    public JedisPubSub getPubsub() {
        return pubsub;
    }
}
