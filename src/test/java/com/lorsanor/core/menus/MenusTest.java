/*
 * Drives the plugin's inventory menus through the host's text lines. The host prints "OPENED
 * <title>" when a menu opens and one line per filled slot, and "click <player> <slot>" clicks that
 * slot. Tests cover the paged tag menu, the punishment wipe menu, the import menu reading exported
 * YAML, the report menu and its refill, and the freeze screen. The join helper stores a profile
 * before connecting the player so the join loads it. The run helper sends a line and waits for its
 * answer, and most steps go through these two helpers.
 */
package com.lorsanor.core.menus;

import static com.lorsanor.core.TestServer.await;
import static com.lorsanor.core.TestServer.db;
import static com.lorsanor.core.TestServer.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.values.Permission;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.rank.grant.Grant;
import com.zenvirex.core.api.tags.Tag;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

class MenusTest {

    /**
     * One runner shared by every test, set once in start.
     */
    static HostRunner r;

    @BeforeAll
    static void start() throws Exception {
        r = TestServer.get();
    }

    /** Stores a default-rank profile holding the given permissions and joins him. */
    static void join(String name, String... permissions) throws Exception {
        PlayerData data = TestServer.grant(name);
        for (String permission : permissions) data.getPermissions().add(new Permission(permission, null, true));
        data.save();
        r.line("join " + name);
        // Waits for his join message, so he is online before the test types or clicks for him.
        r.waitFor("\\[" + name + "\\] " + name + " joined", 5000);
    }

    /**
     * The regex may match a line from any player or the console, so each pattern names whose line
     * it expects.
     */
    void run(String line, String regex) throws Exception {
        r.line(line);
        r.waitFor(regex, 5000);
    }

    @Test
    void tagsMenuPagesEveryTagAndAClickSelectsOrRemovesOne() throws Exception {
        List<Tag> tags = new ArrayList<>();
        // Twenty-eight tags with weights 0 to 27 need two pages. Slot 9 of page one holds the
        // heaviest, T27, and slot 9 of page two holds the lightest, T0.
        for (int i = 0; i < 28; i++) {
            Tag tag = new Tag(Hexa.INSTANCE, "TmTag" + i);
            tag.setPrefix("&b[T" + i + "] ");
            tag.setWeight(i);
            tag.save();
            tags.add(tag);
        }
        // Besides storing them, this puts them in the manager's in-memory list that the menu pages
        // through.
        Hexa.INSTANCE.getTagManagement().getTags().addAll(tags);
        try {
            // hexa.chat.bypass keeps the chat delay from refusing his second chat line below.
            join("TmTagP", "hexa.command.tags", "hexa.chat.bypass");
            run("cmd TmTagP tag", "\\[TmTagP\\] OPENED Tags \\(1/2\\)");
            r.waitFor("\\[TmTagP\\]   9: NAME_TAG .*\\[T27\\]", 1000);
            // Slot 0 goes back a page, so page one answers that it is the first page. Slot 8 goes
            // forward, and slot 44 on page two answers that it is the last.
            run("click TmTagP 0", "\\[TmTagP\\] .*first page");
            run("click TmTagP 8", "\\[TmTagP\\] OPENED Tags \\(2/2\\)");
            r.waitFor("\\[TmTagP\\]   9: NAME_TAG .*\\[T0\\]", 1000);
            run("click TmTagP 44", "\\[TmTagP\\] .*last page");

            // Clicking a tag selects it, and clicking the same tag again removes it. The chat
            // lines show the prefix only while the tag is selected.
            run("click TmTagP 9", "\\[TmTagP\\] You selected the tag \\[T0\\]");
            run("chat TmTagP hello", "\\[CONSOLE\\] \\[T0\\] TmTagP: hello");
            run("click TmTagP 9", "\\[TmTagP\\] You removed your tag");
            run("chat TmTagP bye", "\\[CONSOLE\\] TmTagP: bye");

            // From page two, slot 36 reopens the menu at page one.
            run("click TmTagP 36", "\\[TmTagP\\] OPENED Tags \\(1/2\\)");
            r.line("quit TmTagP");
        } finally {
            // Deleting every created tag in finally keeps the 28 tags out of later tests.
            tags.forEach(Tag::delete);
        }
    }

    @Test
    void wipeMenuDeletesTheStoredPunishmentsOfTheClickedType() throws Exception {
        var punishments = db().getCollection("punishments");
        // One WARN and one MUTE document for TmWipeX, inserted straight into the collection.
        punishments.insertMany(List.of(new Document("type", "WARN").append("name", "TmWipeX"), new Document("type", "MUTE").append("name", "TmWipeX")));
        join("TmWipeA");
        // At first he is refused. The console then grants hexa.command.hexarank at runtime, and
        // its answer names him.
        run("cmd TmWipeA hexarank wipe", "\\[TmWipeA\\] You don't have permission to do this\\.");
        run("console setpermission TmWipeA hexa.command.hexarank true", "for TmWipeA");

        // Slot 4 holds the warn wipe item.
        run("cmd TmWipeA hexarank wipe", "\\[TmWipeA\\]   4: BOOK .*Wipe warn punishments");
        run("click TmWipeA 4", "\\[TmWipeA\\] Wiped \\d+ warn punishments");
        // Every WARN document is gone whatever its name, while the MUTE one survives until slot 8
        // wipes all types.
        assertEquals(0, punishments.countDocuments(new Document("type", "WARN")));
        assertEquals(1, punishments.countDocuments(new Document("type", "MUTE").append("name", "TmWipeX")));
        run("click TmWipeA 8", "\\[TmWipeA\\] Wiped \\d+ all punishments");
        // No filter: the whole punishments collection is now empty.
        assertEquals(0, punishments.countDocuments());
        r.line("quit TmWipeA");
    }

    @Test
    void importMenuReplacesRanksAndTagsAndImportsPunishmentsAndOldPlayerData() throws Exception {
        var ranks = db().getCollection("ranks");
        var tags = db().getCollection("tags");
        // The current ranks and tags are kept so finally can put them back after the import
        // replaces them.
        List<Document> oldRanks = ranks.find().into(new ArrayList<>()), oldTags = tags.find().into(new ArrayList<>());
        // Relative to the working directory. This is the folder the import menu reads its export
        // files from.
        Path dir = Path.of("target/test-server/HexaCore/exported-data");
        String bob = uuid("TmImpBob").toString();
        // Two ranks: TmVip with a plain permission list and colours, and TmMod of type STAFF with
        // no colour and its permissions as a JSON string carrying a server list.
        Files.writeString(dir.resolve("ranks.yml"), """
                vip: {name: TmVip, weight: 10, prefix: '&a[VIP] ', rank-color: GREEN, chat-color: AQUA, permissions: [tm.vip]}
                mod: {name: TmMod, type: STAFF, permissions: '[{"permission":"tm.mod","servers":["Test-1"],"available":true}]'}
                """);
        Files.writeString(dir.resolve("tags.yml"), "imp: {name: TmImp, prefix: '[Imp]', weight: 5, color: AQUA}");
        // One punishment for TmImpBob, written as extended JSON with $numberLong for long fields.
        // After the import, his join is refused with its reason.
        Files.writeString(dir.resolve("punishments.yml"), """
                ban:
                  '1': '{"uuid": "%s", "name": "TmImpBob", "type": "MUTE", "active": true, "permanent": true, "durationTime": {"$numberLong": "-5"},
                    "addedAt": {"$numberLong": "1700000000000"}, "reason": "Imported cheating", "silent": false, "removedBy": "", "removedFor": "",
                    "removedSilent": false, "whenRemoved": {"$numberLong": "0"}, "enteredDuration": "", "addedBy": "Console", "IPRelative": false}'
                """.formatted(bob));
        // Grants are separated by ';' and their fields by ','. The Java text puts a backslash
        // before the comma inside the first reason, so "Bought\, thanks" is kept whole as one
        // field. The duration 2592000000 ms is thirty days.
        Files.writeString(dir.resolve("player-data/playerData.yml"), """
                bob: '{"uuid": "%s", "name": "TmImpBob", "lastSeen": {"$numberLong": "1700000000000"}, "staffChat": false, "adminChat": false,
                  "msgToggled": false, "sounds": true, "globalChat": true, "frozen": false, "staffAuth": false, "permissions": "tm.one, tm.two",
                  "grants": "TmVip,Bought\\\\, thanks,Console,hub,1700000000000,2592000000,false;TmMod,Staff,Console,hub,1690000000000,0,true",
                  "reports": "01/05/2024 12:00,Steve,Combat Hacks,hub,pvp,1714564800000;"}'
                """.formatted(bob));
        // The uuid is written upper-case, yet his addresses must still reach him, split at ", "
        // into two entries.
        Files.writeString(dir.resolve("player-data/punishData.yml"), "x: '{\"uuid\": \"%s\", \"addresses\": \"10.0.0.5, 10.0.0.6\"}'".formatted(bob.toUpperCase()));
        TestServer.grant("TmImpA", "Admin");
        join("TmImpA");
        try {
            run("cmd TmImpA hexarank import", "\\[TmImpA\\] OPENED Import data");
            // Slot 4 starts the import. Completion is announced as "Everything has been imported",
            // waited for up to ten seconds.
            run("click TmImpA 4", "\\[TmImpA\\] Import started");
            r.waitFor("Everything has been imported", 10000);

            var rankManagement = Hexa.INSTANCE.getRankManagement();
            // Only the two imported ranks remain, so the import replaces the stored ranks rather
            // than merging.
            assertEquals(2, ranks.countDocuments());
            assertEquals(ChatColor.GREEN, rankManagement.getRank("TmVip").getColor());
            assertEquals("tm.vip", rankManagement.getRank("TmVip").getPermissions().get(0).getPermission());
            assertEquals(List.of("Test-1"), rankManagement.getRank("TmMod").getPermissions().get(0).getServers());
            // TmMod was given no rank-color and gets GRAY.
            assertEquals(ChatColor.GRAY, rankManagement.getRank("TmMod").getColor());
            // Only the imported tag remains.
            assertEquals(List.of("TmImp"), tags.find().map(d -> d.getString("name")).into(new ArrayList<>()));

            // A new PlayerData loaded from storage reads what the import wrote rather than any
            // profile held in memory.
            PlayerData data = new PlayerData(uuid("TmImpBob"), "TmImpBob");
            data.load();
            // The escaped comma stayed in the first reason, and the second grant was split off at
            // ';'.
            assertEquals(List.of("Bought, thanks", "Staff"), data.getGrants().stream().map(Grant::getReason).toList());
            assertEquals(2592000000L, data.getGrants().get(0).getDuration());
            assertEquals("pvp", data.getReports().get(0).getReportedServer());
            assertEquals(List.of("tm.one", "tm.two"), data.getPermissions().stream().map(Permission::getPermission).toList());
            assertEquals(List.of("10.0.0.5", "10.0.0.6"), data.getAddresses());
            run("join TmImpBob", "\\[TmImpBob\\] KICKED: .*Imported cheating");

            // An entry that stops the import leaves the stored ranks in memory and joins open.
            Files.writeString(dir.resolve("ranks.yml"), "bad: {name: TmBad, type: WEIRD}");
            run("cmd TmImpA hexarank import", "\\[TmImpA\\] OPENED Import data");
            // The failing enum parse reports its message. The test then waits until the handler is
            // no longer in progress before checking that the earlier ranks are still in memory.
            run("click TmImpA 4", "No enum constant .*WEIRD");
            await(() -> !Hexa.INSTANCE.getImportHandler().isInProgress(), 5000);
            assertEquals(ChatColor.GREEN, rankManagement.getRank("TmVip").getColor());
        } finally {
            r.line("quit TmImpA");
            // Restores the database and then reloads both managers, so memory matches the restored
            // ranks and tags.
            ranks.deleteMany(new Document());
            ranks.insertMany(oldRanks);
            tags.deleteMany(new Document());
            // Guarded because the Mongo driver's insertMany rejects an empty list.
            if (!oldTags.isEmpty()) tags.insertMany(oldTags);
            Hexa.INSTANCE.getRankManagement().loadRanks();
            Hexa.INSTANCE.getTagManagement().loadTags();
        }
    }

    @Test
    void reportMenuClickAnnouncesToReportViewersStoresTheReportAndStartsTheCooldown() throws Exception {
        join("TmRepA");
        join("TmRepB");
        join("TmRepS", "hexa.reports.see");
        // Records whether each close event for TmRepA ran on the main thread. The list is safe to
        // read here while the listener adds to it.
        List<Boolean> closedOnMain = new CopyOnWriteArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onClose(InventoryCloseEvent event) {
                if (event.getPlayer().getName().equals("TmRepA")) closedOnMain.add(Bukkit.isPrimaryThread());
            }
        }, Hexa.INSTANCE);
        // A name that is not online is refused before any menu opens.
        run("cmd TmRepA report TmRepNone", "\\[TmRepA\\] TmRepNone is not connected");

        run("cmd TmRepA report TmRepB", "\\[TmRepA\\] OPENED Report: TmRepB");
        // The click reads the target from the players every server publishes each second.
        await(() -> Hexa.INSTANCE.getServerManagement().getGlobalPlayer("TmRepB") != null, 3000);
        // Slot 10 holds the Combat Hacks reason. The announcement reaches TmRepS, who has
        // hexa.reports.see.
        run("click TmRepA 10", "\\[TmRepS\\] .*TmRepA .*reported TmRepB .*Combat Hacks");
        r.waitFor("\\[TmRepA\\] Your report has been sent", 5000);
        PlayerData target = Hexa.INSTANCE.getPlayerManagement().getPlayerData(uuid("TmRepB"));
        // The report is added to the target's loaded profile.
        await(() -> !target.getReports().isEmpty(), 5000);
        assertEquals("TmRepA Combat Hacks", target.getReports().get(0).getReporter() + " " + target.getReports().get(0).getReason());
        // Neither the reporter nor the reported player gets the announcement.
        assertFalse(r.getLines().stream().anyMatch(line -> line.matches("\\[TmRep[AB]\\] .*reported.*")));
        await(() -> !closedOnMain.isEmpty(), 3000);
        // Exactly one close event for TmRepA, fired on the main thread.
        assertEquals(List.of(true), closedOnMain);

        // A second report right away is refused with the cooldown message.
        run("cmd TmRepA report TmRepB", "\\[TmRepA\\] You can report again in");
        for (String name : List.of("TmRepA", "TmRepB", "TmRepS")) r.line("quit " + name);
    }

    @Test
    void openReportMenuIsFilledAgainEachSecond() throws Exception {
        join("TmRefA");
        join("TmRefB");
        run("cmd TmRefA report TmRefB", "\\[TmRefA\\] OPENED Report: TmRefB");
        Inventory open = Bukkit.getPlayerExact("TmRefA").getOpenInventory().getTopInventory();
        // Emptying slot 10 and waiting for Combat Hacks to return shows the open menu is refilled
        // while it stays open.
        open.setItem(10, null);
        // String.valueOf turns a still-empty slot into "null" instead of throwing.
        await(() -> String.valueOf(open.getContents()[10]).contains("Combat Hacks"), 3000);
        r.line("quit TmRefA");
        r.line("quit TmRefB");
    }

    @Test
    void guiFrozenPlayerIsKeptInTheFreezeScreen() throws Exception {
        PlayerData data = TestServer.grant("TmFrz");
        // Frozen on the stored profile before the join. The extra permission lets him try to open
        // the wipe menu.
        data.setGuiFrozen(true);
        data.getPermissions().add(new Permission("hexa.command.hexarank", null, true));
        data.save();
        run("join TmFrz", "\\[TmFrz\\] OPENED You are frozen");
        run("cmd TmFrz hexarank wipe", "\\[TmFrz\\] OPENED Wipe punishments");
        // The wipe menu does open, but the freeze screen replaces it within two seconds.
        r.waitFor("\\[TmFrz\\] OPENED You are frozen", 2000);
        // Quitting closes the screen; he finds it again when he comes back.
        r.line("quit TmFrz");
        run("join TmFrz", "\\[TmFrz\\] OPENED You are frozen");
        r.line("quit TmFrz");
    }
}
