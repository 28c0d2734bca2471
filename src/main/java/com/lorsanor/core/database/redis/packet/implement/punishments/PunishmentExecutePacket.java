/*
 * Spreads a newly executed punishment to every server through Redis. The sender passes a ready
 * JsonBuilder that getData returns unchanged. Receivers rebuild the Punishment from its JSON
 * string and read "sender" and "server" from the packet. Each server logs and broadcasts the
 * configured message and notifies, clears and records an online target. It also kicks that target
 * for bans, blacklists and kicks. Only the server whose name equals "server" sends alt kick
 * packets, runs warn checks and fires PunishmentExecuteEvent, so those steps run once rather than
 * on every receiver.
 */
package com.lorsanor.core.database.redis.packet.implement.punishments;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.managers.punishments.util.PunishmentUtil;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.chat.Clickable;
import com.lorsanor.core.utilities.chat.Replacement;
import com.lorsanor.core.utilities.general.Tasks;
import com.lorsanor.core.utilities.gson.type.GsonType;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.events.impl.PunishmentExecuteEvent;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.punishment.Punishment;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@AllArgsConstructor
@NoArgsConstructor
public class PunishmentExecutePacket extends RedisPacket {

    /**
     * Returned as-is by getData; it must carry "punishment" (a JSON string), "sender" and
     * "server", which onReceive reads without checking.
     */
    private JsonBuilder jsonBuilder;

    @Override
    public void onReceive(JsonObject data) {
        // The punishment travels as a nested JSON string and is parsed with the shared Gson
        // instance and the PUNISHMENT type token.
        Punishment punishment = plugin.getGson().fromJson(data.get("punishment").getAsString(), GsonType.PUNISHMENT);
        UUID uuid = punishment.getTargetId();
        String name = Hexa.INSTANCE.getPlayerManagement().getFormattedName(punishment.getTargetName()), sender = data.get("sender").getAsString(), server = data.get("server").getAsString();

        // The message key depends on type, IP-relative, permanent and silent flags, so each
        // combination can have its own configured text.
        String messageKey = PunishmentUtil.getKeyForMessage(punishment.getType(),
                punishment.isIPRelative(), punishment.isPermanent(), punishment.isSilent(), false);

        Clickable clickable = this.plugin.getMessagesManager().getMessage(messageKey);

        if (clickable == null) {
            return;
        }

        // When "senderName" or "coloredName" is absent, the raw sender string fills that
        // placeholder instead.
        clickable = this.plugin.getMessagesManager().getMessageWithReplacements(messageKey, new Replacement()
                .add("<senderName>", data.has("senderName") ? data.get("senderName").getAsString(): sender)
                .add("<coloredName>", data.has("coloredName") ? data.get("coloredName").getAsString(): sender)
                .add("<user>", name)
                .add("<sender>", sender)
                .add("<reason>", punishment.getReason())
                .add("<duration>", punishment.getNiceDuration()));

        Bukkit.getConsoleSender().sendMessage(CC.translate(clickable.getText()));

        // Silent punishments are shown only to holders of punishments.see.silent, each with the
        // length and reason added.
        if (punishment.isSilent()) {
            // Leading and trailing single spaces are dropped, e.g. " hacking " becomes "hacking".
            String reason = punishment.getReason();

            if (punishment.getReason().startsWith(" ")) {
                reason = reason.replaceFirst(" ", "");
            }

            if (punishment.getReason().endsWith(" ")) {
                reason = Utilities.replaceLast(reason, " ", "");
            }

            List<? extends Player> players = Utilities.getOnlinePlayers()
                    .stream()
                    .filter(player -> player.hasPermission("punishments.see.silent"))
                    .collect(Collectors.toList());

            for (Player player : players) {
                Clickable click = new Clickable(clickable.getText(),
                        CC.translate("&aLength&7: &f" + punishment.getNiceDuration() + "\n&aReason&7: &f" + reason), null);

                click.sendToPlayer(player);
            }
        } else {
            // Public punishments go to everyone: staff get the copy with length and reason, and
            // others get the plain text.
            String reason = punishment.getReason();

            if (punishment.getReason().startsWith(" ")) {
                reason = reason.replaceFirst(" ", "");
            }

            if (punishment.getReason().endsWith(" ")) {
                reason = Utilities.replaceLast(reason, " ", "");
            }

            for (Player player : Utilities.getOnlinePlayers()) {
                if (player.hasPermission("punishments.see.silent")) {
                    Clickable click = new Clickable(clickable.getText(),
                            CC.translate("&aLength&7: &f" + punishment.getNiceDuration() + "\n&aReason&7: &f" + reason), null);

                    click.sendToPlayer(player);
                } else {
                    clickable.sendToPlayer(player);
                }
            }
        }

        // Looked up by UUID, so the following steps only run on the server the target is currently
        // on.
        Player target = Bukkit.getPlayer(uuid);

        if (target != null) {
            // Inventory and armor are wiped first, so that the save further down stores the
            // emptied inventory.
            if (punishment.isClear()) {
                target.getInventory().clear();
                target.getInventory().setArmorContents(null);
            }

            // The length word comes from the formatted duration: "Permanent" gives "permanently"
            // and anything else, such as "1d", gives "temporarily".
            String punishmentType = "", length = punishment.getNiceDuration().equalsIgnoreCase("permanent") ? "permanently" : "temporarily";

            // For a temporary mute with reason "spam", the first line reads "&aYou have been
            // &2temporarily &2muted &afor &2spam&a.".
            switch (punishment.getType()) {
                case BAN:
                    punishmentType = "&2banned";
                    break;
                case KICK:
                    punishmentType = "&2kicked";
                    break;
                case WARN:
                    punishmentType = "&2warned";
                    break;
                case MUTE:
                    punishmentType = "&2muted";
                    break;
                case BLACKLIST:
                    punishmentType = "&2blacklisted";
                    break;
            }

            String finalReason = punishment.getReason();

            if (punishment.getReason().startsWith(" ")) {
                finalReason = finalReason.replaceFirst(" ", "");
            }

            if (punishment.getReason().endsWith(" ")) {
                finalReason = Utilities.replaceLast(finalReason, " ", "");
            }

            target.sendMessage(CC.translate("&aYou have been &2" + length + " " + punishmentType + " &afor &2" + finalReason + "&a."));
            target.sendMessage(CC.translate("&aThis &2" + punishment.getType().name().toLowerCase() + " &awill expire in &c" + punishment.getNiceExpire() + "&a."));

            // Only already cached PlayerData gets the punishment added to its in-memory list; if
            // nothing is cached, nothing is recorded here.
            PlayerData playerData = this.plugin.getPlayerManagement().getPlayerData(uuid);

            if (playerData != null) {
                playerData.getPunishData().getPunishments().add(punishment);

                if (punishment.isClear()) {
                    playerData.getOfflineInventory().update(target);
                    playerData.getOfflineInventory().save(target);
                }
            }
        }

        // On the origin server, an IP-relative punishment sends one PlayerPunishKickPacket per
        // alt. Uncached data is created fresh and its alts loaded before the loop. Every packet
        // has type BLACKLIST, the punished player's name under "alt" and the alt's own name under
        // "name".
        if (punishment.isIPRelative() && this.plugin.getEssentialsManagement().getServerName().equalsIgnoreCase(server)) {
            PlayerData playerData = this.plugin.getPlayerManagement().getPlayerData(uuid);

            if (playerData == null) {
                playerData = new PlayerData(uuid, name);
                playerData.loadAlts(uuid);
            }

            playerData.getAlts().forEach(alt -> {
                new PlayerPunishKickPacket(new JsonBuilder()
                        .addProperty("alt", name)
                        .addProperty("type", "BLACKLIST")
                        .addProperty("permanent", punishment.isPermanent())
                        .addProperty("duration", punishment.getNiceDuration())
                        .addProperty("reason", punishment.getReason())
                        .addProperty("sender", sender)
                        .addProperty("name", alt.getName())
                ).send();
            });
        }

        // The kick is run through Tasks.run, and the player is looked up again inside it because
        // they may have left before it runs.
        if (punishment.getType() == PunishmentType.BAN || punishment.getType() == PunishmentType.BLACKLIST || punishment.getType() == PunishmentType.KICK) {
            Tasks.run(plugin, () -> {
                Player player = Bukkit.getPlayer(uuid);

                if (player != null) {
                    Replacement replacement;

                    if (punishment.getType() == PunishmentType.BAN || punishment.getType() == PunishmentType.BLACKLIST) {
                        // The kick template is PERM-BAN or TEMP-BAN for bans, chosen by
                        // permanence, and BLACKLIST for blacklists.
                        replacement = new Replacement(this.plugin.getMessagesManager().getKickMessage(punishment.getType() == PunishmentType.BAN ? punishment.isPermanent() ? "PERM-BAN" : "TEMP-BAN" :
                                punishment.getType() == PunishmentType.BLACKLIST ? "BLACKLIST" : "KICK")).add("<bannedUser>", name)
                                .add("<executedBy>", sender)
                                .add("<reason>", punishment.getReason())
                                .add("<duration>", punishment.getNiceDuration())
                                .add("<expire>", punishment.getNiceExpire())
                                .add("<IPRelative>", punishment.isIPRelative() ? "&aYes" : "&cNo");
                    } else {
                        // Only plain kicks fill a <server> placeholder, taken from the packet's
                        // "server" value.
                        replacement = new Replacement(this.plugin.getMessagesManager().getKickMessage("KICK"))
                                .add("<bannedUser>", name)
                                .add("<server>", data.get("server").getAsString())
                                .add("<executedBy>", sender)
                                .add("<reason>", punishment.getReason())
                                .add("<duration>", punishment.getNiceDuration())
                                .add("<expire>", punishment.getNiceExpire())
                                .add("<IPRelative>", punishment.isIPRelative() ? "&aYes" : "&cNo");
                    }

                    // Each ", " in the Replacement's string form becomes a line break in the kick
                    // screen.
                    player.kickPlayer(replacement.toString().replace(", ", "\n"));
                }
            });
        } else if (punishment.getType() == PunishmentType.MUTE || punishment.getType() == PunishmentType.WARN) {
            // On the origin server, mutes and warns need loaded punishment data; uncached players
            // get new PlayerData with it loaded. The target's address is set before
            // PunishmentUtil.checkWarns is run.
            if (this.plugin.getEssentialsManagement().getServerName().equalsIgnoreCase(server)) {
                PlayerData playerData = this.plugin.getPlayerManagement().getPlayerData(uuid);

                if (playerData == null) {
                    playerData = new PlayerData(uuid, name);
                    playerData.getPunishData().load();
                }

                punishment.setTargetAddress(this.plugin.getPlayerManagement().getAddress(uuid));
                PunishmentUtil.checkWarns(punishment, playerData);
            }
        }

        // The event is fired only on the origin server, with the punishment, the filled message
        // text and the target UUID.
        if (server.equalsIgnoreCase(this.plugin.getEssentialsManagement().getServerName())) {
            PunishmentExecuteEvent event = new PunishmentExecuteEvent(
                    punishment,
                    clickable.getText(),
                    uuid
            );

            this.plugin.getServer().getPluginManager().callEvent(event);
        }
    }

    @Override
    public JsonBuilder getData() {
        return jsonBuilder;
    }

    @Override
    public String getIdentifier() {
        // Fixed name for this packet type, matching the "PunishmentExecute" kind it carries.
        return "PunishmentExecute";
    }
}
