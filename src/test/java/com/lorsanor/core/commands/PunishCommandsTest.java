/*
 * Types punishment commands as a moderator or the console on the shared server and checks three
 * things: the lines players and staff see, the document stored in the punishments collection, and
 * what happens when the punished player joins again. Each test uses its own player names and,
 * where the address matters, its own address, so tests don't see each other's punishments. Stored
 * documents are waited for, since they appear after the broadcast.
 */
package com.lorsanor.core.commands;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsanor.core.TestServer;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

/**
 * The punishment commands as staff type them: broadcasts and kick screens from messages.yml, the
 * stored punishment, and the refusal at the next join. PcMod holds punishments.*, priority 5 and
 * hexa.staff.trial, not hexa.staff.perm.
 */
class PunishCommandsTest {

    private static HostRunner runner;

    @BeforeAll
    static void staff() throws Exception {
        runner = TestServer.get();
        // No ranks are given, so PcMod's punishing powers come only from the permissions set
        // below.
        TestServer.grant("PcMod");
        // Each setpermission waits for its confirmation naming the player before the next one is
        // sent.
        run("console setpermission PcMod punishments.* true", "for PcMod");
        run("console setpermission PcMod hexa.punish.priority.5 true", "for PcMod");
        run("console setpermission PcMod hexa.staff.trial true", "for PcMod");
        // Joins last, after every permission is in place.
        runner.line("join PcMod");
    }

    @Test
    void ban() throws Exception {
        // PcHigh's stored priority (9) comes from his permission, saved when he leaves.
        TestServer.grant("PcHigh");
        // Priority 9 is above PcMod's 5, so the ban below has to be refused.
        run("console setpermission PcHigh hexa.punish.priority.9 true", "for PcHigh");
        runner.line("join PcHigh");
        runner.line("quit PcHigh");
        // Waits until the profile saved when he quit carries priority 9.
        TestServer.await(() -> profile("PcHigh").getInteger("punishPriority") == 9, 5000);
        run("cmd PcMod ban PcHigh 1d test", "\\[PcMod\\] You can't punish this player\\.");

        runner.line("join PcBan 10.4.0.1");
        // 30 days is over the 7-day limit, so nothing is issued.
        run("cmd PcMod ban PcBan 30d cheating", "\\[PcMod\\] You can't ban for more than 7 days!");
        // -s makes the ban silent and -c sets clear, both checked on the stored document. The kick
        // screen shows its lines separated by " | ", the empty one included.
        run("cmd PcMod ban PcBan 5d cheating -s -c", "\\[PcBan\\] KICKED: You are temporarily banned\\. \\|  \\| Reason: cheating");
        // The silent broadcast still reaches PcMod, marked [Silent].
        runner.waitFor("\\[PcMod\\] \\[Silent\\] PcBan was temporarily banned by .*PcMod for 5 days\\.", 5000);
        Document ban = punishment("PcBan", "BAN");
        assertTrue(ban.getBoolean("silent") && ban.getBoolean("clear") && ban.getBoolean("active"));
        // durationTime is the end time, so durationTime minus addedAt should be 5 days,
        // 432,000,000 ms, give or take one minute.
        assertEquals(5 * 86_400_000L, ban.getLong("durationTime") - ban.getLong("addedAt"), 60_000);

        // Rejoining from the same address is refused with the same screen.
        run("join PcBan 10.4.0.1", "\\[PcBan\\] KICKED: You are temporarily banned\\.");
        run("cmd PcMod ban PcBan 1d again", "\\[PcMod\\] PcBan is already banned\\.");

        // Without a duration the ban is permanent.
        run("console ban PcPerm griefing", "\\[CONSOLE\\] PcPerm was permanently banned by CONSOLE\\.");
        assertTrue(punishment("PcPerm", "BAN").getBoolean("permanent"));
    }

    @Test
    void banip() throws Exception {
        // The alt joins and leaves first, so his profile stores the address the IP ban will cover.
        stored("PcIpAlt", "10.4.1.1");
        runner.line("join PcIp 10.4.1.1");
        run("console banip PcIp 1d alt abuse", "\\[PcIp\\] KICKED: You are temporarily banned\\.");
        runner.waitFor("\\[CONSOLE\\] PcIp was temporarily IP-banned by CONSOLE for 1 day\\.", 5000);
        // IPRelative marks it as an address ban.
        assertTrue(punishment("PcIp", "BAN").getBoolean("IPRelative"));
        // Waits for PcIp's own profile to be stored before the alt joins.
        TestServer.await(() -> profile("PcIp") != null, 5000);

        // The alt is refused for sharing the address, and the screen names the banned account.
        run("join PcIpAlt 10.4.1.1", "\\[PcIpAlt\\] KICKED: An account on your address is temporarily banned\\. \\|  \\| Account: PcIp");
        run("console banip PcIp 1d again", "\\[CONSOLE\\] PcIp is already banned\\.");
    }

    @Test
    void blacklist() throws Exception {
        runner.line("join PcBl 10.4.3.1");
        // A reason is required; without one only the usage line comes back.
        run("console blacklist PcBl", "\\[CONSOLE\\] Usage: /blacklist <player> <reason>");
        run("console blacklist PcBl hacking", "\\[PcBl\\] KICKED: You are blacklisted from this network\\. \\|  \\| Reason: hacking");
        runner.waitFor("\\[CONSOLE\\] PcBl was blacklisted by CONSOLE\\.", 5000);
        assertNotNull(punishment("PcBl", "BLACKLIST"));
        // Rejoining from the same address is refused with the blacklist screen.
        run("join PcBl 10.4.3.1", "\\[PcBl\\] KICKED: You are blacklisted from this network\\.");
    }

    @Test
    void kick() throws Exception {
        runner.line("join PcKick");
        // An offline name is turned away before anything is stored.
        run("cmd PcMod kick PcNobody spamming", "\\[PcMod\\] PcNobody is not connected\\.");
        // Kick finds its target among the network's players, heard over Redis every second.
        TestServer.await(() -> com.lorsanor.core.plugin.Hexa.INSTANCE.getServerManagement().getGlobalPlayer("PcKick") != null, 5000);
        // The kick screen names this server, Test-1.
        run("cmd PcMod kick PcKick spamming", "\\[PcKick\\] KICKED: You were kicked from Test-1\\. \\|  \\| Reason: spamming");
        runner.waitFor("\\[PcMod\\] PcKick was kicked by .*PcMod\\.", 5000);
        assertNotNull(punishment("PcKick", "KICK"));
    }

    @Test
    void mute() throws Exception {
        runner.line("join PcMute");
        // Mutes have the same 7-day limit as bans.
        run("cmd PcMod mute PcMute 30d spam", "\\[PcMod\\] You can't mute for more than 7 days!");
        run("cmd PcMod mute PcMute 2h spam", "\\[PcMute\\] You have been temporarily muted for spam\\.");
        runner.waitFor("\\[PcMute\\] PcMute was temporarily muted by .*PcMod for 2 hours\\.", 5000);
        assertNotNull(punishment("PcMute", "MUTE"));
        // The muted player's chat is answered with the muted reply.
        run("chat PcMute hello", "\\[PcMute\\] You are muted\\.");
        run("cmd PcMod mute PcMute 1h again", "\\[PcMod\\] PcMute is already muted\\.");
    }

    @Test
    void warn() throws Exception {
        runner.line("join PcWarn 10.4.4.1");
        run("console warn PcWarn", "\\[CONSOLE\\] Usage: /warn");
        // Warns are held to the same 7-day limit, with the reply shown here.
        run("cmd PcMod warn PcWarn 30d rude 1", "\\[PcMod\\] You can't ban for more than 7 days!");
        run("cmd PcMod warn PcWarn 1d rude 1", "\\[PcWarn\\] You have been temporarily warned for rude 1\\.");
        // The console's warn counts towards the same total as PcMod's.
        run("console warn PcWarn 1d rude 2", "\\[PcWarn\\] You have been temporarily warned for rude 2\\.");
        // messages.yml: the third active warn bans for 1d.
        run("console warn PcWarn 1d rude 3", "\\[PcWarn\\] KICKED: You are temporarily banned\\. \\|  \\| Reason: Reached the maximum of active warns");
        // A ban, not a third warn, is stored as active.
        assertTrue(punishment("PcWarn", "BAN").getBoolean("active"));
        // The ban is executed as one, the three warns are taken back and none is stored again.
        assertFalse(runner.getLines().stream().anyMatch(line -> line.contains("warned player PcWarn for Reached")));
        var warns = TestServer.db().getCollection("punishments");
        // All three warns end up inactive, and the count below shows no fourth was stored.
        TestServer.await(() -> warns.countDocuments(and(eq("name", "PcWarn"), eq("type", "WARN"), eq("active", false))) == 3, 5000);
        assertEquals(3, warns.countDocuments(and(eq("name", "PcWarn"), eq("type", "WARN"))));
    }

    @Test
    void unban() throws Exception {
        // Stored first, so his address is known while he is offline.
        stored("PcUnban", "10.4.5.1");
        run("console unban PcUnban sorry", "\\[CONSOLE\\] PcUnban is not banned\\.");
        run("console ban PcUnban 1d test", "\\[CONSOLE\\] PcUnban was temporarily banned");
        // Waits for the ban to be stored before lifting it.
        punishment("PcUnban", "BAN");
        run("console unban PcUnban appeal accepted", "\\[CONSOLE\\] PcUnban was unbanned by CONSOLE\\.");
        // The unban is saved after its reply, so the wait polls until active turns false.
        TestServer.await(() -> !find("PcUnban", "BAN").getBoolean("active"), 5000);
        // The ban carries the address from his stored profile.
        assertEquals("10.4.5.1", find("PcUnban", "BAN").getString("BannedIP"));
        runner.line("join PcUnban 10.4.5.1");
        // A non-null player means the join was let through.
        assertNotNull(runner.getServer().getPlayerExact("PcUnban"));
    }

    @Test
    void unblacklist() throws Exception {
        // PcUnbl never joins, so both commands work on a name that has no joined session.
        run("console unblacklist PcUnbl sorry", "\\[CONSOLE\\] PcUnbl is not blacklisted\\.");
        run("console blacklist PcUnbl test", "\\[CONSOLE\\] PcUnbl was blacklisted");
        punishment("PcUnbl", "BLACKLIST");
        // -s makes the unblacklist silent, as the [Silent] marker shows.
        run("console unblacklist PcUnbl cleared -s", "\\[CONSOLE\\] \\[Silent\\] PcUnbl was unblacklisted by CONSOLE\\.");
        TestServer.await(() -> !find("PcUnbl", "BLACKLIST").getBoolean("active"), 5000);
        runner.line("join PcUnbl 10.4.2.1");
        assertNotNull(runner.getServer().getPlayerExact("PcUnbl"));
    }

    @Test
    void unmute() throws Exception {
        runner.line("join PcUnmute");
        run("console unmute PcUnmute sorry", "\\[CONSOLE\\] PcUnmute is not muted\\.");
        run("console mute PcUnmute 1h spam", "\\[PcUnmute\\] You have been temporarily muted");
        punishment("PcUnmute", "MUTE");
        // The player is told directly, and the console broadcast is awaited after.
        run("console unmute PcUnmute fair", "\\[PcUnmute\\] You have been unmuted\\.");
        runner.waitFor("\\[CONSOLE\\] PcUnmute was unmuted by CONSOLE\\.", 5000);
        assertFalse(punishment("PcUnmute", "MUTE").getBoolean("active"));
        // Chat goes through again once he is unmuted.
        run("chat PcUnmute hello again", "\\[PcUnmute\\] .*PcUnmute: hello again");
    }

    private static String run(String line, String regex) throws Exception {
        runner.line(line);
        return runner.waitFor(regex, 5000);
    }

    /** The player's profile stored with this address, as joining and leaving leaves it. */
    private static void stored(String name, String address) throws Exception {
        // Joins with the address and then quits, so the profile is saved with that address.
        runner.line("join " + name + " " + address);
        runner.line("quit " + name);
        TestServer.await(() -> profile(name) != null && address.equals(profile(name).getString("address")), 5000);
    }

    private static Document profile(String name) {
        // Profiles sit in the "documentation" collection, found by player name.
        return TestServer.db().getCollection("documentation").find(eq("name", name)).first();
    }

    /** The stored punishment of this type, waited for (it is saved after its broadcast). */
    private static Document punishment(String name, String type) throws InterruptedException {
        // Waits up to 5000 ms, then reads again so that the returned document is the current one.
        TestServer.await(() -> find(name, type) != null, 5000);
        return find(name, type);
    }

    private static Document find(String name, String type) {
        // Returns the first document of this player and type, or null when none is stored.
        return TestServer.db().getCollection("punishments").find(and(eq("name", name), eq("type", type))).first();
    }
}
