/*
 * Runs a local likes service from NameMCLikes on a free port, records a like for NmcLiker with
 * POST, and points the plug-in's name-mc settings at that service. On join, the liker must get the
 * configured permission and a NameMCVerificationChangeEvent with true, while NmcOther gets
 * neither. After the like is removed with DELETE, a false event must follow and the permission
 * must be taken away. The settings are restored, the players quit and the service stops even when
 * a check fails.
 */
package com.lorsanor.core.integrations;

import static org.junit.jupiter.api.Assertions.*;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.file.ConfigFile;
import com.sun.net.httpserver.HttpServer;
import com.zenvirex.core.api.events.impl.NameMCVerificationChangeEvent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;
import stubs.namemc.NameMCLikes;

class NameMCTest {

    static final String PERMISSION = "hexa.test.namemc";

    static void like(String address, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod(method);
        // Both the POST and the DELETE must be accepted with 200.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    void likeGivesSpecialPermissionsUntilItIsGone() throws Exception {
        HostRunner runner = TestServer.get();
        HttpServer api = NameMCLikes.start(0);
        String base = "http://127.0.0.1:" + api.getAddress().getPort();
        // The like is recorded against NmcLiker's UUID as the profile parameter.
        String liked = base + "/server/mc.test/likes?profile=" + TestServer.uuid("NmcLiker");
        like(liked, "POST");

        List<String> events = new CopyOnWriteArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(NameMCVerificationChangeEvent event) {
                events.add(event.getPlayerData().getPlayerName() + " " + event.isFinalLiked());
            }
        }, Hexa.INSTANCE);

        ConfigFile settings = Hexa.INSTANCE.getCoreConfig();
        settings.set("name-mc.api-url", base);
        settings.set("name-mc.server", "mc.test");
        settings.set("name-mc.on-join.special-permissions-if-liked.enabled", true);
        settings.set("name-mc.on-join.special-permissions-if-liked.permissions", List.of(PERMISSION));
        try {
            runner.line("join NmcOther");
            // NmcOther joins first and has no recorded like, so he serves as the control.
            runner.line("join NmcLiker");
            Player liker = Bukkit.getPlayerExact("NmcLiker");
            // This is checked right after the join line with no wait, so the permission must
            // already be in place when the join completes.
            assertTrue(liker.hasPermission(PERMISSION));
            TestServer.await(() -> events.contains("NmcLiker true"), 5000);
            assertFalse(Bukkit.getPlayerExact("NmcOther").hasPermission(PERMISSION));

            // The answer is kept about a minute.
            like(liked, "DELETE");
            // The 75,000 ms wait allows for the cached answer to run out before the removal is
            // seen.
            TestServer.await(() -> events.contains("NmcLiker false"), 75_000);
            TestServer.await(() -> !liker.hasPermission(PERMISSION), 2000);
            // Exactly two events, in this order, prove that the join and the removal each
            // announced one change and nothing repeated.
            assertEquals(List.of("NmcLiker true", "NmcLiker false"), events);
        } finally {
            settings.set("name-mc.server", "");
            settings.set("name-mc.api-url", "https://api.namemc.com");
            settings.set("name-mc.on-join.special-permissions-if-liked.enabled", false);
            runner.line("quit NmcLiker");
            runner.line("quit NmcOther");
            api.stop(0);
        }
    }
}
