/*
 * Each test sends packets through publish, then polls this server's state or waits for output
 * showing how each packet was handled. The json helper builds packet data from name and value
 * pairs, globalPlayer fills every field of a player update, and data reads a player's loaded
 * profile. The last test starts a second host process on the same Mongo and Redis to see a real
 * stop announced.
 */
package com.lorsanor.core.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorsanor.core.TestServer;
import com.lorsanor.core.database.redis.packet.event.RedisPacketReceiveEvent;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.events.impl.ServerStatusEvent;
import com.zenvirex.core.api.player.GlobalPlayer;
import com.zenvirex.core.api.player.PlayerData;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import stubs.host.HostRunner;

/**
 * Publishes packets on the "HexaCore" channel as another server would and checks what this server
 * makes of them.
 */
class RedisSyncTest {

    /**
     * Shared by all tests. Jedis is opened in start and closed in close.
     */
    private static HostRunner runner;
    private static Jedis jedis;

    @BeforeAll
    static void start() throws Exception {
        runner = TestServer.get();
        // A direct connection to the same Redis port the test server uses.
        jedis = new Jedis("127.0.0.1", Integer.parseInt(TestServer.REDIS_PORT));
    }

    @AfterAll
    static void close() {
        jedis.close();
    }

    /** Publishes as RedisHandler.sendRequest does; waitFor then reads from here on. */
    private static void publish(String identifier, JsonObject data) throws Exception {
        runner.line("sleep 0");
        // The envelope: identifier names the packet type, and packetData carries its fields.
        JsonObject object = new JsonObject();
        object.addProperty("identifier", identifier);
        object.add("packetData", data);
        jedis.publish("HexaCore", object.toString());
    }

    private static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        // Arguments alternate name and value. Each value goes through Gson's toJsonTree, so
        // numbers and booleans keep their JSON types. For example, json("server", "X", "online",
        // false) gives {"server":"X","online":false}. An odd number of arguments throws.
        for (int i = 0; i < pairs.length; i += 2) object.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        return object;
    }

    /** A GlobalPlayerUpdate as DataUpdateThread sends it. */
    private static JsonObject globalPlayer(UUID uuid, String name, String server, String address, String permissions, String alts, boolean quited) {
        // Both times are set to now. permissions is a comma-separated string, alts is a JSON array
        // in a string, and quited true marks a quit.
        long now = System.currentTimeMillis();
        return json("name", name, "uuid", uuid.toString(), "server", server, "permissions", permissions, "rank", "Admin",
                "address", address, "lastSeen", now, "rankWeight", 100, "firstJoined", "today", "op", false, "vanished", false,
                "lastActivity", now, "lastServer", server, "staffChatAlerts", true, "adminChatAlerts", false, "helpopAlerts", true,
                "reportAlerts", true, "niceName", "&c" + name, "addresses", address, "nameMC", false, "punishPriority", 3,
                "alts", alts, "quited", quited);
    }

    private static PlayerData data(String name) {
        // Gives null for a player who is not loaded on this server.
        return Hexa.INSTANCE.getPlayerManagement().getPlayerData(TestServer.uuid(name));
    }

    @Test
    void globalPlayerUpdateBuildsThePlayerOfAnotherServer() throws Exception {
        UUID uuid = TestServer.uuid("RedGp1");
        // One alt, written as a JSON array of uniqueId and name.
        String alt = "[{\"uniqueId\":\"" + TestServer.uuid("RedGp1Alt") + "\",\"name\":\"RedGp1Alt\"}]";
        publish("GlobalPlayerUpdate", globalPlayer(uuid, "RedGp1", "Red-Other", "10.93.1.1", "hexa.staff.*, red.perm", alt, false));
        // Looked up in lower case, which shows global player names are matched ignoring case.
        TestServer.await(() -> Hexa.INSTANCE.getServerManagement().getGlobalPlayer("redgp1") != null, 5000);

        GlobalPlayer player = Hexa.INSTANCE.getServerManagement().getGlobalPlayer("RedGp1");
        assertEquals("Red-Other", player.getServer());
        assertEquals("10.93.1.1", player.getAddress());
        assertEquals(3, player.getPunishPriority());
        // The hexa.staff.* wildcard covers hexa.staff.list but not hexa.other. Admin chat alerts
        // were sent as false.
        assertTrue(player.hasPermission("red.perm") && player.hasPermission("hexa.staff.list"));
        assertFalse(player.hasPermission("hexa.other") || player.isAdminChatAlerts());

        // Another server's players and their alts are listed here.
        runner.line("console ipreport");
        // ipreport lists each player with his alts in parentheses.
        runner.waitFor("\\[CONSOLE\\] .*RedGp1 \\(RedGp1Alt\\)", 5000);

        // Quit: still known, but no longer online.
        publish("GlobalPlayerUpdate", globalPlayer(uuid, "RedGp1", "Red-Other", "10.93.1.1", "", "[]", true));
        // getGlobalPlayer leaves out players who have quit.
        TestServer.await(() -> Hexa.INSTANCE.getServerManagement().getGlobalPlayer("RedGp1") == null, 5000);
        // getRealGlobalPlayer still finds the quit player.
        assertNotNull(Hexa.INSTANCE.getServerManagement().getRealGlobalPlayer("RedGp1"));

        // A new name for the same player replaces the old one.
        publish("GlobalPlayerUpdate", globalPlayer(uuid, "RedGp1New", "Red-Other", "10.93.1.1", "", "[]", false));
        TestServer.await(() -> Hexa.INSTANCE.getServerManagement().getGlobalPlayer("RedGp1New") != null, 5000);
        // Even getRealGlobalPlayer no longer knows the old name once the same uuid arrives under a
        // new one.
        assertNull(Hexa.INSTANCE.getServerManagement().getRealGlobalPlayer("RedGp1"));
    }

    @Test
    void playerAttachmentUpdateReloadsPermissionsOfOnlinePlayers() throws Exception {
        // Stored directly in the database. RankUpdate then makes this server reload the named
        // rank.
        Document rank = new Document("name", "RedAttRank").append("id", "redattrank").append("color", "GRAY")
                .append("permissions", "[{\"permission\":\"red.att.one\",\"servers\":[],\"available\":true}]");
        TestServer.db().getCollection("ranks").insertOne(rank);
        publish("RankUpdate", json("name", "RedAttRank"));
        TestServer.await(() -> Hexa.INSTANCE.getRankManagement().getRank("RedAttRank") != null
                && Hexa.INSTANCE.getRankManagement().getRank("RedAttRank").getAvailablePermissions().contains("red.att.one"), 5000);

        TestServer.grant("RedAtt1", "RedAttRank");
        runner.line("join RedAtt1");
        Player player = Bukkit.getPlayerExact("RedAtt1");
        assertTrue(player.hasPermission("red.att.one"));

        // The rank changes; online players keep what they had until the attachment update.
        TestServer.db().getCollection("ranks").updateOne(new Document("name", "RedAttRank"), new Document("$set",
                new Document("permissions", "[{\"permission\":\"red.att.two\",\"servers\":[],\"available\":true}]")));
        publish("RankUpdate", json("name", "RedAttRank"));
        TestServer.await(() -> Hexa.INSTANCE.getRankManagement().getRank("RedAttRank").getAvailablePermissions().contains("red.att.two"), 5000);
        // The online player still holds the old permission after the rank reload.
        assertTrue(player.hasPermission("red.att.one"));

        // Empty packet data is enough for this server to rebuild the permissions of its online
        // players.
        publish("PlayerAttachmentUpdate", new JsonObject());
        TestServer.await(() -> player.hasPermission("red.att.two") && !player.hasPermission("red.att.one"), 5000);
        runner.line("quit RedAtt1");
    }

    @Test
    void reportSaveStoresTheReportWhereTheReportedPlayerIs() throws Exception {
        runner.line("join RedRep1");
        // reportedServer is this server's name, so the report is added to RedRep1's profile here.
        publish("ReportSave", json("date", "today", "reporter", "RedRep2", "reason", "red flying", "reporterServer", "Red-Other",
                "reportedServer", TestServer.NAME, "addedAt", 5L, "uuid", TestServer.uuid("RedRep1").toString()));
        TestServer.await(() -> data("RedRep1").getReports().stream()
                .anyMatch(report -> report.getReporter().equals("RedRep2") && report.getReason().equals("red flying")
                        && report.getReporterServer().equals("Red-Other") && report.getAddedAt() == 5L), 5000);
        // Saved to the profile, so every server sees it.
        TestServer.await(() -> {
            Document profile = TestServer.db().getCollection("documentation").find(new Document("name", "RedRep1")).first();
            return profile != null && profile.getString("reports").contains("red flying");
        }, 5000);
        runner.line("quit RedRep1");
    }

    @Test
    void altUpdateListsBothPlayersAsAltsAndLoadAltsSendsIt() throws Exception {
        // Two addresses, so only the AltUpdate packet can link these two, and it does so both
        // ways.
        runner.line("join RedAlt1 10.93.2.1");
        runner.line("join RedAlt2 10.93.2.2");
        publish("AltUpdate", json("uuid", TestServer.uuid("RedAlt1").toString(), "name", "RedAlt1",
                "altUuid", TestServer.uuid("RedAlt2").toString(), "altName", "RedAlt2"));
        TestServer.await(() -> data("RedAlt1").getAlt(TestServer.uuid("RedAlt2")) != null
                && data("RedAlt2").getAlt(TestServer.uuid("RedAlt1")) != null, 5000);
        assertEquals("RedAlt2", data("RedAlt1").getAlt(TestServer.uuid("RedAlt2")).getName());

        // Someone online on another server from the same address, with no stored profile: only
        // the AltUpdatePacket sent by loadAlts at login lists him.
        publish("GlobalPlayerUpdate", globalPlayer(TestServer.uuid("RedAlt3"), "RedAlt3", "Red-Other", "10.93.2.3", "", "[]", false));
        TestServer.await(() -> Hexa.INSTANCE.getServerManagement().getGlobalPlayer("RedAlt3") != null, 5000);
        runner.line("join RedAlt4 10.93.2.3");
        TestServer.await(() -> data("RedAlt4").getAlt(TestServer.uuid("RedAlt3")) != null, 5000);
        runner.line("quit RedAlt1");
        runner.line("quit RedAlt2");
        runner.line("quit RedAlt4");
    }

    @Test
    void playerMessageReachesThePlayerAndStaffAnnounceGoesThroughIt() throws Exception {
        runner.line("join RedMsg1");
        publish("PlayerMessage", json("uuid", TestServer.uuid("RedMsg1").toString(), "message", "&aRed hello"));
        runner.waitFor("\\[RedMsg1\\] Red hello$", 5000);

        // GlobalPlayer.sendMessage: this server's own players are global players too.
        TestServer.grant("RedMsg2", "Admin");
        runner.line("join RedMsg2");
        // staffannounce goes through global players, so the test waits until the local RedMsg2 is
        // listed as one.
        TestServer.await(() -> Hexa.INSTANCE.getServerManagement().getGlobalPlayer("RedMsg2") != null, 5000);
        runner.line("console staffannounce red news");
        runner.waitFor("\\[RedMsg2\\] .*Console: red news", 5000);
        runner.line("quit RedMsg1");
        runner.line("quit RedMsg2");
    }

    @Test
    void playerPunishKickKicksTheExactAltWithTheReason() throws Exception {
        runner.line("join RedPk1x");
        publish("PlayerPunishKick", json("alt", "RedPkMain", "type", "BLACKLIST", "permanent", true, "duration", "Permanent",
                "reason", "wrong one", "sender", "Mod", "name", "RedPk1"));
        // No one is named RedPk1: RedPk1x, whose name only starts with it, stays.
        runner.line("sleep 300");
        // The gap above gives the first packet time to be handled. The name match must be exact,
        // so RedPk1x is still online.
        assertNotNull(Bukkit.getPlayerExact("RedPk1x"));
        publish("PlayerPunishKick", json("alt", "RedPkMain", "type", "BLACKLIST", "permanent", true, "duration", "Permanent",
                "reason", "right one", "sender", "Mod", "name", "RedPk1x"));
        String kick = runner.waitFor("\\[RedPk1x\\] KICKED: ", 5000);
        // The kick names the alt account from the packet and its reason.
        assertTrue(kick.contains("Account: RedPkMain") && kick.contains("Reason: right one"), kick);
    }

    @Test
    void ipBanKicksOnlineAltsWithTheBansReason() throws Exception {
        runner.line("join RedIp1 10.93.3.1");
        TestServer.await(() -> Hexa.INSTANCE.getServerManagement().getGlobalPlayer("RedIp1") != null, 5000);
        runner.line("join RedIp2 10.93.3.1");
        // Waits until RedIp2 is linked as RedIp1's alt, so the address ban reaches him.
        TestServer.await(() -> data("RedIp1").getAlt(TestServer.uuid("RedIp2")) != null, 5000);

        // Bans RedIp1's address. The alt is kicked with the ban's account and reason, and so is
        // RedIp1.
        runner.line("console banip RedIp1 1d red cheating");
        String kick = runner.waitFor("\\[RedIp2\\] KICKED: ", 5000);
        assertTrue(kick.contains("Account: RedIp1") && kick.contains("Reason: red cheating"), kick);
        runner.waitFor("\\[RedIp1\\] KICKED: ", 5000);
    }

    @Test
    void staffJoinSwitchAndLeaveAreAnnouncedToStaffOnly() throws Exception {
        TestServer.grant("RedStf1", "Admin");
        runner.line("join RedStf1");
        runner.line("join RedStf2");

        publish("StaffJoin", json("name", "RedStfX", "server", "Red-Other"));
        // Each staff packet reaches the Admin RedStf1 as a [Staff] line.
        runner.waitFor("\\[RedStf1\\] \\[Staff\\] RedStfX joined Red-Other\\.", 5000);
        publish("StaffSwitch", json("name", "RedStfX", "from", "Red-Other", "server", "Red-Two"));
        runner.waitFor("\\[RedStf1\\] \\[Staff\\] RedStfX moved from Red-Other to Red-Two\\.", 5000);
        publish("StaffDisconnect", json("name", "RedStfX", "server", "Red-Two"));
        runner.waitFor("\\[RedStf1\\] \\[Staff\\] RedStfX left Red-Two\\.", 5000);

        // Staff just seen on another server switched rather than joined; quitting is leaving.
        publish("GlobalPlayerUpdate", globalPlayer(TestServer.uuid("RedStf3"), "RedStf3", "Red-Other", "10.93.4.1", "*", "[]", false));
        // Seen on Red-Other just before he joins here, so his join is announced as a switch.
        TestServer.await(() -> Hexa.INSTANCE.getServerManagement().getGlobalPlayer("RedStf3") != null, 5000);
        TestServer.grant("RedStf3", "Admin");
        runner.line("join RedStf3");
        runner.waitFor("\\[RedStf1\\] \\[Staff\\] RedStf3 moved from Red-Other to " + TestServer.NAME, 5000);
        runner.line("quit RedStf3");
        runner.waitFor("\\[RedStf1\\] \\[Staff\\] RedStf3 left " + TestServer.NAME, 5000);

        // RedStf2, who has no staff rank, gets none of these lines.
        assertFalse(runner.getLines().stream().anyMatch(line -> line.startsWith("[RedStf2] [Staff]")));
        runner.line("quit RedStf1");
        runner.line("quit RedStf2");
    }

    @Test
    void receivedPacketsAndServerStatusFireTheirEvents() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPacket(RedisPacketReceiveEvent event) {
                // Records whether the packet event for this identifier fired on the main thread.
                if (event.getPacket().getIdentifier().equals("ServerStatusUpdate")) seen.add("packet main=" + Bukkit.isPrimaryThread());
            }

            @EventHandler
            public void onStatus(ServerStatusEvent event) {
                if (event.getServerName().equals("Red-Status")) seen.add("status online=" + event.isOnline());
            }
        }, Hexa.INSTANCE);

        publish("ServerStatusUpdate", json("server", "Red-Status", "online", false));
        runner.waitFor("\\[CONSOLE\\] Red-Status went offline", 5000);
        // Exactly two records are expected: the packet event on the main thread, and a status
        // event reporting offline.
        TestServer.await(() -> seen.size() == 2, 5000);
        assertTrue(seen.contains("packet main=true") && seen.contains("status online=false"), seen.toString());
    }

    @Test
    void aStoppedServerIsAnnouncedOfflineToTheOthers() throws Exception {
        // Marks the log position, so the wait below reads only output that comes after it.
        runner.line("sleep 0");
        // The second server's output goes here, for the failure message.
        Path log = Path.of("target/test-server-2.log");
        // Starts HostRunner in a new JVM with the same classpath and its own data folder. It uses
        // the same Mongo and Redis ports and the server name Red-Stop.
        Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                HostRunner.class.getName(), "--plugin", "target/classes", "--data", "target/test-server-2",
                "--set", "database.yml:MONGO.PORT=" + Hexa.INSTANCE.getDataBase().getInt("MONGO.PORT"),
                "--set", "database.yml:REDIS.PORT=" + TestServer.REDIS_PORT, "--set", "settings.yml:server-name=Red-Stop")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try (OutputStream in = other.getOutputStream()) {
            // A server is stopped once it is up: after its first once-a-second update is handled.
            in.write("sleep 1500\nstop\n".getBytes(StandardCharsets.UTF_8));
        }
        // Up to sixty seconds for the other process to exit after its stop.
        assertTrue(other.waitFor(60, TimeUnit.SECONDS), "the other server did not stop");
        try {
            runner.waitFor("\\[CONSOLE\\] Red-Stop went offline", 5000);
        } catch (AssertionError e) {
            // On failure, the other server's whole log is added to the message.
            throw new AssertionError(e.getMessage() + "; Red-Stop printed:\n" + Files.readString(log), e);
        }
    }
}
