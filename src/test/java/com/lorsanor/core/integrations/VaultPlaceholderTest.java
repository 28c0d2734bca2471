/*
 * Checks two integrations on the shared test host. The Vault Permission service answers has,
 * groups, primary and add queries from the plugin's rank and permission data, for both online and
 * stored offline players. Placeholders render a player's rank, prefix, prefixes and selected tag.
 * Both tests drive the host with text lines and wait for matching output, so every expected
 * pattern is a regex with its brackets, dots and stars escaped.
 */
package com.lorsanor.core.integrations;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsanor.core.TestServer;

import java.util.Arrays;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

class VaultPlaceholderTest {

    /**
     * Sends one line and blocks until an output line matches the regex answer, failing after five
     * seconds.
     */
    static void ask(HostRunner runner, String line, String answer) throws Exception {
        runner.line(line);
        runner.waitFor(answer, 5000);
    }

    @Test
    void vaultAnswersAndChangesFromHexaData() throws Exception {
        HostRunner runner = TestServer.get();
        runner.line("join VltUser");
        ask(runner, "vault has VltUser hexa.default", "\\[VAULT\\] VltUser has hexa.default: true");
        ask(runner, "vault has VltUser hexa.vlt.fly", "\\[VAULT\\] VltUser has hexa.vlt.fly: false");
        ask(runner, "vault groups VltUser", "\\[VAULT\\] VltUser groups: Default$");
        ask(runner, "vault primary VltUser", "\\[VAULT\\] VltUser primary group: Default$");
        // Adds a wildcard permission. The next query shows hexa.vlt.fly now resolves through it,
        // and the Bukkit check shows that the live player sees the same result.
        ask(runner, "vault add VltUser hexa.vlt.*", "\\[VAULT\\] VltUser add hexa.vlt.\\*: true");
        ask(runner, "vault has VltUser hexa.vlt.fly", "\\[VAULT\\] VltUser has hexa.vlt.fly: true");
        assertTrue(Bukkit.getPlayerExact("VltUser").hasPermission("hexa.vlt.fly"));

        // An offline player is answered from his stored profile.
        TestServer.grant("VltOff", "Admin");
        Permission vault = Bukkit.getServicesManager().load(Permission.class);
        // A null world makes the query independent of any world. The stored offline profile lists
        // Admin before Default.
        assertEquals(Arrays.asList("Admin", "Default"), Arrays.asList(vault.getPlayerGroups((String) null, "VltOff")));
        assertEquals("Admin", vault.getPrimaryGroup((String) null, "VltOff"));
        assertTrue(vault.playerHas((String) null, "VltOff", "any.permission"));
        // A name with no stored profile holds no permission, not even the default one.
        assertFalse(vault.playerHas((String) null, "VltNobody", "hexa.default"));
    }

    @Test
    void placeholdersGiveRankPrefixesAndTag() throws Exception {
        HostRunner runner = TestServer.get();
        TestServer.grant("VltAdmin", "Admin");
        runner.line("join VltAdmin");
        ask(runner, "cmd VltAdmin tag create VltTag", "VltTag");
        ask(runner, "cmd VltAdmin tag settag VltTag &b[VT]", "VltTag");
        runner.line("cmd VltAdmin tag");
        // Waits for the menu line that lists the tag, then strips it down to its slot number. For
        // example, "[VltAdmin]   12: NAME_TAG ... [VT]" becomes "12", which the click then uses.
        String slot = runner.waitFor("\\[VltAdmin\\] +\\d+: .*\\[VT\\]", 5000).replaceAll("\\D*(\\d+):.*", "$1");
        ask(runner, "click VltAdmin " + slot, "\\[VltAdmin\\] .*\\[VT\\]");
        try {
            runner.line("papi VltAdmin %hexa_rank%|%hexa_prefix%|%hexa_prefixes%|%hexa_tag%");
            assertEquals("[PAPI] Admin|\u00a74[Admin] |\u00a77\u00a74[Admin] |\u00a7f\u00a7b[VT]", runner.waitFor("PAPI", 5000));
        } finally {
            // Deleting the tag in finally keeps VltTag out of later tests on the same host, even
            // when the placeholder check fails.
            runner.line("cmd VltAdmin tag delete VltTag");
        }
    }
}
