/*
 * Carries each player through his stay on this server, with PlayerManagement's UUID-keyed map as
 * the shared state. The async pre-login builds and loads a PlayerData, puts it in that map and
 * runs the punishment checks. Login may then refuse him during maintenance, and join injects the
 * permissible and announces staff. Quit broadcasts, queues the saves off the main thread and
 * removes the entry. Chat reads the same entry for mutes, the chat delay, recipients' global-chat
 * setting, mentions and the format, so every later handler depends on the entry made at pre-login.
 */
package com.lorsanor.core.listeners;

import com.lorsanor.core.data.other.GlobalCooldowns;
import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.implement.data.global.GlobalPlayerStatusUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.other.PlayerLeftFrozenPacket;
import com.lorsanor.core.database.redis.packet.implement.staffjoin.StaffDisconnectPacket;
import com.lorsanor.core.database.redis.packet.implement.staffjoin.StaffJoinPacket;
import com.lorsanor.core.database.redis.packet.implement.staffjoin.StaffSwitchPacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.managers.punishments.util.PunishmentUtil;
import com.lorsanor.core.managers.server.ChatManagement;
import com.lorsanor.core.permissible.CorePermissible;
import com.lorsanor.core.permissible.CorePermissibleInjector;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.general.Cooldown;
import com.lorsanor.core.utilities.general.Tasks;
import com.lorsanor.core.utilities.namemc.NameMCVerification;
import com.zenvirex.core.api.events.impl.NameMCVerificationChangeEvent;
import com.zenvirex.core.api.player.GlobalPlayer;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.punishment.Punishment;
import com.zenvirex.core.api.tags.Tag;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads a player's profile before he joins, sets him up on join, saves and unloads him on quit,
 * and handles chat.
 */
public class PlayerListener implements Listener {

    /**
     * A global player last heard from on another server this recently is taken to have switched
     * servers rather than joined the network.
     */
    private static final long SWITCH_WINDOW = 5000L;

    /**
     * Read from the static instance when the listener is constructed, so the plugin instance must
     * already be set by then.
     */
    private Hexa plugin = Hexa.INSTANCE;

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // Both gates run before any profile is built, so a refused connection leaves nothing in
        // the player map.
        if (!plugin.getEssentialsManagement().isServerJoinable()) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, Language.SERVER_NOT_JOINABLE.toString());
            return;
        }
        if (plugin.getImportHandler().isInProgress()) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, Language.IMPORT_IN_PROGRESS.toString());
            return;
        }

        UUID uuid = event.getUniqueId();
        String name = event.getName();
        String address = event.getAddress().getHostAddress();

        PlayerData playerData = new PlayerData(uuid, name);
        // The entry is placed in the map before load(), so the map holds it even while its fields
        // are still being filled.
        plugin.getPlayerManagement().getPlayerData().put(uuid, playerData);
        playerData.load();

        playerData.setAddress(address);
        // The current address is always recorded, but it joins the history list only once, so
        // repeated logins from one address add no duplicates.
        if (!playerData.getAddresses().contains(address)) playerData.getAddresses().add(address);

        playerData.setGlobalCooldowns(new GlobalCooldowns(playerData));
        playerData.getGlobalCooldowns().loadCooldowns();
        // Starts with a cooldown of 0 ms; onChat replaces it each time a message gets through the
        // delay check.
        playerData.setChatCooldown(new Cooldown(0));
        playerData.setNameMCVerified(NameMCVerification.isVerified(uuid));

        // Alts are looked up from the address that was set just above.
        playerData.loadAlts(address);
        playerData.getPunishData().load();

        // Runs last, once the punish data is loaded, and receives the event itself along with the
        // loaded profile.
        PunishmentUtil.checkPunishments(event, playerData, name, uuid, plugin);
    }

    /**
     * DataUpdateThread fires this when a player's NameMC like changes; his permissions follow it.
     */
    @EventHandler
    public void onNameMCVerificationChange(NameMCVerificationChangeEvent event) {
        PlayerData playerData = event.getPlayerData();
        playerData.setNameMCVerified(event.isFinalLiked());

        Player player = Bukkit.getPlayer(playerData.getUniqueId());
        // Attachments are rebuilt through Tasks.run, and only for a player online on this server;
        // an offline profile just keeps the new flag.
        if (player != null) Tasks.run(plugin, () -> playerData.loadAttachments(player));
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent event) {
        // Outside maintenance, every login passes this handler untouched.
        if (!plugin.getEssentialsManagement().isMaintenance()) return;

        // CorePermissible is injected only on join, so the bypass is asked of one built here from
        // the profile loaded at pre-login.
        Player player = event.getPlayer();
        PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
        // Permissions are loaded from the pre-login profile before the bypass check, because the
        // injected permissible does not exist yet at this stage.
        if (playerData != null) playerData.loadInPermissions(player);

        if (!new CorePermissible(plugin, player).hasPermission("hexa.maintenance.bypass")) {
            event.disallow(PlayerLoginEvent.Result.KICK_WHITELIST, Language.MAINTENANCE_KICK.toString());
            // A refused player never reaches join or quit, so his entry is dropped here; otherwise
            // it would stay in the map.
            plugin.getPlayerManagement().getPlayerData().remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // This is the entry made at pre-login.
        PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());

        try {
            // A failed injection is only printed, and the rest of join still runs.
            CorePermissibleInjector.initPlayer(player);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        playerData.loadAttachments(player);
        playerData.setPunishPriority(Utilities.getPunishPriority(player));
        playerData.setLastSeen(System.currentTimeMillis());
        playerData.setFullJoined(true);

        if (player.hasPermission("hexa.staff")) {
            String server = plugin.getEssentialsManagement().getServerName();
            GlobalPlayer globalPlayer = plugin.getServerManagement().getRealGlobalPlayer(player.getName());

            // A switch needs a global entry on another server whose last activity is within 5000
            // ms. For example, last activity at t=10000 and a join at t=14000 gives 4000 ≤ 5000,
            // so it is a switch; a join at t=16000 gives 6000, so it is a fresh join.
            // getRealGlobalPlayer is used so that an entry already marked as quit from the old
            // server still counts.
            if (globalPlayer != null && globalPlayer.getServer() != null && !globalPlayer.getServer().equalsIgnoreCase(server)
                    && System.currentTimeMillis() - globalPlayer.getLastActivity() <= SWITCH_WINDOW) {
                new StaffSwitchPacket(player.getName(), globalPlayer.getServer(), server).send();
            } else {
                new StaffJoinPacket(player.getName(), server).send();
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The entry still exists at this point; it is removed only further down, after the saves
        // are queued.
        PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
        String server = plugin.getEssentialsManagement().getServerName();

        if (playerData.isFrozen()) {
            new PlayerLeftFrozenPacket(new JsonBuilder()
                    .addProperty("displayName", player.getDisplayName())
                    .addProperty("name", player.getName())
                    .addProperty("server", server)).send();
        }

        // Sent for every player who leaves, whether staff or not.
        new GlobalPlayerStatusUpdatePacket(player.getName(), true).send();

        if (player.hasPermission("hexa.staff")) {
            new StaffDisconnectPacket(player.getName(), server).send();
        }

        // Stamped before the save task is queued, so the saved profile carries the quit time.
        playerData.setLastSeen(System.currentTimeMillis());
        // The inventory is read here on the main thread; only the writes go off it.
        playerData.getOfflineInventory().update(player);
        // The task holds its own reference to playerData, so the saves still run after the map
        // entry is removed below.
        Tasks.runAsync(plugin, () -> {
            playerData.getOfflineInventory().save();
            playerData.save();
        });

        plugin.getPlayerManagement().getPlayerData().remove(player.getUniqueId());

        try {
            // Undoes initPlayer from onJoin; a failure here is only printed.
            CorePermissibleInjector.resetPlayer(player);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());

        // An unmute is stored by the server that ran it, so a loaded mute is checked again against it.
        if (playerData.getPunishData().isMuted()) playerData.getPunishData().load();
        // Only a mute that survives the reload cancels the message; a reload that finds no mute
        // lets the message fall through to the normal checks.
        if (playerData.getPunishData().isMuted()) {
            Punishment mute = playerData.getPunishData().getActiveMute();
            event.setCancelled(true);
            player.sendMessage(Language.MUTED.toString().replace("<reason>", mute.getReason()).replace("<expire>", mute.getNiceExpire()));
            return;
        }

        ChatManagement chatManagement = plugin.getChatManagement();
        // Players with the bypass skip both the chat mute and the delay, and they are never given
        // a new cooldown.
        if (!player.hasPermission("hexa.chat.bypass")) {
            if (chatManagement.isMuted()) {
                event.setCancelled(true);
                player.sendMessage(Language.CHAT_MUTED.toString());
                return;
            }

            if (!playerData.getChatCooldown().hasExpired()) {
                event.setCancelled(true);
                player.sendMessage(Language.CHAT_DELAY.toString().replace("<time>", playerData.getChatCooldown().getTimeLeft()));
                return;
            }
            // The cooldown starts only after a message has passed. A delay of 3 gives 3 * 1000 =
            // 3000 ms, and the long literal keeps the multiplication in long arithmetic.
            playerData.setChatCooldown(new Cooldown(chatManagement.getDelay() * 1000L));
        }

        // A recipient is dropped only when he has a loaded entry with global chat off. The sender
        // always keeps his own message, and recipients without an entry keep receiving it.
        event.getRecipients().removeIf(recipient -> {
            if (recipient == player) return false;
            PlayerData recipientData = plugin.getPlayerManagement().getPlayerData(recipient.getUniqueId());
            return recipientData != null && !recipientData.getMessageSystem().isGlobalChat();
        });

        // A mention is any online name found as a substring of the lowercased message, so "Bob"
        // matches in "bobby". The sender is skipped, and only players with chat mentions on are
        // told.
        String message = event.getMessage().toLowerCase();
        for (Player online : Utilities.getOnlinePlayers()) {
            if (online == player || !message.contains(online.getName().toLowerCase())) continue;

            PlayerData onlineData = plugin.getPlayerManagement().getPlayerData(online.getUniqueId());
            if (onlineData != null && onlineData.getMessageSystem().isChatMention()) {
                online.sendMessage(Language.MENTIONED.toString().replace("<player>", player.getName()));
            }
        }

        Tag tag = playerData.getTag();
        // A personal chat colour wins over the highest rank's colour. When both are null, the
        // chatColor placeholder becomes empty.
        ChatColor chatColor = playerData.getChatColor() != null ? playerData.getChatColor() : playerData.getHighestRank().getChatColor();

        // Everything but the message is fixed text here, so its "%" are escaped and the message
        // goes in as Bukkit's second argument.
        String format = Language.CHAT_FORMAT.toString()
                .replace("<tag>", tag != null ? tag.getFormat() : "")
                .replace("<displayName>", player.getDisplayName())
                .replace("<chatColor>", chatColor != null ? chatColor.toString() : "")
                .replace("%", "%%")
                .replace("<message>", "%2$s");
        // For a format of "<displayName>: <message>", a display name of "Ann" gives "Ann: %2$s". A
        // display name of "50%Ann" gives "50%%Ann: %2$s", which Bukkit prints as "50%Ann: hello"
        // for the message "hello".
        event.setFormat(format);
    }
}
