/*
 * Relays the lifting of a punishment to every server through Redis. The sending side fills the
 * fields and getData turns them into JSON. Each receiving server's onReceive reads the values back
 * from that JSON rather than from the fields, except that it stores the type in its own field. It
 * then builds the configured announcement, logs it to the console and shows it to online players
 * by silent-flag and permission. An online target of a lifted warn or mute is also told directly.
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
import com.lorsanor.core.utilities.general.StringUtils;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

@AllArgsConstructor
@NoArgsConstructor
public class PlayerRemovePunishmentPacket extends RedisPacket {

    /**
     * Filled by the all-args constructor for sending; on the receiving side only type is set, from
     * the "ptype" key.
     */
    private PunishmentType type;
    private String senderDisplay, coloredName, sender, target, reason;
    private boolean silent;

    @Override
    public void onReceive(JsonObject data) {
        // Enum valueOf throws IllegalArgumentException if "ptype" is not the exact name of a
        // PunishmentType constant.
        type = PunishmentType.valueOf(data.get("ptype").getAsString());

        String messageKey = PunishmentUtil.getKeyForMessage(this.type, false, false, data.get("silent").getAsBoolean(), true);
        Clickable clickable = this.plugin.getMessagesManager().getMessage(messageKey);

        // With no message configured for this key, nothing is logged, broadcast or sent to the
        // target.
        if (clickable == null) {
            return;
        }

        // Looked up by name as an offline player, so a display name can be formatted even when the
        // target is not on this server.
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(data.get("target").getAsString());
        String userName = Hexa.INSTANCE.getPlayerManagement().getFormattedName(offlinePlayer.getName());

        // Placeholders are filled from the packet JSON; <sender> uses "senderDisplay" when the key
        // exists and otherwise falls back to the raw "sender".
        clickable = this.plugin.getMessagesManager().getMessageWithReplacements(messageKey, new Replacement()
                .add("<senderName>", data.get("sender").getAsString())
                .add("<user>", userName)
                .add("<sender>", data.has("senderDisplay") ? data.get("senderDisplay").getAsString() : data.get("sender").getAsString())
                .add("<reason>", data.get("reason").getAsString())
                .add("<coloredName>", data.get("coloredName").getAsString()));

        Bukkit.getConsoleSender().sendMessage(CC.translate(clickable.getText()));

        // Silent removals reach only holders of punishments.see.silent; everyone else sees
        // nothing.
        if (data.get("silent").getAsBoolean()) {
            List<? extends Player> players = Utilities.getOnlinePlayers()
                    .stream()
                    .filter(player -> player.hasPermission("punishments.see.silent"))
                    .collect(Collectors.toList());

            for (Player player : players) {
                // The first leading space and, through Utilities.replaceLast, one trailing space
                // are dropped, so " spam " becomes "spam".
                String reason = data.get("reason").getAsString();

                if (reason.startsWith(" ")) {
                    reason = reason.replaceFirst(" ", "");
                }

                if (reason.endsWith(" ")) {
                    reason = Utilities.replaceLast(reason, " ", "");
                }

                // Staff get the announcement text plus a second "Reason" line passed alongside it.
                Clickable click = new Clickable(clickable.getText(), CC.translate("&aReason&7: &f" + reason), null);
                click.sendToPlayer(player);
            }
        } else {
            // Public removals go to everyone: staff get the detailed copy, with the flags -s,
            // -silent, -c and -clear stripped from the reason, and all others get the plain
            // message.
            for (Player player : Utilities.getOnlinePlayers()) {
                if (player.hasPermission("punishments.see.silent")) {
                    String reason = StringUtils.removeFlags(data.get("reason").getAsString(), "-s", "-silent", "-c", "-clear");

                    if (reason.startsWith(" ")) {
                        reason = reason.replaceFirst(" ", "");
                    }

                    if (reason.endsWith(" ")) {
                        reason = Utilities.replaceLast(reason, " ", "");
                    }

                    Clickable click = new Clickable(clickable.getText(), CC.translate("&aReason&7: &f" + reason), null);
                    click.sendToPlayer(player);
                } else {
                    clickable.sendToPlayer(player);
                }
            }
        }

        /*
         * Sent the player a message if they've been unmuted or been removed from warns if they're online.
         * */
        Player target = Bukkit.getPlayer(data.get("target").getAsString());

        // Only WARN and MUTE reach the switch, so the target reads "unwarned" or "unmuted"; other
        // types send the target nothing.
        if (target != null && (type == PunishmentType.WARN || type == PunishmentType.MUTE)) {
            String punishType = "";

            switch (type) {
                case BLACKLIST:
                    break;
                case WARN:
                    punishType = "unwarned";
                    break;
                case MUTE:
                    punishType = "unmuted";
                    break;
                case KICK:
                    break;
                case BAN:
                    break;
            }

            target.sendMessage(CC.translate("&aYou have been &2" + punishType + "&a."));
        }
    }

    @Override
    public JsonBuilder getData() {
        // The keys written here must match the ones onReceive reads; "ptype" uses the enum
        // constant's toString.
        return new JsonBuilder()
                .addProperty("ptype", this.type.toString())
                .addProperty("senderDisplay", this.senderDisplay)
                .addProperty("coloredName", this.coloredName)
                .addProperty("sender", this.sender)
                .addProperty("target", this.target)
                .addProperty("reason", this.reason)
                .addProperty("silent", this.silent);
    }

    @Override
    public String getIdentifier() {
        return "PlayerRemovePunishment";
    }

}
