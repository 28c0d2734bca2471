/*
 * Checks that a profile saved directly with PlayerData.save keeps its values across a join, an
 * in-game change and a quit, and that the next join loads it back with what the session added.
 * Coins, a note and an ignore-list entry are set before the first join. toggletips flips
 * tipsAlerts, and the quit writes it to the "documentation" collection. The second join, from a
 * new address, must add that address to the list.
 */
package com.lorsanor.core.data;

import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.plugin.Hexa;
import com.mongodb.client.MongoCollection;
import com.zenvirex.core.api.player.PlayerData;

import java.util.Arrays;
import java.util.Collections;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

class ProfileTest {

    @Test
    void profileKeepsWhatSaveWritesAcrossQuitAndJoin() throws Exception {
        HostRunner runner = TestServer.get();
        MongoCollection<Document> profiles = TestServer.db().getCollection("documentation");
        PlayerData stored = new PlayerData(TestServer.uuid("TdProf1"), "TdProf1");
        stored.setCoins(42);
        stored.getNotes().add("asked for a refund");
        stored.getMessageSystem().getIgnoreList().add("Griefer");
        stored.save();

        runner.line("join TdProf1 10.1.1.1");
        runner.line("cmd TdProf1 toggletips");
        runner.waitFor("\\[TdProf1\\] You have toggled tips", 5000);
        runner.line("quit TdProf1");
        // Rejoining only after the saved tipsAlerts reads false ensures the second join loads the
        // quit's write.
        TestServer.await(() -> !profiles.find(eq("name", "TdProf1")).first().getBoolean("tipsAlerts"), 5000);

        runner.line("join TdProf1 10.1.1.2");
        PlayerData data = Hexa.INSTANCE.getPlayerManagement().getPlayerData(TestServer.uuid("TdProf1"));
        assertFalse(data.isTipsAlerts());
        // Addresses are kept in join order, old before new.
        assertEquals(Arrays.asList("10.1.1.1", "10.1.1.2"), data.getAddresses());
        assertEquals(Collections.singletonList("asked for a refund"), data.getNotes());
        assertEquals(42, data.getCoins());
        assertEquals(Collections.singletonList("Griefer"), data.getMessageSystem().getIgnoreList());
        runner.line("quit TdProf1");
    }
}
