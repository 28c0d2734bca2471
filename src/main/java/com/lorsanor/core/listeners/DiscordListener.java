/*
 * Posts Discord webhook messages for punishments, unpunishments, grants, helpop requests and
 * reports. Each handler checks a master switch and a per-announcement "enabled" flag in the
 * discord file. It then builds one embed from the configured title, description lines and color,
 * filling in placeholders from the event. The embed goes to the URL set for that announcement, and
 * sending happens inside Tasks.runAsync; a failure is printed and logged, not rethrown. The
 * constructor stores the instance in a static field that getInstance returns.
 */
package com.lorsanor.core.listeners;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.discord.ColorFactory;
import com.lorsanor.core.utilities.discord.DiscordWebhook;
import com.lorsanor.core.utilities.discord.DiscordWebhook.EmbedObject;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.events.impl.PlayerGrantEvent;
import com.zenvirex.core.api.events.impl.PlayerHelpopEvent;
import com.zenvirex.core.api.events.impl.PlayerReportEvent;
import com.zenvirex.core.api.events.impl.PlayerUnPunishEvent;
import com.zenvirex.core.api.events.impl.PunishmentExecuteEvent;
import com.zenvirex.core.api.player.GlobalPlayer;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.punishment.Punishment;
import com.zenvirex.core.api.rank.grant.Grant;

import java.awt.Color;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class DiscordListener extends Handler implements Listener {

  /**
   * Holds the most recently constructed listener; it stays null until the constructor runs.
   */
  private static DiscordListener instance;

  public DiscordListener(Hexa plugin) {
    super(plugin);
    instance = this;
  }

  /**
   * Master switch. Every handler returns without sending when this is false.
   */
  private boolean isEnabled() {
    return plugin.getDiscordFile().getBoolean("discord_web_hook.enabled");
  }

  private DiscordWebhook initializeNewHook(String key) {
    return new DiscordWebhook(getURL(key));
  }

  /**
   * The color is the config string under announcements.<type>.color, passed to
   * ColorFactory.valueOf.
   */
  private Color getColor(String type) {
    return ColorFactory.valueOf(plugin.getDiscordFile().getString("announcements." + type + ".color"));
  }

  /**
   * Each announcement has its own URL. A value of "GLOBAL", in any case, falls back to the shared
   * discord_web_hook.url.
   */
  private String getURL(String type) {
    String value = plugin.getDiscordFile().getString("announcements." + type + ".url");
    return value.equalsIgnoreCase("GLOBAL") ? plugin.getDiscordFile().getString("discord_web_hook.url") : value;
  }

  @EventHandler
  public void onPunish(PunishmentExecuteEvent event) {
    // Here both the master switch and the punishment flag are checked inside the async task.
    // onGrant, onHelpop and onReport check the master switch before scheduling.
    Tasks.runAsync(plugin, () -> {
      if (!isEnabled())
        return;

      // Minecraft color codes are stripped so they do not appear as raw characters in the Discord
      // text.
      String message = ChatColor.stripColor(event.getMessage());
      Punishment punishment = event.getPunishment();
      if (!plugin.getDiscordFile().getBoolean("announcements.punishment.enabled")) {
        return;
      }

      DiscordWebhook webhook = initializeNewHook("punishment");
      webhook.setTts(false);
      EmbedObject embedObject = new EmbedObject();
      embedObject.setTitle(plugin.getDiscordFile().getString("announcements.punishment.format.title"));
      // The description lines are joined with "<line>" first, and then each placeholder is
      // replaced across the whole joined text.
      embedObject.setDescription(
          buildDescription(
              plugin.getDiscordFile().getStringList("announcements.punishment.format.description"))
              .replace("<punish_message>", message)
              .replace("<reason>", punishment.getReason())
              .replace("<duration>", punishment.getNiceDuration())
              .replace("<current>", new Date().toString())
              .replace("<target_uuid>", event.getExecutedOnUUID().toString()));
      embedObject.setColor(getColor("punishment"));
      webhook.addEmbed(embedObject);

      // Errors from execute are caught, printed and logged with a numbered prefix, so a failed
      // post never reaches the event caller.
      try {
        webhook.execute();
      } catch (Exception e) {
        e.printStackTrace();
        Utilities.log("(1) &cFailed to execute discord web hook." + " (" + e.getMessage() + ")");
      }
    });
  }

  @EventHandler
  public void onGrant(PlayerGrantEvent event) {
    if (!isEnabled()) {
      return;
    }

    Tasks.runAsync(plugin, () -> {
      CommandSender executor = event.getExecutor();
      PlayerData playerData = event.getTargetData();
      Grant grant = event.getGrant();
      if (!plugin.getDiscordFile().getBoolean("announcements.rank-change.enabled")) {
        return;
      }
      DiscordWebhook webhook = initializeNewHook("rank-change");
      webhook.setTts(false);
      EmbedObject embedObject = new EmbedObject();
      embedObject.setTitle(
          plugin.getDiscordFile().getString("announcements.rank-change.format.title")
              .replace("<name>", playerData.getPlayerName()));
      StringBuilder builder = new StringBuilder();
      // Sorts grants by rank weight, highest first. For example, a grant with weight 100 is listed
      // before one with weight 10.
      final Comparator<Grant> grantComparator = Comparator.comparingLong(Grant::getRankWeight).reversed();
      // Lines are handled one by one instead of through buildDescription, because a "{grants}"
      // line expands into several entries.
      plugin.getDiscordFile().getStringList("announcements.rank-change.format.description").forEach(s -> {
        // The line is lowercased before the check, so "{Grants}" also matches. The whole line is
        // replaced by one grant-format entry for each active grant, and the line's other text is
        // dropped.
        if (s.toLowerCase().contains("{grants}")) {
          playerData.getActiveGrants().stream()
              .sorted(grantComparator).forEach(activeGrant -> {
                builder.append(
                    plugin.getDiscordFile().getString("announcements.rank-change.format.grant-format")
                        .replace("<name>", activeGrant.getRankName())
                        .replace("<duration>", ChatColor.stripColor(activeGrant.getNiceDuration())));
                builder.append("<line>");
              });
        } else {
          // The grant's own values fill <rank>, <reason>, <duration> and <server>. <main> takes
          // the target's highest rank at the time the task runs.
          builder.append(s.replace("<main>", playerData.getHighestRank().getName())
              .replace("<target_uuid>", playerData.getUniqueId().toString())
              .replace("<rank>", grant.getRankName())
              .replace("<reason>", grant.getReason())
              .replace("<duration>", ChatColor.stripColor(grant.getNiceDuration()))
              .replace("<server>", grant.getServer())
              .replace("<executor>", executor.getName())
              .replace("<user>", playerData.getPlayerName()));
          builder.append("<line>");
        }
      });
      // Every entry, including the last one, ends with "<line>", so this description always ends
      // with that marker unless the list is empty.
      embedObject.setDescription(builder.toString());
      embedObject.setColor(getColor("rank-change"));
      webhook.addEmbed(embedObject);
      try {
        webhook.execute();
      } catch (Exception e) {
        e.printStackTrace();
        Utilities.log("(2) &cFailed to execute discord web hook." + " (" + e.getMessage() + ")");
      }
    });
  }

  @EventHandler
  public void onHelpop(PlayerHelpopEvent event) {
    if (!isEnabled()) {
      return;
    }

    // The reason and server come from the event. <current> is the time the async task runs, in
    // Date.toString format.
    Tasks.runAsync(plugin, () -> {
      Player player = event.getPlayer();
      String reason = event.getReason();
      if (!plugin.getDiscordFile().getBoolean("announcements.helpop.enabled")) {
        return;
      }
      DiscordWebhook webhook = initializeNewHook("helpop");
      webhook.setTts(false);
      EmbedObject embedObject = new EmbedObject();
      embedObject.setTitle(plugin.getDiscordFile().getString("announcements.helpop.format.title"));
      embedObject.setDescription(
          buildDescription(
              plugin.getDiscordFile().getStringList("announcements.helpop.format.description"))
              .replace("<name>", player.getName())
              .replace("<reason>", reason)
              .replace("<current>", new Date().toString())
              .replace("<server>", event.getServer()));
      embedObject.setColor(getColor("helpop"));
      webhook.addEmbed(embedObject);
      try {
        webhook.execute();
      } catch (Exception e) {
        e.printStackTrace();
        Utilities.log("(3) &cFailed to execute discord web hook." + " (" + e.getMessage() + ")");
      }
    });
  }

  @EventHandler
  public void onReport(PlayerReportEvent event) {
    if (!isEnabled()) {
      return;
    }

    Tasks.runAsync(plugin, () -> {
      Player player = event.getPlayer();
      GlobalPlayer hacker = event.getHacker();
      String reason = event.getReason();
      if (!plugin.getDiscordFile().getBoolean("announcements.report.enabled")) {
        return;
      }

      DiscordWebhook webhook = initializeNewHook("report");
      webhook.setTts(false);
      EmbedObject embedObject = new EmbedObject();
      // Unlike the other titles, the report title has a <name> placeholder, which is filled with
      // the reporting player's name.
      embedObject.setTitle(plugin.getDiscordFile().getString("announcements.report.format.title")
          .replace("<name>", player.getName()));
      embedObject.setDescription(buildDescription(
          plugin.getDiscordFile().getStringList("announcements.report.format.description"))
          .replace("<name>", player.getName())
          .replace("<player>", player.getName())
          .replace("<player_server>", plugin.getEssentialsManagement().getServerName())
          .replace("<target_server>", hacker.getServer())
          .replace("<target>", hacker.getName())
          .replace("<reason>", reason)
          .replace("<current>", new Date().toString())
          .replace("<hacker>", hacker.getName()));

      embedObject.setColor(getColor("report"));
      webhook.addEmbed(embedObject);
      try {
        webhook.execute();
      } catch (Exception e) {
        e.printStackTrace();
        Utilities.log("(4) &cFailed to execute discord web hook." + " (" + e.getMessage() + ")");
      }
    });
  }

  @EventHandler
  public void onPunishmentUndo(PlayerUnPunishEvent e) {
    Tasks.runAsync(plugin, () -> {
      if (!isEnabled())
        return;

      String message = ChatColor.stripColor(e.getMessage());
      Punishment punishment = e.getPunishment();
      if (!plugin.getDiscordFile().getBoolean("announcements.punishment.enabled")) {
        return;
      }

      DiscordWebhook webhook = initializeNewHook("punishment");

      webhook.setTts(false);
      EmbedObject embedObject = new EmbedObject();
      embedObject.setTitle(plugin.getDiscordFile().getString("announcements.punishment.format.title"));
      embedObject.setDescription(
          buildDescription(
              plugin.getDiscordFile().getStringList("announcements.punishment.format.description"))
              .replace("<punish_message>", message)
              .replace("<reason>", punishment.getRemovedFor())
              .replace("<duration>", "N/A")
              .replace("<current>", new Date().toString())
              .replace("<target_uuid>", e.getPunishment().getTargetId().toString()));
      embedObject.setColor(getColor("punishment"));
      webhook.addEmbed(embedObject);
      try {
        webhook.execute();
      } catch (Exception ex) {
        ex.printStackTrace();
        // This message carries the same "(1)" prefix as onPunish, so the log alone does not show
        // which of the two failed.
        Utilities.log("(1) &cFailed to execute discord web hook." + " (" + ex.getMessage() + ")");
      }
    });
  }

  /**
   * Uses List.toString, strips the surrounding brackets and turns each ", " separator into
   * "<line>". For example, ["Title", "By <name>"] gives "[Title, By <name>]", which becomes
   * "Title<line>By <name>". An empty list gives "".
   */
  private String buildDescription(List<String> lines) {
    String joined = lines.toString();
    return joined.substring(1, joined.length() - 1).replace(", ", "<line>");
  }


  /**
   * Returns null if no DiscordListener has been constructed yet.
   */
  public static DiscordListener getInstance() {
    return instance;
  }
}
