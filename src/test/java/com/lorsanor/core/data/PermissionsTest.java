/*
 * Checks how ranks, grants and a player's own permission entries become permissions and a display
 * name. The setup saves four ranks and announces each with a RankUpdate packet on Redis, waiting
 * until the rank manager holds the saved weight. Each test then saves a PlayerData with chosen
 * grants and entries before the player joins, so everything is computed from stored data at join
 * time. Operator status is checked through the permission gate of /maintenance and through
 * PlayerOpChangeEvent.
 */
package com.lorsanor.core.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.values.Permission;
import com.lorsanor.core.values.RankPermission;
import com.zenvirex.core.api.events.impl.PlayerOpChangeEvent;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.rank.RankData;
import com.zenvirex.core.api.rank.grant.Grant;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import stubs.host.HostRunner;

class PermissionsTest {

    private static HostRunner runner;

    /** Stores a rank as RankData.save does, then has the plug-in reload it through a RankUpdate packet. */
    private static void rank(String name, int weight, String prefix, String suffix, String inherits, RankPermission... permissions) throws Exception {
        // The second argument is the lower-case form of the name.
        RankData rank = new RankData(Hexa.INSTANCE, name, name.toLowerCase());
        rank.setWeight(weight);
        rank.setPrefix(prefix);
        rank.setSuffix(suffix);
        rank.setColor(ChatColor.GOLD);
        rank.setPermissions(Arrays.asList(permissions));
        // A null inherits means no parent rank.
        if (inherits != null) rank.getInheritance().add(inherits);
        rank.save();
        try (Jedis jedis = new Jedis("127.0.0.1", Integer.parseInt(TestServer.REDIS_PORT))) {
            jedis.publish("HexaCore", "{\"identifier\":\"RankUpdate\",\"packetData\":{\"name\":\"" + name + "\"}}");
        }
        // Checking the weight as well as existence confirms the manager reloaded the values just
        // saved.
        TestServer.await(() -> Hexa.INSTANCE.getRankManagement().getRank(name) != null && Hexa.INSTANCE.getRankManagement().getRank(name).getWeight() == weight, 5000);
    }

    private static RankPermission perm(String permission, boolean available, String... servers) {
        // An empty server list means the permission applies on every server, as td.base shows.
        return new RankPermission(permission, Arrays.asList(servers), available);
    }

    private static Player join(String name, Grant... grants) throws Exception {
        PlayerData data = new PlayerData(TestServer.uuid(name), name);
        data.getGrants().addAll(Arrays.asList(grants));
        // Three entries: td.own with a null server applies; td.own.other, bound to the server
        // "Other", does not; td.own.off is turned off and is refused.
        data.getPermissions().addAll(Arrays.asList(new Permission("td.own", null, true), new Permission("td.own.other", "Other", true), new Permission("td.own.off", "", false)));
        data.save();
        runner.line("join " + name);
        return Bukkit.getPlayerExact(name);
    }

    private static Grant grant(String rank, long addedAgo, long duration) {
        // The grant starts addedAgo ms before now and lasts duration ms; a duration of 0 marks it
        // permanent.
        return new Grant(rank, "test", "CONSOLE", TestServer.NAME, System.currentTimeMillis() - addedAgo, duration, duration == 0);
    }

    @BeforeAll
    static void ranks() throws Exception {
        runner = TestServer.get();
        // On this host td.here, bound to "test-1", is granted while td.elsewhere, bound to
        // "Other", is refused, so server names here match regardless of case.
        rank("TdBase", 10, "", "", null, perm("td.base", true), perm("td.here", true, "test-1"), perm("td.elsewhere", true, "Other"), perm("td.off", false));
        rank("TdVip", 50, "&6[Vip] ", " &e*", "TdBase", perm("td.vip", true));
        rank("TdGone", 90, "[Gone] ", "", null, perm("td.gone", true));
        rank("TdBypass", 5, "", "", null, perm("hexa.blacklisted.permissions.bypass", true));
    }

    @Test
    void permissionsFollowGrants() throws Exception {
        // TdGone started 7,200,000 ms ago and lasted 3,600,000 ms, so it expired an hour ago and
        // td.gone is refused; the grant for an unknown rank must be ignored without breaking the
        // others.
        Player player = join("TdPerm1", grant("TdVip", 0, 0), grant("TdGone", 7_200_000, 3_600_000), grant("NoSuchRank", 0, 0));
        // td.base and td.here reach the player only through TdVip's inheritance of TdBase;
        // hexa.default and tdata.blacklisted come from none of the ranks or entries set up here.
        for (String granted : new String[] {"td.vip", "td.base", "td.here", "hexa.default", "td.own", "tdata.blacklisted"}) {
            assertTrue(player.hasPermission(granted), granted);
        }
        for (String refused : new String[] {"td.gone", "td.elsewhere", "td.off", "td.own.other", "td.own.off", "hexa.staff"}) {
            assertFalse(player.hasPermission(refused), refused);
        }
        // TdVip is the highest active rank since TdGone has expired, so the name is TdVip's
        // prefix, the rank colour GOLD, the name, the suffix, then RESET.
        assertEquals(CC.translate("&6[Vip] ") + ChatColor.GOLD + "TdPerm1" + CC.translate(" &e*") + ChatColor.RESET, player.getDisplayName());
        runner.line("quit TdPerm1");
    }

    @Test
    void bypassHolderGetsNoBlacklistedPermissions() throws Exception {
        Player player = join("TdPerm2", grant("TdBypass", 0, 0));
        // Holding the bypass permission keeps the player's own entries but withholds
        // tdata.blacklisted, which TdPerm1 had.
        assertTrue(player.hasPermission("td.own"));
        assertFalse(player.hasPermission("tdata.blacklisted"));
        runner.line("quit TdPerm2");
    }

    @Test
    void operatorPassesEveryCheckAndTheChangeIsAnnounced() throws Exception {
        List<Boolean> changes = new CopyOnWriteArrayList<>();
        // Only TdOp's changes are kept, in the order they fire, so the two awaits below also prove
        // there are no duplicates.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onOpChange(PlayerOpChangeEvent event) {
                if (event.getPlayer().getName().equals("TdOp")) changes.add(event.isOped());
            }
        }, Hexa.INSTANCE);
        join("TdOp");
        runner.line("console op TdOp");
        runner.waitFor("\\[CONSOLE\\] Opped TdOp", 5000);
        // With op, the usage line shows the permission check was passed; after de-op the same
        // command is refused.
        runner.line("cmd TdOp maintenance");
        runner.waitFor("\\[TdOp\\] .*/maintenance <server", 5000);
        TestServer.await(() -> changes.equals(List.of(true)), 5000);

        runner.line("console deop TdOp");
        runner.waitFor("\\[CONSOLE\\] De-opped TdOp", 5000);
        runner.line("cmd TdOp maintenance");
        runner.waitFor("\\[TdOp\\] You don't have permission", 5000);
        TestServer.await(() -> changes.equals(List.of(true, false)), 5000);
        runner.line("quit TdOp");
    }
}
