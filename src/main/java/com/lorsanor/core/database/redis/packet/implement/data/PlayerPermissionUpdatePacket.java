/*
 * Carries a permission change for one player to other servers. The sending side fills the fields,
 * and getData turns them into JSON. A receiving server applies the change in onReceive only if the
 * target player is online there. onReceive works from the JSON alone and never reads the fields,
 * so the keys written in getData and read in onReceive must stay in step.
 */
package com.lorsanor.core.database.redis.packet.implement.data;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.chat.CC;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.player.PlayerData;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@NoArgsConstructor
@AllArgsConstructor
public class PlayerPermissionUpdatePacket extends RedisPacket {

    private String sender;
    private UUID targetId;
    private String permission;
    private boolean set;
    private String server;

    @Override
    public void onReceive(final JsonObject data) {
        Player target = Bukkit.getPlayer(UUID.fromString(data.get("uuid").getAsString()));

        if(target != null) {
            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(target.getUniqueId());

            if(playerData != null) {
                // The sender is looked up as an online player by name. If no player with that name
                // is online here, the console becomes the sender passed to setPermission.
                CommandSender sender = Bukkit.getPlayer(data.get("sender").getAsString());

                if(sender == null) {
                    sender = Bukkit.getConsoleSender();
                }

                // The server value "null", in any case, becomes a real null, which matches how
                // getData encodes a missing server. The fifth argument is always false here.
                plugin.getPlayerManagement().setPermission(sender, playerData, data.get("permission").getAsString(), data.get("set").getAsBoolean(),
                        false, (data.get("server").getAsString().equalsIgnoreCase("null") ? null : data.get("server").getAsString()));
            }

            // Reached whenever the target is online, even when no PlayerData was found.
            target.sendMessage(CC.translate(Language.PREFIX + "&aYour permissions have been updated!"));
        }
    }

    @Override
    public JsonBuilder getData() {
        // A missing server is sent as the string "null"
        return new JsonBuilder()
                .addProperty("sender", sender)
                .addProperty("uuid", targetId.toString())
                .addProperty("permission", permission)
                .addProperty("server", (server == null ? "null" : server))
                .addProperty("set", set);
    }

    @Override
    public String getIdentifier() {
        return "PlayerPermissionUpdate";
    }

}
