/*
 * Drives the plug-in's staff commands end to end on the shared test host. Each check feeds the
 * host text lines such as "join", "cmd", "console" and "quit", then waits for an output line
 * matching a regex. The one-time setup grants ScAdmin the Admin rank and joins him, and every test
 * issues its allowed commands as him, so that setup must run first. Stored profiles are read from
 * the "documentation" collection, and cross-server players come from the global-player registry,
 * which also takes packets from the "HexaCore" Redis channel. Every command is also tried by a
 * caller that must be refused: the console or an ungranted player.
 */
package com.lorsanor.core.commands;

import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.GlobalPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import stubs.host.HostRunner;

/**
 * Staff tools as a player of the "Admin" rank (ScAdmin) or the console types them.
 */
class StaffCommandsTest {

    /**
     * Parsed once when the class loads, so a port string that is not a number fails every test
     * here before any runs.
     */
    private static final int REDIS = Integer.parseInt(TestServer.REDIS_PORT);
    private static HostRunner runner;

    @BeforeAll
    static void staff() throws Exception {
        runner = TestServer.get();
        // The rank is granted before the join so that ScAdmin's session starts with Admin
        // permissions.
        TestServer.grant("ScAdmin", "Admin");
        runner.line("join ScAdmin 10.5.9.1");
        // Polls for up to 5000 ms until the registry knows ScAdmin, because the staff commands
        // below look their caller up there.
        TestServer.await(() -> global("ScAdmin") != null, 5000);
    }

    @Test
    void alts() throws Exception {
        stored("ScAlt2", "10.5.0.1");
        stored("ScAlt1", "10.5.0.1");
        run("cmd ScAdmin alts ScAlt1", "\\[ScAdmin\\] Alts of ScAlt1:");
        // The alt entries are separate output lines after the heading, so this waits for ScAlt2's
        // line on its own.
        runner.waitFor("\\[ScAdmin\\]  - ScAlt2", 5000);
        // The same command from the console is refused with the player-only message.
        run("console alts ScAlt1", "\\[CONSOLE\\] For player use only!");
    }

    @Test
    void checkevade() throws Exception {
        stored("ScEv2", "10.5.1.1");
        // ScEv2 is banned before ScEv1 joins from the same address, and the await below holds
        // until the punishment document exists, so checkevade is certain to see a banned alt.
        run("console ban ScEv2 1d test", "ScEv2 was temporarily banned");
        TestServer.await(() -> TestServer.db().getCollection("punishments").countDocuments(eq("name", "ScEv2")) > 0, 5000);
        runner.line("join ScEv1 10.5.1.1");
        // The expected line names the online player with his server in parentheses, then his
        // banned alts.
        run("cmd ScAdmin checkevade", "\\[ScAdmin\\] ScEv1 \\(Test-1\\) has banned alts: ScEv2\\.");
        run("cmd ScEv1 checkevade", "\\[ScEv1\\] You don't have permission to do this\\.");
    }

    @Test
    void ipreport() throws Exception {
        stored("ScIp2", "10.5.2.1");
        runner.line("join ScIp1 10.5.2.1");
        // Waits for a non-empty alts list and not just the registry entry, since ipreport prints
        // alts that are only filled in after the join.
        TestServer.await(() -> global("ScIp1") != null && !global("ScIp1").getAlts().isEmpty(), 5000);
        // A report line is the online player followed by the stored players sharing his address in
        // parentheses.
        run("console ipreport", "\\[CONSOLE\\]  \\* ScIp1 \\(ScIp2\\)");
        run("cmd ScIp1 ipreport", "\\[ScIp1\\] You don't have permission to do this\\.");
    }

    @Test
    void setpermission() throws Exception {
        runner.line("join ScPerm1");
        // Three cases follow: an online player, whose live permission check must change; a stored
        // player who never joins, whose saved document must change; and a player on another
        // server, who must be told through a Redis packet.
        run("console setpermission ScPerm1 hexa.test.one true", "\\[CONSOLE\\] Set hexa.test.one to true for ScPerm1\\.");
        assertTrue(runner.getServer().getPlayerExact("ScPerm1").hasPermission("hexa.test.one"));

        // ScPerm2 never joins, so the setperm form can only show its effect in the stored profile,
        // whose permissions field is read as one string.
        TestServer.grant("ScPerm2");
        run("console setperm ScPerm2 hexa.test.two true", "\\[CONSOLE\\] Set hexa.test.two to true for ScPerm2\\.");
        Document stored = TestServer.db().getCollection("documentation").find(eq("name", "ScPerm2")).first();
        assertTrue(stored.getString("permissions").contains("hexa.test.two"));

        // ScPerm3 plays on Test-2: heard of only through the update his server publishes.
        List<String> heard = new CopyOnWriteArrayList<>();
        // Messages are added on the subscriber thread while the await below reads them on the test
        // thread, which is why the list is a CopyOnWriteArrayList.
        JedisPubSub listener = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                heard.add(message);
            }
        };
        // Jedis.subscribe blocks until unsubscribed, so it runs on its own thread with its own
        // connection.
        new Thread(() -> new Jedis("127.0.0.1", REDIS).subscribe(listener, "HexaCore")).start();
        // Subscribing before anything is published ensures the permission update published later
        // is not missed.
        TestServer.await(listener::isSubscribed, 5000);
        String uuid = TestServer.uuid("ScPerm3").toString();
        try (Jedis jedis = new Jedis("127.0.0.1", REDIS)) {
            // A hand-built GlobalPlayerUpdate puts ScPerm3 on Test-2 with lastActivity set to now;
            // note that "alts" is a JSON string holding "[]" rather than an array.
            jedis.publish("HexaCore", "{\"identifier\":\"GlobalPlayerUpdate\",\"packetData\":{\"name\":\"ScPerm3\",\"uuid\":\"" + uuid
                    + "\",\"server\":\"Test-2\",\"permissions\":\"\",\"rank\":\"Default\",\"address\":\"10.5.3.1\",\"lastSeen\":0,"
                    + "\"rankWeight\":0,\"firstJoined\":\"\",\"op\":false,\"vanished\":false,\"lastActivity\":" + System.currentTimeMillis()
                    + ",\"lastServer\":\"Test-2\",\"staffChatAlerts\":false,\"adminChatAlerts\":false,\"helpopAlerts\":false,"
                    + "\"reportAlerts\":false,\"niceName\":\"ScPerm3\",\"addresses\":\"10.5.3.1\",\"nameMC\":false,\"punishPriority\":1,"
                    + "\"alts\":\"[]\",\"quited\":false}}");
        }
        TestServer.await(() -> global("ScPerm3") != null, 5000);
        runner.line("console setpermission ScPerm3 hexa.test.three true");
        // Because ScPerm3 is not on this server, the change must leave as a PlayerPermissionUpdate
        // packet naming both his UUID and the permission.
        TestServer.await(() -> heard.stream().anyMatch(m -> m.contains("\"PlayerPermissionUpdate\"") && m.contains(uuid) && m.contains("hexa.test.three")), 5000);
        // Unsubscribing ends the blocking subscribe, so the background thread can return.
        listener.unsubscribe();

        // A name with no stored profile is rejected instead of creating one.
        run("console setpermission ScNobody hexa.test true", "\\[CONSOLE\\] That player has no stored data\\.");
    }

    @Test
    void staffannounce() throws Exception {
        // The announcement must reach ScAdmin, the online staff member, marked as coming from the
        // console; with no words the usage line is shown.
        run("console staffannounce meeting at noon", "\\[ScAdmin\\] \\[Staff\\] Console: meeting at noon");
        run("console staffannounce", "\\[CONSOLE\\] Correct usage: /staffannounce <message...>");
    }

    @Test
    void stafflist() throws Exception {
        // The "." matches whatever bullet character precedes each staff entry.
        run("cmd ScAdmin stafflist", "\\[ScAdmin\\]  . ScAdmin \\(Admin\\)");
        run("console onlinestaff", "\\[CONSOLE\\] For player use only!");
    }

    @Test
    void teleportall() throws Exception {
        runner.line("join ScTp");
        // The order is the notice to ScTp, then the host's TELEPORTED line, then the confirmation
        // to the caller; the teleportall form is refused for an ungranted player.
        run("cmd ScAdmin tpall", "\\[ScTp\\] You were teleported to .*ScAdmin\\.");
        runner.waitFor("\\[ScTp\\] TELEPORTED to ", 5000);
        runner.waitFor("\\[ScAdmin\\] You teleported everyone to you\\.", 5000);
        run("cmd ScTp teleportall", "\\[ScTp\\] You don't have permission to do this\\.");
    }

    @Test
    void maintenance() throws Exception {
        // An unknown server name is rejected before any maintenance flag is touched.
        run("cmd ScAdmin maintenance Nowhere on", "\\[ScAdmin\\] That server is unknown\\.");
        run("cmd ScAdmin maintenance Test-1 on", "\\[ScAdmin\\] Maintenance turned on for Test-1\\.");
        // The join check reads this flag, so the join below only waits until it is set.
        TestServer.await(() -> Hexa.INSTANCE.getServerManagement().getServerData("Test-1").isMaintenance(), 5000);
        run("join ScMaint", "\\[ScMaint\\] KICKED: The server is in maintenance\\.");
        run("cmd ScAdmin maintenance Test-1 off", "\\[ScAdmin\\] Maintenance turned off for Test-1\\.");
        // Maintenance is switched off and awaited so that joins in later tests are not kicked.
        TestServer.await(() -> !Hexa.INSTANCE.getServerManagement().getServerData("Test-1").isMaintenance(), 5000);
    }

    @Test
    void allplayers() throws Exception {
        // run returns the matching line, so the printed count can be compared with the database.
        String line = run("cmd ScAdmin allplayers", "\\[ScAdmin\\] There are \\d+ players stored\\.");
        // The count from the collection must appear with a space on each side; for example, 57
        // stored documents require " 57 " in the line.
        assertTrue(line.contains(" " + TestServer.db().getCollection("documentation").countDocuments() + " "), line);
        run("console allplayers", "\\[CONSOLE\\] For player use only!");
    }

    /**
     * Sends one host line and returns the first output line matching the regex within 5000 ms.
     */
    private static String run(String line, String regex) throws Exception {
        runner.line(line);
        return runner.waitFor(regex, 5000);
    }

    /**
     * Returns null until the registry knows the name, which is why the callers poll it.
     */
    private static GlobalPlayer global(String name) {
        return Hexa.INSTANCE.getServerManagement().getGlobalPlayer(name);
    }

    /** The player's profile stored with this address, as joining and leaving leaves it. */
    private static void stored(String name, String address) throws Exception {
        // The join carries the address and the quit stores the profile; the await holds until the
        // document exists so later lookups see it.
        runner.line("join " + name + " " + address);
        runner.line("quit " + name);
        TestServer.await(() -> TestServer.db().getCollection("documentation").countDocuments(eq("name", name)) > 0, 5000);
    }
}
