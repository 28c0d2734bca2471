/*
 * Shares whether a named player has quit and updates that player's GlobalPlayer entry on each
 * receiving server. getData writes the name and the flag, and onReceive reads them back.
 */
package com.lorsanor.core.database.redis.packet.implement.data.global;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.player.GlobalPlayer;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public class GlobalPlayerStatusUpdatePacket extends RedisPacket {

    private String name;
    private boolean quited;

    @Override
    public void onReceive(final JsonObject data) {
        GlobalPlayer globalPlayer = plugin.getServerManagement().getRealGlobalPlayer(data.get("name").getAsString());

        if(globalPlayer != null) {
            // A missing "quited" key counts as false, so a payload without it marks the player as
            // not quit.
            globalPlayer.setQuited(data.has("quited") && data.get("quited").getAsBoolean());
        }
    }

    @Override
    public JsonBuilder getData() {
        return new JsonBuilder()
                .addProperty("name", name)
                .addProperty("quited", quited);
    }

    @Override
    public String getIdentifier() {
        return "GlobalPlayerStatsUpdate";
    }

}
