/*
 * Alerts staff who hold the freeze permission that a player left while frozen, naming the player
 * and the server. The sender supplies a ready JsonBuilder, which getData returns unchanged; it
 * must carry displayName, name and server keys. On receive, a config flag decides whether the
 * alert is a clickable message with hover text and a command, or plain text.
 */
package com.lorsanor.core.database.redis.packet.implement.other;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.chat.Clickable;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class PlayerLeftFrozenPacket extends RedisPacket {

    private JsonBuilder jsonBuilder;

    @Override
    public void onReceive(final JsonObject data) {
        String displayName = data.get("displayName").getAsString();
        String name = data.get("name").getAsString();
        String server = data.get("server").getAsString();

        if(plugin.getCoreConfig().getBoolean("left-frozen-click.enabled")) {
            // The alert's <name> uses the translated display name. The hover text and the command
            // use the plain name, so the command gets the account name.
            Clickable clickable = new Clickable(Language.LEFT_FROZEN.toString().replace("<name>", CC.translate(displayName)).replace("<server>", server),
                    plugin.getCoreConfig().getString("left-frozen-click.text-hover").replace("<name>", name),
                    plugin.getCoreConfig().getString("left-frozen-click.command").replace("<name>", name));

            // Only players holding hexa.command.freeze receive it, and the same Clickable object
            // is sent to each of them.
            Utilities.getOnlinePlayers().stream().filter(player -> player.hasPermission("hexa.command.freeze")).forEach(clickable::sendToPlayer);
        } else {
            // With clicks disabled, the hover text and the command are passed as null.
            Clickable clickable = new Clickable(Language.LEFT_FROZEN.toString().replace("<name>", CC.translate(displayName)).replace("<server>", server),
                    null, null);

            Utilities.getOnlinePlayers().stream().filter(player -> player.hasPermission("hexa.command.freeze")).forEach(clickable::sendToPlayer);
        }
    }

    @Override
    public JsonBuilder getData() {
        return this.jsonBuilder;
    }

    @Override
    public String getIdentifier() {
        return "PlayerLeftFrozenPacket";
    }

}
