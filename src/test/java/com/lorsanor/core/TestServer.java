/*
 * Starts, at most once per JVM, a host running the plug-in against an in-process Mongo replacement
 * on a free port and an external Redis, and gives tests helpers around it. get seeds the ranks,
 * wipes the old data folder, writes the connection settings, starts the host and waits until joins
 * open; later calls return the same runner. db reaches the database the tests read back. grant
 * stores profiles through PlayerData. await polls a condition until a deadline.
 */
package com.lorsanor.core;

import com.lorsanor.core.plugin.Hexa;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.rank.grant.Grant;

import de.bwaldvogel.mongo.MongoServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bson.Document;

import stubs.host.HostRunner;
import stubs.mongo.MongoReplacement;

/**
 * One stand-in server running the plug-in (from target/classes, read through its plugin.yml) on the
 * MongoDB replacement and Redis, shared by every test class of the JVM. The ranks "Default"
 * (default rank) and "Admin" (every permission) are stored before it starts; settings.yml lists
 * "tdata.blacklisted" as a blacklisted permission.
 */
public final class TestServer {

    public static final String NAME = "Test-1";
    /**
     * Redis is not started here; one must already listen on this port, which is 6379 unless the
     * hexa.redis.port system property names another.
     */
    public static final String REDIS_PORT = System.getProperty("hexa.redis.port", "6379");

    private static HostRunner runner;
    private static MongoServer mongo;
    private static MongoClient client;

    private TestServer() {
    }

    public static synchronized HostRunner get() throws Exception {
        // The check runs inside the synchronized method, so concurrent test classes start only one
        // server.
        if (runner != null) return runner;
        mongo = MongoReplacement.startOnFreePort();
        int port = mongo.getLocalAddress().getPort();
        client = MongoClients.create("mongodb://127.0.0.1:" + port);
        // Inserted before start so the ranks are stored when the plug-in loads; permissions are
        // JSON strings in the form RankData.load parses.
        db().getCollection("ranks").insertMany(Arrays.asList(
                new Document("name", "Default").append("id", "default").append("defaultRank", true).append("prefix", "&7").append("color", "GRAY")
                        .append("chatColor", "GRAY").append("permissions", "[{\"permission\":\"hexa.default\",\"servers\":[],\"available\":true}]"),
                new Document("name", "Admin").append("id", "admin").append("weight", 100).append("prefix", "&4[Admin] ").append("color", "RED")
                        .append("chatColor", "WHITE").append("rankType", "STAFF")
                        .append("permissions", "[{\"permission\":\"*\",\"servers\":[],\"available\":true}]")));

        File data = new File("target/test-server");
        // Clears files left by an earlier run, so the plug-in starts with fresh configuration and
        // data.
        deleteRecursively(data);
        // The Mongo and Redis ports, the server name and the blacklisted permission are set in the
        // plug-in's config files before start.
        runner = new HostRunner(new File("target/classes"), data, true)
                .set("database.yml", "MONGO.PORT", String.valueOf(port))
                .set("database.yml", "REDIS.PORT", REDIS_PORT)
                .set("settings.yml", "server-name", NAME)
                .set("settings.yml", "blacklisted-permissions", "[tdata.blacklisted]");
        runner.start();
        // Joins open three seconds after startup.
        await(() -> Hexa.INSTANCE.getEssentialsManagement().isServerJoinable(), 10_000);
        return runner;
    }

    public static MongoDatabase db() {
        // Tests read stored ranks, tags, profiles and punishments from this database.
        return client.getDatabase("HexaCore");
    }

    public static UUID uuid(String name) {
        // Bukkit's offline-mode scheme: a type 3 UUID of "OfflinePlayer:" plus the name, so the
        // same name always gives the same UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores the profile of an offline player holding the given ranks permanently, through
     * PlayerData as the plug-in stores it.
     */
    public static PlayerData grant(String name, String... ranks) {
        PlayerData data = new PlayerData(uuid(name), name);
        data.load();
        for (String rank : ranks) {
            // Permanent with duration 0, so hasExpired stays false. Each grant is recorded as
            // added by CONSOLE on this server.
            data.getGrants().add(new Grant(rank, "test", "CONSOLE", NAME, System.currentTimeMillis(), 0, true));
        }
        // Written straight to the database; the tests call this before the player joins.
        data.save();
        return data;
    }

    public static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The condition is tested before the deadline, so one that is already true returns at
        // once. Exceptions it throws pass up to the test.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met within " + timeoutMs + " ms");
            // Polls every 20 ms; e.g. a 5000 ms timeout allows roughly 250 checks before the
            // AssertionError.
            Thread.sleep(20);
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles gives null for a plain file or a missing path, so the recursion stops there. A
        // failed delete is ignored.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        file.delete();
    }
}
