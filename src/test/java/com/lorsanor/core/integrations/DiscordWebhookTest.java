/*
 * Runs a local HTTP receiver on a free port that records each request's path and body in POSTS. It
 * answers 204, or 500 for "/fail". The setup points the global webhook URL in the discord config
 * at that receiver and enables it, and the teardown disables it and clears the URL. Tests trigger
 * posts through commands or directly fired events, then take them from POSTS strictly in order
 * with next. Any extra post or missing post therefore shifts every later check.
 */
package com.lorsanor.core.integrations;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsanor.core.TestServer;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.file.ConfigFile;
import com.sun.net.httpserver.HttpServer;
import com.zenvirex.core.api.events.impl.PlayerGrantEvent;
import com.zenvirex.core.api.events.impl.PlayerHelpopEvent;
import com.zenvirex.core.api.player.PlayerData;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

/** Posts go to a local receiver; each must be one embed from discord.yml's templates. */
class DiscordWebhookTest {

    /**
     * Filled on the receiver's handler thread and drained on the test thread, hence a blocking
     * queue.
     */
    static final BlockingQueue<String[]> POSTS = new LinkedBlockingQueue<>();
    static HostRunner runner;
    static HttpServer receiver;
    static ConfigFile discord;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        runner = TestServer.get();
        // Port 0 lets the system choose a free port, and the backlog of 0 leaves it at the
        // default.
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            POSTS.add(new String[]{path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 204, -1);
            exchange.close();
        });
        receiver.start();
        // The URL is built from the port actually bound.
        url = "http://127.0.0.1:" + receiver.getAddress().getPort();
        discord = Hexa.INSTANCE.getDiscordFile();
        discord.set("discord_web_hook.url", url + "/global");
        discord.set("discord_web_hook.enabled", true);
        TestServer.grant("DiscMod", "Admin");
        runner.line("join DiscMod");
    }

    @AfterAll
    static void stop() {
        discord.set("discord_web_hook.enabled", false);
        discord.set("discord_web_hook.url", "");
        receiver.stop(0);
    }

    /** Checks the next post: its path, one embed, title, colour and description. */
    static void next(String path, String title, int color, String description) throws InterruptedException {
        // Waits up to 10 s; a null post means nothing arrived.
        String[] post = POSTS.poll(10, TimeUnit.SECONDS);
        assertNotNull(post, "nothing posted");
        assertEquals(path, post[0]);
        JsonArray embeds = JsonParser.parseString(post[1]).getAsJsonObject().getAsJsonArray("embeds");
        assertEquals(1, embeds.size(), post[1]);
        JsonObject embed = embeds.get(0).getAsJsonObject();
        assertEquals(title, embed.get("title").getAsString());
        assertEquals(color, embed.get("color").getAsInt());
        String text = embed.get("description").getAsString();
        // String.matches must cover the whole description, so patterns needing .* across lines
        // start with (?s).
        assertTrue(text.matches(description), text);
    }

    static void helpop(String reason) {
        // Fires the event directly, as if DiscMod had asked for help on Test-1.
        Bukkit.getPluginManager().callEvent(new PlayerHelpopEvent(Bukkit.getPlayerExact("DiscMod"), "Test-1", reason));
    }

    @Test
    void punishmentUnbanAndReportPostTheirEmbeds() throws Exception {
        TestServer.grant("DiscBad");
        runner.line("join DiscRep");
        String uuid = TestServer.uuid("DiscBad").toString();

        runner.line("cmd DiscMod ban DiscBad 1d cheating");
        // "1 day\S*" accepts any trailing characters attached to the duration word.
        next("/global", "Punishment", 0xFF0000, "DiscBad was temporarily banned by \\[Admin\\] DiscMod for 1 day\\S*\\.\nReason: cheating\n"
                + "Duration: 1 day\\S*\nTarget UUID: " + uuid + "\nDate: .+");
        runner.line("cmd DiscMod unban DiscBad appeal");
        next("/global", "Punishment", 0xFF0000, "DiscBad was unbanned by DiscMod\\.\nReason: appeal\nDuration: N/A\nTarget UUID: " + uuid + "\nDate: .+");

        // The report command only works once the reported player is in the global registry.
        TestServer.await(() -> Hexa.INSTANCE.getServerManagement().getGlobalPlayer("DiscMod") != null, 5000);
        runner.line("cmd DiscRep report DiscMod");
        runner.waitFor("OPENED", 5000);
        // Clicking slot 10 in the opened menu must choose the reason "Combat Hacks".
        runner.line("click DiscRep 10");
        next("/global", "Report by DiscRep", 0xFFC800, "Reporter: DiscRep \\(Test-1\\)\nReported: DiscMod \\(Test-1\\)\nReason: Combat Hacks\nDate: .+");
    }

    @Test
    void grantAndHelpopFiredByACallerPostTheirEmbeds() throws Exception {
        // Stored lowest first: the grants list must come out highest weight first.
        PlayerData data = TestServer.grant("DiscVip", "Default", "Admin");
        // Index 1 is the Admin grant, the second one stored.
        Bukkit.getPluginManager().callEvent(new PlayerGrantEvent(data.getGrants().get(1), data, Bukkit.getConsoleSender()));
        // The back-reference \1 forces the granted duration and both active-grant lines to show
        // the same duration text.
        next("/global", "Rank change of DiscVip", 0x00FF00, "User: DiscVip \\(" + data.getUniqueId() + "\\)\nGranted: Admin for (\\S+) on Test-1\n"
                + "Reason: test\nBy: CONSOLE\nMain rank: Admin\nActive grants:\nAdmin \\(\\1\\)\nDefault \\(\\1\\)\n");

        helpop("need help");
        next("/global", "Help request", 0xFFFF00, "Player: DiscMod\nServer: Test-1\nRequest: need help\nDate: .+");
    }

    @Test
    void announcementUrlColourSwitchesAndFailedPost() throws Exception {
        // A per-announcement URL and colour replace the global ones; "cyan" must become 0x00FFFF.
        discord.set("announcements.helpop.url", url + "/helpop");
        discord.set("announcements.helpop.color", "cyan");
        try {
            helpop("one");
            next("/helpop", "Help request", 0x00FFFF, "(?s).*Request: one\n.*");

            // "two" is fired with the global switch off and "three" with helpop announcements off;
            // neither may post, so the next post must be the rank change.
            discord.set("discord_web_hook.enabled", false);
            helpop("two");
            discord.set("discord_web_hook.enabled", true);
            discord.set("announcements.helpop.enabled", false);
            helpop("three");
            discord.set("announcements.rank-change.url", url + "/fail");
            PlayerData data = TestServer.grant("DiscFail", "Admin");
            Bukkit.getPluginManager().callEvent(new PlayerGrantEvent(data.getGrants().get(0), data, Bukkit.getConsoleSender()));
            next("/fail", "Rank change of DiscFail", 0x00FF00, "(?s)User: DiscFail .*");
            // The failure is logged with the marker "(2)" and the 500 status the receiver
            // returned.
            runner.waitFor("\\(2\\) Failed to execute discord web hook\\. \\(.*500\\)", 5000);
            // An empty queue after 300 ms confirms that "two" and "three" never reached the
            // receiver and that the failed post brought no extra request.
            assertNull(POSTS.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            // Restores the defaults even when an assertion fails, so later tests post to the
            // global URL with the usual colour.
            discord.set("discord_web_hook.enabled", true);
            discord.set("announcements.helpop.enabled", true);
            discord.set("announcements.helpop.url", "GLOBAL");
            discord.set("announcements.helpop.color", "YELLOW");
            discord.set("announcements.rank-change.url", "GLOBAL");
        }
    }
}
