/*
 * Checks what happens around a join. Permissions from a rank and from a player's own stored list
 * both reach command checks. A blacklist refuses other accounts seen on the same address, but a
 * plain ban stays with its own account. Maintenance and the joinable flag decide who may enter.
 * The helpers write state through console lines and then poll the Mongo collections until it is
 * stored, so a step never runs before the profile or punishment it relies on exists.
 */
package com.lorsanor.core.lifecycle;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.managers.server.EssentialsManagement;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.values.Permission;
import com.zenvirex.core.api.player.PlayerData;

import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

class JoinTest {

    @Test
    void rankAndOwnPermissionsAnswerThroughCorePermissible() throws Exception {
        HostRunner runner = TestServer.get();
        TestServer.grant("LjAdmin", "Admin");
        TestServer.grant("LjUser");
        PlayerData parent = TestServer.grant("LjParent");
        // Granted through the profile's own permission list rather than a rank. It is saved before
        // the join so the join loads it.
        parent.getPermissions().add(new Permission("hexa.command.*", null, true));
        parent.save();

        for (String name : new String[]{"LjAdmin", "LjUser", "LjParent"}) runner.line("join " + name);
        runner.line("cmd LjAdmin maintenance");
        // The usage line shows the command passed its permission check and only lacked arguments.
        runner.waitFor("\\[LjAdmin\\] .*/maintenance <server", 5000);
        runner.line("cmd LjUser maintenance");
        runner.waitFor("\\[LjUser\\] You don't have permission", 5000);
        runner.line("cmd LjParent maintenance");
        runner.waitFor("\\[LjParent\\] .*/maintenance <server", 5000);
        runner.line("cmd LjParent ban Nobody 1d x");
        // The hexa.command.* wildcard let maintenance through but does not cover ban, so this is
        // refused.
        runner.waitFor("\\[LjParent\\] You don't have permission", 5000);
    }

    @Test
    void altsOfBlacklistedAreRefusedButNotAltsOfBanned() throws Exception {
        HostRunner runner = TestServer.get();
        seen(runner, "LjAltBl", "10.1.2.3");
        // Blacklists the account stored with 10.1.2.3. The await inside punish makes sure it
        // exists before the next join.
        punish(runner, "blacklist LjAltBl alting", "LjAltBl");
        runner.line("join LjAltJoin 10.1.2.3");
        // A different account joining from the same address is kicked, and the kick names the
        // blacklisted account and its reason.
        runner.waitFor("\\[LjAltJoin\\] KICKED: An account on your address is blacklisted\\..*Account: LjAltBl \\| Reason: alting", 5000);

        // A plain ban stays with its own account.
        seen(runner, "LjAltBan", "10.1.2.5");
        punish(runner, "ban LjAltBan 1d griefing", "LjAltBan");
        runner.line("join LjAltOk 10.1.2.5");
        // Checked right after the join line. A refused join would leave no player by that name.
        assertNotNull(runner.getServer().getPlayerExact("LjAltOk"));
    }

    @Test
    void staffJoinDuringMaintenanceAndJoinsWaitUntilJoinable() throws Exception {
        HostRunner runner = TestServer.get();
        EssentialsManagement essentials = Hexa.INSTANCE.getEssentialsManagement();
        TestServer.grant("LjStaff", "Admin");
        runner.line("console maintenance Test-1 on");
        try {
            // Waits for both the local maintenance flag and the stored server data for Test-1.
            // Only then does a staff join test the maintenance gate.
            TestServer.await(() -> essentials.isMaintenance() && Hexa.INSTANCE.getServerManagement().getServerData("Test-1").isMaintenance(), 5000);
            runner.line("join LjStaff");
            assertNotNull(runner.getServer().getPlayerExact("LjStaff"));
        } finally {
            // Turning maintenance off in finally, and waiting for both flags to clear, keeps later
            // joins open.
            runner.line("console maintenance Test-1 off");
            TestServer.await(() -> !essentials.isMaintenance() && !Hexa.INSTANCE.getServerManagement().getServerData("Test-1").isMaintenance(), 5000);
        }

        // While the server is not joinable, a join is kicked with the starting message. The flag
        // is restored in finally, and the same name then joins normally.
        essentials.setServerJoinable(false);
        try {
            runner.line("join LjEarly");
            runner.waitFor("\\[LjEarly\\] KICKED: The server is still starting", 5000);
        } finally {
            essentials.setServerJoinable(true);
        }
        runner.line("join LjEarly");
        assertNotNull(runner.getServer().getPlayerExact("LjEarly"));
    }

    /** A profile on the address, as one who joined from it and left. */
    private static void seen(HostRunner runner, String name, String address) throws Exception {
        // Joining with an address and quitting leaves a stored profile carrying that address.
        runner.line("join " + name + " " + address);
        runner.line("quit " + name);
        // Polls the profile collection until exactly one document has this name and address. A
        // second such document would make the wait time out.
        TestServer.await(() -> TestServer.db().getCollection("documentation").countDocuments(and(eq("name", name), eq("address", address))) == 1, 5000);
    }

    private static void punish(HostRunner runner, String command, String name) throws Exception {
        runner.line("console " + command);
        // Waits until exactly one punishment document has this name, so each name may be punished
        // only once across the tests.
        TestServer.await(() -> TestServer.db().getCollection("punishments").countDocuments(eq("name", name)) == 1, 5000);
    }
}
