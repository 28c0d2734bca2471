/*
 * Drives player and console commands on the shared server through HostRunner lines. It checks the
 * replies in the log, the plug-in's in-memory state, and what lands in Mongo or the data folder.
 * Each step goes through run, which records where the log stood and waits for a reply matching a
 * regex, so that since can then show only what followed that step. Tests that change shared files
 * restore them before ending.
 */
package com.lorsanor.core.commands;

import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.PlayerData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

/**
 * The players' toggles, /tag and /hexarank. PlAdmin holds the "Admin" rank (chat bypass, tag
 * editing); the others the default rank.
 */
class PlayerCommandsTest {

    /**
     * The plug-in's folder inside the data directory that TestServer wipes and fills.
     */
    private static final File DATA = new File("target/test-server/HexaCore");
    private static HostRunner runner;

    @BeforeAll
    static void players() throws Exception {
        runner = TestServer.get();
        TestServer.grant("PlAdmin", "Admin");
        // PlAdmin stays joined through every test, to chat and to manage tags.
        runner.line("join PlAdmin");
    }

    @Test
    void toggleglobalchat() throws Exception {
        runner.line("join PlGlobal");
        run("cmd PlGlobal toggleglobalchat", "\\[PlGlobal\\] You have toggled global chat\\.");
        // Waiting for PlAdmin's own copy shows the message went out before since checks that
        // PlGlobal received none of it.
        run("chat PlAdmin hello all", "\\[PlAdmin\\] .*PlAdmin: hello all");
        assertFalse(since().contains("[PlGlobal]"));
        // The console has no player state to toggle.
        run("console toggleglobalchat", "\\[CONSOLE\\] For player use only!");
    }

    @Test
    void togglementions() throws Exception {
        runner.line("join PlMention");
        // Before the toggle, naming PlMention in chat sends him an alert.
        run("chat PlAdmin hi PlMention", "\\[PlMention\\] PlAdmin mentioned you\\.");
        run("cmd PlMention togglementions", "\\[PlMention\\] You have toggled mentions\\.");
        // After the toggle he still receives the message, but since shows no alert among the lines
        // of this step.
        run("chat PlAdmin hi again PlMention", "\\[PlMention\\] .*PlAdmin: hi again");
        assertFalse(since().contains("mentioned you"));
        run("console togglementions", "\\[CONSOLE\\] For player use only!");
    }

    @Test
    void toggletips() throws Exception {
        runner.line("join PlTips");
        PlayerData data = Hexa.INSTANCE.getPlayerManagement().getPlayerData(TestServer.uuid("PlTips"));
        // Compared with the starting value rather than a constant, so the test holds whichever
        // default the profile loads with.
        boolean before = data.isTipsAlerts();
        run("cmd PlTips toggletips", "\\[PlTips\\] You have toggled tips\\.");
        // The same PlayerData object is read again, showing the command changes the loaded profile
        // in place.
        assertEquals(!before, data.isTipsAlerts());
        run("console toggletips", "\\[CONSOLE\\] For player use only!");
    }

    @Test
    void tag() throws Exception {
        runner.line("join PlNoTag");
        // PlNoTag holds only the default rank.
        run("cmd PlNoTag tag", "\\[PlNoTag\\] You can't use tags\\.");

        run("cmd PlAdmin tag create PlVip", "\\[PlAdmin\\] Tag PlVip created\\.");
        // The tag may reach TagManagement after the reply, so the edits below wait for it.
        TestServer.await(() -> Hexa.INSTANCE.getTagManagement().getTag("PlVip") != null, 5000);
        // The expected reply shows the prefix as "[VIP]", without the "&6" typed in the command.
        run("cmd PlAdmin tag settag PlVip &6[VIP]", "\\[PlAdmin\\] Prefix of PlVip set to \\[VIP\\]\\.");
        run("cmd PlAdmin tag setcolor PlVip gold", "\\[PlAdmin\\] Colour of PlVip set to Gold\\.");
        run("cmd PlAdmin tag setweight PlVip 7", "\\[PlAdmin\\] Weight of PlVip set to 7\\.");
        // Each tag is listed as its name, formatted prefix and weight.
        run("cmd PlAdmin tag list", "\\[PlAdmin\\]  PlVip - \\[VIP\\] \\(weight 7\\)");

        Path file = new File(DATA, "tags.yml").toPath();
        run("cmd PlAdmin tag export", "\\[PlAdmin\\] Tags exported to tags.yml\\.");
        String exported = Files.readString(file);
        // YAML single-quotes the prefix because it begins with &; the colour is written by its
        // constant name.
        assertTrue(exported.matches("(?s).*PlVip:\n  name: PlVip\n  prefix: '&6\\[VIP]'\n  weight: 7\n  color: GOLD.*"), exported);

        // The file, edited by hand, is the only source of tags after an import.
        Files.writeString(file, exported.replace("PlVip:\n  name: PlVip\n  prefix: '&6[VIP]'\n  weight: 7", "PlImp:\n  name: PlImp\n  prefix: '&6[VIP]'\n  weight: 3"));
        // After the import the file is the only source: PlVip, no longer in it, is gone, and PlImp
        // is stored in Mongo with the colour taken from the file.
        run("cmd PlAdmin tag import", "\\[PlAdmin\\] Tags imported from tags.yml\\.");
        assertEquals(3, Hexa.INSTANCE.getTagManagement().getTag("PlImp").getWeight());
        assertEquals(null, Hexa.INSTANCE.getTagManagement().getTag("PlVip"));
        Document stored = TestServer.db().getCollection("tags").find(eq("name", "PlImp")).first();
        assertEquals("GOLD", stored.getString("color"));

        run("cmd PlAdmin tag delete PlImp", "\\[PlAdmin\\] Tag PlImp deleted\\.");
        // Deleting removes the stored document, not only the in-memory tag.
        assertEquals(0, TestServer.db().getCollection("tags").countDocuments(eq("name", "PlImp")));
        // Without arguments the command opens a view for PlAdmin, which the host logs as OPENED.
        run("cmd PlAdmin tag", "\\[PlAdmin\\] OPENED ");
    }

    @Test
    void hexarank() throws Exception {
        // The console is refused wipe before anything is done.
        run("console hexarank wipe", "\\[CONSOLE\\] For player use only!");

        Path messages = new File(DATA, "messages.yml").toPath();
        String original = Files.readString(messages);
        // Changes one message, so the reload below can be seen to take effect.
        Files.writeString(messages, original.replace("<name> is not connected.", "<name> is nowhere to be seen."));
        try {
            run("console hexarank reload", "\\[CONSOLE\\] .*Files have been reloaded: \\[ranks.yml, tags.yml, settings.yml, messages.yml\\]");
            // Kicking an offline name prints the edited not-connected text, showing messages.yml
            // was read again.
            run("console kick PlNobody test", "\\[CONSOLE\\] PlNobody is nowhere to be seen\\.");
        } finally {
            // Runs even when a step above fails, so other tests keep the original messages.
            Files.writeString(messages, original);
            run("console hexarank reload", "Files have been reloaded");
        }

        run("console hexa redisreload", "\\[CONSOLE\\] Current status: Connected");
        // Still publishing and hearing: this server's own update comes back.
        long reloaded = System.currentTimeMillis();
        // A last tick later than the reload time shows this server's own status, sent after the
        // reload, came back over Redis.
        TestServer.await(() -> Hexa.INSTANCE.getServerManagement().getServerData("Test-1").getLastTick() > reloaded, 5000);
    }

    /**
     * The log size at the start of the latest run, read by since.
     */
    private static int mark;

    private static String run(String line, String regex) throws Exception {
        // Recorded before sending, so since includes this command's reply.
        mark = runner.getLines().size();
        runner.line(line);
        return runner.waitFor(regex, 5000);
    }

    /** What was printed since the last run() began. */
    private static String since() {
        // A view from mark to the current end, joined with newlines for contains checks.
        return String.join("\n", runner.getLines().subList(mark, runner.getLines().size()));
    }
}
