package com.lorsanor.core.lifecycle;

import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Updates.set;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.tasks.TipsTask;
import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

class QuitAndTasksTest {

    private static MongoCollection<Document> profiles() {
        return TestServer.db().getCollection("documentation");
    }

    @Test
    void quitSavesAndUnloadsTheProfile() throws Exception {
        HostRunner runner = TestServer.get();
        runner.line("join LqSaver 10.3.3.3");
        runner.line("cmd LqSaver toggleglobalchat");
        runner.waitFor("\\[LqSaver\\] You have toggled global chat", 5000);
        runner.line("quit LqSaver");
        TestServer.await(() -> {
            Document profile = profiles().find(eq("name", "LqSaver")).first();
            return profile != null && !profile.getBoolean("globalChat") && "10.3.3.3".equals(profile.getString("address"));
        }, 5000);
        assertNull(Hexa.INSTANCE.getPlayerManagement().getPlayerData(TestServer.uuid("LqSaver")));
    }

    @Test
    void frozenAndPanickingPlayersGetTheirReminders() throws Exception {
        HostRunner runner = TestServer.get();
        for (String name : new String[]{"LqFrozen", "LqPanic", "LqCalm"}) TestServer.grant(name);
        profiles().updateOne(eq("name", "LqFrozen"), set("frozen", true));
        profiles().updateOne(eq("name", "LqPanic"), set("panic", true));
        for (String name : new String[]{"LqFrozen", "LqPanic", "LqCalm"}) runner.line("join " + name);
        int from = runner.getLines().size();
        try {
            // FreezeTask runs every 3.5 seconds.
            runner.waitFor("\\[LqFrozen\\] You are frozen\\. Do not log out\\.", 5000);
            runner.waitFor("\\[LqPanic\\] You are in panic mode", 5000);
            ChatTest.assertNone(runner, from, "[LqCalm] You are");
            ChatTest.assertNone(runner, from, "[LqFrozen] You are in panic");
            ChatTest.assertNone(runner, from, "[LqPanic] You are frozen");
        } finally {
            runner.line("quit LqFrozen");
            runner.line("quit LqPanic");
        }
    }

    @Test
    void tipsGoInTurnToPlayersWithTipsOn() throws Exception {
        HostRunner runner = TestServer.get();
        runner.line("join LqTips");
        runner.line("join LqNoTips");
        runner.line("cmd LqNoTips toggletips");
        runner.waitFor("\\[LqNoTips\\] You have toggled tips", 5000);
        int from = runner.getLines().size();

        TipsTask task = new TipsTask();
        task.run();
        task.run();
        runner.waitFor("\\[LqTips\\] Tip: toggle these tips", 5000);
        runner.waitFor("\\[LqTips\\] Tip: toggle mentions", 5000);
        ChatTest.assertNone(runner, from, "[LqNoTips] Tip:");
    }
}
