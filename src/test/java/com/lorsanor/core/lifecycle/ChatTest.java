/*
 * Checks chat gating on the shared test host. A muted chat and the per-message delay refuse a
 * plain player but let an Admin through. A chat line shows the tag prefix before the rank and
 * name. Messages that went through appear as CONSOLE lines, while refusals appear on the player's
 * own line.
 */
package com.lorsanor.core.lifecycle;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.managers.server.ChatManagement;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.PlayerData;

import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

class ChatTest {

    @Test
    void chatMuteAndDelayHoldOnlyWithoutBypass() throws Exception {
        HostRunner runner = TestServer.get();
        TestServer.grant("LcAdmin", "Admin");
        runner.line("join LcUser");
        runner.line("join LcAdmin");
        ChatManagement chat = Hexa.INSTANCE.getChatManagement();
        chat.setMuted(true);
        try {
            runner.line("chat LcUser quiet please");
            runner.waitFor("\\[LcUser\\] The chat is muted\\.", 5000);
            // Scans from index 0, the whole log, so "quiet please" must not be printed by any
            // other test.
            assertNone(runner, 0, "quiet please");
            runner.line("chat LcAdmin staff talk");
            // The Admin's line gets through the mute. The finally block unmutes even if a wait
            // fails, so later tests can chat.
            runner.waitFor("\\[CONSOLE\\] .*LcAdmin: staff talk", 5000);
        } finally {
            chat.setMuted(false);
        }
        // settings.yml's chat-data.delay is 3 seconds.
        runner.line("chat LcUser first");
        runner.waitFor("\\[CONSOLE\\] .*LcUser: first", 5000);
        // Sent within the delay after "first", so it is refused and never reaches the console.
        runner.line("chat LcUser second");
        runner.waitFor("\\[LcUser\\] You can talk again in", 5000);
        assertNone(runner, 0, "LcUser: second");
        // The Admin is not held by the delay even though he spoke within it too.
        runner.line("chat LcAdmin again");
        runner.waitFor("\\[CONSOLE\\] .*LcAdmin: again", 5000);
    }

    @Test
    void chatLineShowsTagAndRankDisplayName() throws Exception {
        HostRunner runner = TestServer.get();
        TestServer.grant("LcTagger", "Admin");
        runner.line("join LcTagger");
        runner.line("cmd LcTagger tag create LcPro");
        runner.waitFor("\\[LcTagger\\] .*LcPro", 5000);
        runner.line("cmd LcTagger tag settag LcPro &b[Pro]");
        runner.waitFor("\\[LcTagger\\] .*\\[Pro\\]", 5000);
        PlayerData talker = TestServer.grant("LcTalker", "Admin");
        // The tag is set on the stored profile before the join, so the join loads it with the
        // profile.
        talker.setTag("LcPro");
        talker.save();

        runner.line("join LcTalker");
        runner.line("chat LcTalker hello");
        // Expected order is tag prefix, rank prefix, name. The $ rules out anything after the
        // message.
        runner.waitFor("\\[CONSOLE\\] \\[Pro\\]\\[Admin\\] LcTalker: hello$", 5000);
    }

    /** No line printed from index from on contains the text. */
    static void assertNone(HostRunner runner, int from, String text) {
        // Takes the runner's current lines and checks only those from index from onward, failing
        // with the text as the message. Callers pass the log size taken before a step, so earlier
        // output is ignored.
        java.util.List<String> lines = runner.getLines();
        assertFalse(lines.subList(from, lines.size()).stream().anyMatch(line -> line.contains(text)), text);
    }
}
