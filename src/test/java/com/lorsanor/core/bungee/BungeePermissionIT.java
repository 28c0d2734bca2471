/*
 * Checks end to end that a separate proxy, reading player profiles the game server cached in
 * Redis, grants a player exactly the bungee permissions of his bungee ranks and otherwise keeps
 * its own answer. The test seeds two ranks, has the game server reload them and cache a joined
 * player's profile. It then runs the proxy twice on a temporary plugins folder: once against the
 * live Redis and once against a closed port.
 */
package com.lorsanor.core.bungee;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.rank.RankData;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import redis.clients.jedis.Jedis;

import stubs.host.HostRunner;

/**
 * Runs after package (failsafe): the shared Spigot test server caches a player's profile in Redis,
 * and a proxy in its own JVM (stubs.bungee.ProxyExample, which BungeeCord's plug-in class loader
 * needs) loads target/HexaCore.jar and answers permission checks for him.
 */
class BungeePermissionIT {

    @Test
    void proxyGrantsOnlyTheCachedBungeePermissionsOfBungeeRanks(@TempDir Path plugins) throws Exception {
        HostRunner runner = TestServer.get();
        String port = TestServer.REDIS_PORT;
        // Stored as RankData.save stores them; the other server announces them with RankUpdate.
        TestServer.db().getCollection("ranks").insertMany(List.of(
                new Document("name", "ProxyStaff").append("id", "proxystaff").append("weight", 50).append("bungee", true)
                        .append("bungeePermissions", "[\"proxy.alert\"]"),
                new Document("name", "ProxyOff").append("id", "proxyoff").append("bungee", false)
                        .append("bungeePermissions", "[\"proxy.hidden\"]")));
        // This connection only serves the setup and is closed once the profile is cached; the
        // proxy opens its own.
        try (Jedis jedis = new Jedis("127.0.0.1", Integer.parseInt(port))) {
            for (String rank : List.of("ProxyStaff", "ProxyOff")) {
                // One RankUpdate per rank on the HexaCore channel, carrying only the name, stands
                // for the announcement from another server.
                jedis.publish("HexaCore", "{\"identifier\":\"RankUpdate\",\"packetData\":{\"name\":\"" + rank + "\"}}");
            }
            // A rank counts as loaded once it exists and its bungee list, stored non-empty, has
            // been read.
            TestServer.await(() -> loaded("ProxyStaff") && loaded("ProxyOff"), 5000);
            // ProxyIT1 holds both ranks, so ProxyOff's permission has to be refused only because
            // that rank is not bungee.
            TestServer.grant("ProxyIT1", "ProxyStaff", "ProxyOff");
            runner.line("join ProxyIT1");
            String uuid = TestServer.uuid("ProxyIT1").toString();
            // String.valueOf turns a missing hash field into "null", so the check stays false
            // instead of throwing until the profile appears.
            TestServer.await(() -> String.valueOf(jedis.hget("player-data", uuid)).contains("bungeePermissions"), 10_000);
        }

        // The proxy loads the plug-in from this folder and reads Redis settings from the plug-in's
        // own config.yml there.
        Files.copy(Path.of("target/HexaCore.jar"), plugins.resolve("HexaCore.jar"));
        Files.createDirectories(plugins.resolve("HexaCore"));
        Files.writeString(plugins.resolve("HexaCore/config.yml"), "REDIS:\n  HOST: 127.0.0.1\n  PORT: " + port + "\n  PASSWORD: ''\n");
        // The proxy's own answer stays for what the cache doesn't list: an unlisted permission, a
        // non-bungee rank's, and a player without a cached profile.
        String out = proxy(plugins, "check ProxyIT1 proxy.alert\ncheck ProxyIT1 PROXY.ALERT\ncheck ProxyIT1 proxy.other\ncheck ProxyIT1 proxy.other true\n"
                + "check ProxyIT1 proxy.hidden\ncheck ProxyIT2 proxy.alert\ncheck ProxyIT2 proxy.alert true\n");

        assertTrue(out.contains("Redis is now successfully connected"), out);
        // Only lines with " -> " are compared, in order. PROXY.ALERT matches ignoring case. A
        // trailing true keeps the proxy's own true for what the cache doesn't list. ProxyIT2,
        // never cached, gets only the proxy's own answer.
        assertEquals("ProxyIT1 proxy.alert -> true\nProxyIT1 PROXY.ALERT -> true\nProxyIT1 proxy.other -> false\n"
                        + "ProxyIT1 proxy.other -> true\nProxyIT1 proxy.hidden -> false\nProxyIT2 proxy.alert -> false\nProxyIT2 proxy.alert -> true",
                out.lines().filter(line -> line.contains(" -> ")).collect(Collectors.joining("\n")), out);

        // With Redis out of reach the proxy says so and keeps its own answers.
        int closed;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening on
        // it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        Files.writeString(plugins.resolve("HexaCore/config.yml"), "REDIS:\n  HOST: 127.0.0.1\n  PORT: " + closed + "\n  PASSWORD: ''\n");
        String down = proxy(plugins, "check ProxyIT1 proxy.alert\n");
        // Runs before the assertion, so ProxyIT1 leaves the shared server even when the check
        // fails.
        runner.line("quit ProxyIT1");
        assertTrue(down.contains("Could not connect to redis") && down.contains("ProxyIT1 proxy.alert -> false"), down);
    }

    private static String proxy(Path plugins, String lines) throws Exception {
        // Runs in a fresh JVM from the stubs jar. stderr is merged into stdout so that connection
        // errors show in the returned text.
        Process proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "../stubs/target/hexa-stubs-1.0-all.jar",
                "stubs.bungee.ProxyExample", plugins.toString()).redirectErrorStream(true).start();
        try (Writer in = new OutputStreamWriter(proxy.getOutputStream(), UTF_8)) {
            // Closing the writer ends the proxy's input after the last command.
            in.write(lines);
        }
        // Fails the test when the proxy hasn't exited within 60 seconds; the output is read only
        // after it exits.
        assertTrue(proxy.waitFor(60, TimeUnit.SECONDS), "proxy did not exit");
        return new String(proxy.getInputStream().readAllBytes(), UTF_8);
    }

    private static boolean loaded(String name) {
        RankData rank = Hexa.INSTANCE.getRankManagement().getRank(name);
        // Null until the server has the rank. The stored lists are non-empty, so an empty list
        // means they haven't been read yet.
        return rank != null && !rank.getBungeePermissions().isEmpty();
    }
}
