/*
 * Saves punishments and profiles directly, then checks that OfflinePunishData, alt loading, the
 * join check and chat muting all read them consistently. An IP ban on one name must reach every
 * profile stored with the same address. A timed punishment whose end has passed, or one marked
 * inactive, must not count.
 */
package com.lorsanor.core.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsanor.core.TestServer;
import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.managers.punishments.alt.Alt;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.OfflinePunishData;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.punishment.Punishment;

import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

import stubs.host.HostRunner;

class PunishmentDataTest {

    /** Stored as the punish commands store it; a duration of -5 is permanent. */
    private static void punish(String name, PunishmentType type, boolean active, long duration, String ipBanned) {
        Punishment punishment = new Punishment(Hexa.INSTANCE, UUID.randomUUID(), name, TestServer.uuid(name), type);
        punishment.setActive(active);
        // Apart from -5, durationTime is used as an absolute end time in epoch milliseconds, as
        // timedPunishmentsExpire sets it.
        punishment.setPermanent(duration == -5);
        punishment.setDurationTime(duration);
        // The punishment covers the address only when one is given.
        punishment.setIPRelative(ipBanned != null);
        punishment.setTargetAddress(ipBanned);
        punishment.setReason(name + " " + type);
        punishment.setAddedBy("CONSOLE");
        punishment.setAddedAt(System.currentTimeMillis());
        punishment.save();
    }

    private static void profile(String name, String address) {
        PlayerData data = new PlayerData(TestServer.uuid(name), name);
        data.setAddress(address);
        data.save();
    }

    @Test
    void storedBanIsKnownByPunishDataOfflineDataAndAlts() throws Exception {
        HostRunner runner = TestServer.get();
        profile("TdPun1", "10.7.7.7");
        profile("TdPun2", "10.7.7.7");
        punish("TdPun1", PunishmentType.BAN, true, -5, "10.7.7.7");

        // The name is looked up in lower case, yet the stored spelling TdPun1 comes back.
        OfflinePunishData banned = new OfflinePunishData("tdpun1").load();
        assertEquals("TdPun1", banned.getName());
        assertTrue(banned.isBanned() && banned.isIPBanned());
        assertEquals("TdPun1 BAN", banned.getActiveBan().getReason());

        OfflinePunishData other = new OfflinePunishData("TdPun2").load();
        assertTrue(other.isIPBanned());
        List<Alt> alts = other.loadAlts(Hexa.INSTANCE.getPlayerManagement().getDocument("TdPun2")).getAlts();
        assertEquals(1, alts.size());
        // TdPun1 is the only alt, and being banned he is shown in dark red.
        assertEquals(ChatColor.DARK_RED + "TdPun1", alts.get(0).getDisplayName());

        runner.line("join TdPun1 10.7.7.7");
        // The kick text must say the ban is permanent and carry the reason the helper built,
        // "TdPun1 BAN".
        runner.waitFor("\\[TdPun1\\] KICKED: You are permanently banned\\..*TdPun1 BAN", 5000);
    }

    @Test
    void timedPunishmentsExpire() throws Exception {
        HostRunner runner = TestServer.get();
        long muteEnds = System.currentTimeMillis() + 3000;
        // The ban ended a second ago and the blacklist is inactive, so neither counts; the mute
        // ends 3 s from now, so it does.
        punish("TdPun3", PunishmentType.BAN, true, System.currentTimeMillis() - 1000, null);
        punish("TdPun3", PunishmentType.BLACKLIST, false, -5, null);
        punish("TdPun3", PunishmentType.MUTE, true, muteEnds, null);

        OfflinePunishData data = new OfflinePunishData("TdPun3").load();
        assertFalse(data.isBanned());
        assertFalse(data.isBlacklisted());
        assertTrue(data.isMuted());

        runner.line("join TdPun3");
        runner.line("chat TdPun3 first");
        runner.waitFor("\\[TdPun3\\] You are muted", 5000);
        // Sleeps until the mute's end time, clamped at zero in case it has already passed.
        Thread.sleep(Math.max(0, muteEnds - System.currentTimeMillis()));
        runner.line("chat TdPun3 second");
        // Once the mute is over, the message reaches the console as ordinary chat.
        runner.waitFor("\\[CONSOLE\\] TdPun3: second", 5000);
        runner.line("quit TdPun3");
    }
}
