/*
 * Checks what quitting does and what the repeating tasks send. A quit saves the profile and drops
 * it from memory, and writes the inventory and armour to a per-player YAML file. Freeze and panic
 * reminders reach only players flagged for them. Tips go in turn to players who have tips on.
 * Stored results are polled for up to five seconds after the line that causes them.
 */
package com.lorsanor.core.lifecycle;

import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Updates.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.tasks.TipsTask;
import com.mongodb.client.MongoCollection;

import java.io.File;
import java.util.List;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

class QuitAndTasksTest {

    /**
     * Player profiles live in the "documentation" collection of the test database.
     */
    private static MongoCollection<Document> profiles() {
        return TestServer.db().getCollection("documentation");
    }

    @Test
    void quitSavesAndUnloadsTheProfile() throws Exception {
        HostRunner runner = TestServer.get();
        runner.line("join LqSaver 10.3.3.3");
        runner.line("cmd LqSaver toggleglobalchat");
        // Turning global chat off gives the quit a changed value to save.
        runner.waitFor("\\[LqSaver\\] You have toggled global chat", 5000);
        runner.line("quit LqSaver");
        TestServer.await(() -> {
            Document profile = profiles().find(eq("name", "LqSaver")).first();
            // The stored profile must show globalChat false and the address he joined from.
            return profile != null && !profile.getBoolean("globalChat") && "10.3.3.3".equals(profile.getString("address"));
        }, 5000);
        // After the quit, the in-memory profile is gone.
        assertNull(Hexa.INSTANCE.getPlayerManagement().getPlayerData(TestServer.uuid("LqSaver")));
    }

    @Test
    void quitStoresTheInventoryAndArmour() throws Exception {
        HostRunner runner = TestServer.get();
        runner.line("join LqItems");
        PlayerInventory inventory = Bukkit.getPlayerExact("LqItems").getInventory();
        ItemStack book = new ItemStack(Material.BOOK);
        // Durability 3 should come back as the third field of the stored entry.
        book.setDurability((short) 3);
        inventory.setItem(0, book);
        // Bukkit orders armour boots first, so index 3 is the helmet slot.
        inventory.setArmorContents(new ItemStack[]{null, null, null, new ItemStack(Material.PACKED_ICE)});
        runner.line("quit LqItems");
        File file = new File(Hexa.INSTANCE.getDataFolder(), "inventories/" + TestServer.uuid("LqItems") + ".yml");
        // The file is reloaded until the armour list has all four entries, which shows the quit
        // has written it.
        TestServer.await(() -> YamlConfiguration.loadConfiguration(file).getStringList("armor").size() == 4, 5000);
        YamlConfiguration stored = YamlConfiguration.loadConfiguration(file);
        // Entries are stored as material:amount:durability, so the book in slot 0 is BOOK:1:3.
        assertEquals("BOOK:1:3", stored.getStringList("contents").get(0));
        // Empty armour slots are stored as AIR:0:0, and the order is kept.
        assertEquals(List.of("AIR:0:0", "AIR:0:0", "AIR:0:0", "PACKED_ICE:1:0"), stored.getStringList("armor"));
    }

    @Test
    void frozenAndPanickingPlayersGetTheirReminders() throws Exception {
        HostRunner runner = TestServer.get();
        for (String name : new String[]{"LqFrozen", "LqPanic", "LqCalm"}) TestServer.grant(name);
        // The flags are set directly on the stored profiles before the join, so each join loads
        // them.
        profiles().updateOne(eq("name", "LqFrozen"), set("frozen", true));
        profiles().updateOne(eq("name", "LqPanic"), set("panic", true));
        for (String name : new String[]{"LqFrozen", "LqPanic", "LqCalm"}) runner.line("join " + name);
        // The log size before any reminder. The checks below look only at lines after it.
        int from = runner.getLines().size();
        try {
            // FreezeTask runs every 3.5 seconds.
            runner.waitFor("\\[LqFrozen\\] You are frozen\\. Do not log out\\.", 5000);
            runner.waitFor("\\[LqPanic\\] You are in panic mode", 5000);
            // The calm player gets no reminder, and each flagged player gets only his own.
            ChatTest.assertNone(runner, from, "[LqCalm] You are");
            ChatTest.assertNone(runner, from, "[LqFrozen] You are in panic");
            ChatTest.assertNone(runner, from, "[LqPanic] You are frozen");
        } finally {
            // Quitting in finally keeps the flagged players from sending reminders into later
            // tests.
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

        // Runs a new task directly instead of waiting for its schedule. Two runs send two
        // successive tips.
        TipsTask task = new TipsTask();
        task.run();
        task.run();
        // The first run gives the first tip, and the second run gives the next one in turn.
        runner.waitFor("\\[LqTips\\] Tip: toggle these tips", 5000);
        runner.waitFor("\\[LqTips\\] Tip: toggle mentions", 5000);
        // The player who toggled tips off gets none from either run.
        ChatTest.assertNone(runner, from, "[LqNoTips] Tip:");
    }
}
