/*
 * Builds the kick text from the "BLACKLIST-OTHER" kick message by filling in the punished player,
 * the sender, the reason and the duration. It then finds the alt by exact name and kicks him
 * inside Tasks.run. The payload comes from the builder given at construction.
 */
package com.lorsanor.core.database.redis.packet.implement.punishments;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.utilities.chat.Replacement;
import com.lorsanor.core.utilities.general.Tasks;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Kicks an alt ("name") of a player just punished IP-relative ("alt") from the server he is on.
 */
@NoArgsConstructor
@AllArgsConstructor
public class PlayerPunishKickPacket extends RedisPacket {

    private JsonBuilder jsonBuilder;

    @Override
    public void onReceive(final JsonObject data) {
        // The Replacement is filled before scheduling, so the task only needs the finished text.
        // Both <duration> and <expire> take the "duration" value, and <IPRelative> is always
        // "&aYes".
        Replacement replacement = new Replacement(plugin.getMessagesManager().getKickMessage("BLACKLIST-OTHER"))
                .add("<bannedUser>", data.get("alt").getAsString())
                .add("<executedBy>", data.get("sender").getAsString())
                .add("<reason>", data.get("reason").getAsString())
                .add("<duration>", data.get("duration").getAsString())
                .add("<expire>", data.get("duration").getAsString())
                .add("<IPRelative>", "&aYes");

        // Every receiving server schedules this task, but only one with the named player online
        // kicks anyone.
        Tasks.run(plugin, () -> {
            // Exact name: getPlayer would also match an online player whose name starts with it.
            Player player = Bukkit.getPlayerExact(data.get("name").getAsString());

            if (player != null) {
                // Every ", " in the rendered text becomes a line break on the kick screen.
                player.kickPlayer(replacement.toString().replace(", ", "\n"));
            }
        });
    }

    @Override
    public JsonBuilder getData() {
        return this.jsonBuilder;
    }

    @Override
    public String getIdentifier() {
        return "PlayerPunishKick";
    }
}
