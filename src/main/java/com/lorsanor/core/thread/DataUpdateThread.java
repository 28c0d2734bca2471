/*
 * Background loop that, about once a second, publishes this server's status and a snapshot of each
 * online player's data through update packets, then refreshes a cached copy of each player's saved
 * data. Along the way it compares each player's op status and NameMC verification with sets held
 * by the plugin, and fires a change event only when one of them flips, so listeners see
 * transitions rather than every pass. The set contents carry over between passes and are the only
 * state the loop relies on.
 */
package com.lorsanor.core.thread;

import com.lorsanor.core.cache.CachedData;
import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.implement.data.global.GlobalPlayerUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.data.global.ServerUpdatePacket;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.general.StringUtils;
import com.lorsanor.core.utilities.gson.type.GsonType;
import com.lorsanor.core.utilities.namemc.NameMCVerification;
import com.lorsanor.core.utilities.server.TPSUtils;
import com.zenvirex.core.api.events.impl.NameMCVerificationChangeEvent;
import com.zenvirex.core.api.events.impl.PlayerOpChangeEvent;
import com.zenvirex.core.api.player.PlayerData;

import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@AllArgsConstructor
public class DataUpdateThread extends Thread {

    private Hexa plugin;

    @Override
    public void run() {
        // An exception from check is only printed, and the next pass still runs after the
        // one-second sleep. An interrupt, which Hexa.onDisable sends, ends the loop.
        while (true) {
            try {
                check();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                sleep(1000);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void check() {
        // While the plugin is disabling, a pass does nothing at all, but run keeps looping and
        // sleeping until it is interrupted.
        if (plugin.isDisabling()) {
            return;
        }
        // Server status: the three TPS values come from separate getRecentTps calls, lastTick is
        // the wall-clock time of this pass, and players is the online names joined into one string
        // by StringUtils.getStringFromList.
        new ServerUpdatePacket(
                new JsonBuilder()
                        .addProperty("maxPlayers", Bukkit.getMaxPlayers())
                        .addProperty("whitelisted", Bukkit.hasWhitelist())
                        .addProperty("name", plugin.getEssentialsManagement().getServerName())
                        .addProperty("tps1", TPSUtils.getRecentTps()[0])
                        .addProperty("tps2", TPSUtils.getRecentTps()[1])
                        .addProperty("tps3", TPSUtils.getRecentTps()[2])
                        .addProperty("lastTick", System.currentTimeMillis())
                        .addProperty("maintenance", plugin.getEssentialsManagement().isMaintenance())
                        .addProperty("players", StringUtils.getStringFromList(Utilities.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList())))
        ).send();
        for (Player player : Utilities.getOnlinePlayers()) {
            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
            // Players whose data is not loaded get no events, no packet and no cache update on
            // this pass.
            if (playerData == null) {
                continue;
            }
            // The op set records the last op state seen per player, and only fully joined players
            // are compared, so a player still joining is simply rechecked on later passes.
            // Example: a player opped mid-session is absent from the set, so the next pass adds
            // them and fires PlayerOpChangeEvent(player, true); later passes find them present and
            // do nothing until they are deopped.
            if (player.isOp() && !plugin.getOps().contains(player.getUniqueId()) && playerData.isFullJoined()) {
                plugin.getOps().add(player.getUniqueId());
                plugin.getServer().getPluginManager().callEvent(new PlayerOpChangeEvent(player, true));
            } else if (!player.isOp() && plugin.getOps().contains(player.getUniqueId()) && playerData.isFullJoined()) {
                plugin.getOps().remove(player.getUniqueId());
                plugin.getServer().getPluginManager().callEvent(new PlayerOpChangeEvent(player, false));
            }
            // Same transition rule for NameMC verification, tracked in the liked-data set; this
            // event carries the PlayerData rather than the Player.
            boolean nameMC = NameMCVerification.isVerified(player.getUniqueId());
            if (nameMC && !plugin.getNameMCLikedData().contains(player.getUniqueId()) && playerData.isFullJoined()) {
                plugin.getNameMCLikedData().add(player.getUniqueId());
                plugin.getServer().getPluginManager().callEvent(new NameMCVerificationChangeEvent(playerData, true));
            } else if (!nameMC && plugin.getNameMCLikedData().contains(player.getUniqueId()) && playerData.isFullJoined()) {
                plugin.getNameMCLikedData().remove(player.getUniqueId());
                plugin.getServer().getPluginManager().callEvent(new NameMCVerificationChangeEvent(playerData, false));
            }
            // Per-player snapshot: server and lastServer both hold this server's name,
            // lastActivity is the time of this pass, and quited is written as false because only
            // online players reach this point.
            JsonBuilder object = new JsonBuilder();
            object.addProperty("name", player.getName());
            object.addProperty("uuid", player.getUniqueId().toString());
            object.addProperty("server", plugin.getEssentialsManagement().getServerName());
            object.addProperty("permissions", StringUtils.getStringFromList(playerData.getAllPermissionSafely()));
            object.addProperty("rank", playerData.getHighestRank().getName());
            object.addProperty("address", playerData.getAddress());
            object.addProperty("lastSeen", playerData.getLastSeen());
            object.addProperty("rankWeight", playerData.getHighestRank().getWeight());
            object.addProperty("firstJoined", playerData.getFirstJoined());
            object.addProperty("op", player.isOp());
            object.addProperty("vanished", playerData.isVanished());
            object.addProperty("lastActivity", System.currentTimeMillis());
            object.addProperty("lastServer", plugin.getEssentialsManagement().getServerName());
            object.addProperty("staffChatAlerts", playerData.isStaffChatAlerts());
            object.addProperty("adminChatAlerts", playerData.isAdminChatAlerts());
            object.addProperty("helpopAlerts", playerData.isHelpopAlerts());
            object.addProperty("reportAlerts", playerData.isReportAlerts());
            // niceName is the highest rank's color string placed directly before the player name.
            object.addProperty("niceName", playerData.getHighestRank().getColor() + player.getName());
            object.addProperty("addresses", StringUtils.getStringFromList(playerData.getAddresses()));
            object.addProperty("nameMC", NameMCVerification.isVerified(player.getUniqueId()));
            object.addProperty("punishPriority", Utilities.getPunishPriority(player));
            // alts is serialized to a JSON string by the plugin's Gson using the ALT type before
            // being added.
            object.addProperty("alts", plugin.getGson().toJson(playerData.getAltsSafely(), GsonType.ALT));
            object.addProperty("quited", false);
            new GlobalPlayerUpdatePacket(object).send();

            // Every pass writes the result of playerData.save(true) into this player's CachedData
            // entry.
            new CachedData(plugin, player.getUniqueId()).update(playerData.save(true));
        }
    }

}
