package com.lorsanor.core.lifecycle;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.managers.server.ChatManagement;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.PlayerData;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

class ChatTest {

    @Test
    void mutedPlayerIsToldWhyAndNotHeard() throws Exception {
        HostRunner runner = TestServer.get();
        runner.line("join LcMuted");
        runner.line("console mute LcMuted 1h spamming");
        runner.waitFor("\\[LcMuted\\] You have been temporarily muted", 5000);
        runner.line("chat LcMuted hello all");
        runner.waitFor("\\[LcMuted\\] You are muted\\.", 5000);
        runner.waitFor("\\[LcMuted\\] Reason: spamming", 5000);
        assertNone(runner, 0, "hello all");

        runner.line("console unmute LcMuted appealed");
        TestServer.await(() -> TestServer.db().getCollection("punishments")
                .countDocuments(new Document("name", "LcMuted").append("active", false)) == 1, 5000);
        runner.line("chat LcMuted hello again");
        runner.waitFor("LcMuted: hello again", 5000);
    }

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
            assertNone(runner, 0, "quiet please");
            runner.line("chat LcAdmin staff talk");
            runner.waitFor("\\[CONSOLE\\] .*LcAdmin: staff talk", 5000);
        } finally {
            chat.setMuted(false);
        }
        // settings.yml's chat-data.delay is 3 seconds.
        runner.line("chat LcUser first");
        runner.waitFor("\\[CONSOLE\\] .*LcUser: first", 5000);
        runner.line("chat LcUser second");
        runner.waitFor("\\[LcUser\\] You can talk again in", 5000);
        assertNone(runner, 0, "LcUser: second");
        runner.line("chat LcAdmin again");
        runner.waitFor("\\[CONSOLE\\] .*LcAdmin: again", 5000);
    }

    @Test
    void globalChatOffHidesChatAndMentionsOnAreTold() throws Exception {
        HostRunner runner = TestServer.get();
        for (String name : new String[]{"LcSpeak", "LcDeaf", "LcMent", "LcNoMent"}) runner.line("join " + name);
        runner.line("cmd LcDeaf toggleglobalchat");
        runner.waitFor("\\[LcDeaf\\] You have toggled global chat", 5000);
        runner.line("cmd LcNoMent togglementions");
        runner.waitFor("\\[LcNoMent\\] You have toggled mentions", 5000);

        int from = runner.getLines().size();
        runner.line("chat LcSpeak hey lcment and LcNoMent");
        runner.waitFor("\\[LcMent\\] LcSpeak mentioned you", 5000);
        runner.waitFor("\\[LcMent\\] .*LcSpeak: hey", 5000);
        runner.waitFor("\\[LcNoMent\\] .*LcSpeak: hey", 5000);
        runner.waitFor("\\[LcSpeak\\] .*LcSpeak: hey", 5000);
        assertNone(runner, from, "[LcDeaf]");
        assertNone(runner, from, "[LcNoMent] LcSpeak mentioned");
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
        talker.setTag("LcPro");
        talker.save();

        runner.line("join LcTalker");
        runner.line("chat LcTalker hello");
        runner.waitFor("\\[CONSOLE\\] \\[Pro\\]\\[Admin\\] LcTalker: hello$", 5000);
    }

    /** No line printed from index from on contains the text. */
    static void assertNone(HostRunner runner, int from, String text) {
        java.util.List<String> lines = runner.getLines();
        assertFalse(lines.subList(from, lines.size()).stream().anyMatch(line -> line.contains(text)), text);
    }
}
