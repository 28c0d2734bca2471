/*
 * Sets up the plugin at enable time. loadListeners registers event listeners with Bukkit,
 * loadManagers builds each manager and stores it on the Hexa instance through its setter, and
 * loadCommands creates the command objects. Each manager gets the plugin in its constructor, and
 * each setter runs before the next manager is built, so a constructor can only reach managers set
 * above it. Changing the order in loadManagers can therefore leave a getter null during
 * construction.
 */
package com.lorsanor.core.registration;

import com.lorsanor.core.commands.AllPlayersCommand;
import com.lorsanor.core.commands.CoreCommand;
import com.lorsanor.core.commands.OnlineStaffCommand;
import com.lorsanor.core.commands.ReportCommand;
import com.lorsanor.core.commands.ToggleGlobalChat;
import com.lorsanor.core.commands.ToggleMentionCommand;
import com.lorsanor.core.commands.ToggleTipsCommand;
import com.lorsanor.core.commands.essential.MaintenanceCommand;
import com.lorsanor.core.commands.essential.staff.CheckEvadeCommand;
import com.lorsanor.core.commands.essential.staff.IPReportCommand;
import com.lorsanor.core.commands.essential.staff.StaffAnnounceCommand;
import com.lorsanor.core.commands.essential.staff.teleport.TeleportAllCommand;
import com.lorsanor.core.commands.permission.SetPermissionCommand;
import com.lorsanor.core.commands.punishments.AltsCommand;
import com.lorsanor.core.commands.punishments.punish.BanCommand;
import com.lorsanor.core.commands.punishments.punish.BanIPCommand;
import com.lorsanor.core.commands.punishments.punish.BlacklistCommand;
import com.lorsanor.core.commands.punishments.punish.KickCommand;
import com.lorsanor.core.commands.punishments.punish.MuteCommand;
import com.lorsanor.core.commands.punishments.punish.WarnCommand;
import com.lorsanor.core.commands.punishments.undo.UnBanCommand;
import com.lorsanor.core.commands.punishments.undo.UnBlacklistCommand;
import com.lorsanor.core.commands.punishments.undo.UnMuteCommand;
import com.lorsanor.core.commands.tags.TagsCommand;
import com.lorsanor.core.listeners.DiscordListener;
import com.lorsanor.core.managers.migration.ImportHandler;
import com.lorsanor.core.managers.player.StaffModeManagement;
import com.lorsanor.core.managers.player.TagManagement;
import com.lorsanor.core.managers.player.VanishManagement;
import com.lorsanor.core.managers.server.ChatManagement;
import com.lorsanor.core.managers.server.EssentialsManagement;
import com.lorsanor.core.managers.server.FilterManagement;
import com.lorsanor.core.managers.server.ImportManagement;
import com.lorsanor.core.managers.server.RankManagement;
import com.lorsanor.core.managers.server.ServerManagement;
import com.lorsanor.core.menu.MenuListener;
import com.lorsanor.core.menu.MenuManager;
import com.lorsanor.core.plugin.Hexa;

import org.bukkit.Bukkit;

/**
 * Creates the listeners, managers and commands of continueEnable.
 */
public class RegisterManager {

    public void loadListeners(Hexa plugin) {
        // Both listeners are registered against this plugin, so Bukkit drops them when the plugin
        // is disabled.
        Bukkit.getPluginManager().registerEvents(new DiscordListener(plugin), plugin);
        Bukkit.getPluginManager().registerEvents(new MenuListener(plugin), plugin);
    }

    public void loadManagers() {
        // Unlike loadListeners, this method reads the static instance instead of taking a
        // parameter, so Hexa.INSTANCE must be set before it runs.
        Hexa plugin = Hexa.INSTANCE;

        plugin.setEssentialsManagement(new EssentialsManagement(plugin));
        plugin.setServerManagement(new ServerManagement(plugin));
        plugin.setRankManagement(new RankManagement(plugin));
        // TagManagement supplies the tag list that TagsMainMenu sorts and pages.
        plugin.setTagManagement(new TagManagement(plugin));
        // The MenuManager built here holds the open-menu map that MenuTask and GUIFreezeTask read
        // on each run, so those tasks must not run before this line.
        plugin.setMenuManager(new MenuManager(plugin));
        plugin.setFilterManager(new FilterManagement(plugin));
        plugin.setChatManagement(new ChatManagement(plugin));
        plugin.setImportManagement(new ImportManagement(plugin));
        plugin.setVanishManagement(new VanishManagement(plugin));
        plugin.setStaffModeManagement(new StaffModeManagement(plugin));
        plugin.setImportHandler(new ImportHandler(plugin));
    }

    /**
     * Each command registers itself when constructed (BaseCommand).
     */
    public void loadCommands() {
        // The instances are not stored here; whatever keeps them reachable after this method
        // returns comes from the registration each constructor performs.
        new AllPlayersCommand();
        new CoreCommand();
        new OnlineStaffCommand();
        new ReportCommand();
        new ToggleGlobalChat();
        new ToggleMentionCommand();
        new ToggleTipsCommand();
        new MaintenanceCommand();
        new CheckEvadeCommand();
        new IPReportCommand();
        new StaffAnnounceCommand();
        new TeleportAllCommand();
        new SetPermissionCommand();
        new AltsCommand();
        new BanCommand();
        new BanIPCommand();
        new BlacklistCommand();
        new KickCommand();
        new MuteCommand();
        new WarnCommand();
        new UnBanCommand();
        new UnBlacklistCommand();
        new UnMuteCommand();
        new TagsCommand();
    }
}
