/*
 * Mirrors one player's state across servers. onReceive reads about twenty keys from the payload
 * into the GlobalPlayer that ServerManagement keeps under the player's UUID, and makes a new one
 * when none exists or the name differs. The payload comes from the builder passed at construction
 * and must hold every key read here.
 */
package com.lorsanor.core.database.redis.packet.implement.data.global;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.utilities.general.StringUtils;
import com.lorsanor.core.utilities.gson.type.GsonType;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.player.GlobalPlayer;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * Sent every second by DataUpdateThread for each online player.
 */
@NoArgsConstructor
@AllArgsConstructor
public class GlobalPlayerUpdatePacket extends RedisPacket {

    /**
     * Payload handed over at construction and returned unchanged by getData.
     */
    private JsonBuilder jsonBuilder;

    @Override
    public void onReceive(final JsonObject data) {
        UUID uuid = UUID.fromString(data.get("uuid").getAsString());
        String name = data.get("name").getAsString();

        // An entry with the same name is updated in place, so its fields change while it is
        // already in the map.
        GlobalPlayer globalPlayer = plugin.getServerManagement().getGlobalPlayers().get(uuid);

        // The name is final, so a player who changed his name gets a new GlobalPlayer.
        if (globalPlayer == null || !globalPlayer.getName().equals(name)) {
            globalPlayer = new GlobalPlayer(uuid, name);
        }

        globalPlayer.setServer(data.get("server").getAsString());
        // Permissions and addresses each travel as one string and are split back into lists by
        // StringUtils.getListFromString.
        globalPlayer.setPermissions(StringUtils.getListFromString(data.get("permissions").getAsString()));
        globalPlayer.setRankName(data.get("rank").getAsString());
        globalPlayer.setAddress(data.get("address").getAsString());
        // lastSeen and lastActivity are longs and rankWeight is an int. A key missing from data
        // makes Gson's get return null, and the call throws before the put.
        globalPlayer.setLastSeen(data.get("lastSeen").getAsLong());
        globalPlayer.setRankWeight(data.get("rankWeight").getAsInt());
        globalPlayer.setFirstJoined(data.get("firstJoined").getAsString());
        globalPlayer.setOp(data.get("op").getAsBoolean());
        globalPlayer.setVanished(data.get("vanished").getAsBoolean());
        globalPlayer.setLastActivity(data.get("lastActivity").getAsLong());
        globalPlayer.setLastServer(data.get("lastServer").getAsString());
        globalPlayer.setStaffChatAlerts(data.get("staffChatAlerts").getAsBoolean());
        globalPlayer.setAdminChatAlerts(data.get("adminChatAlerts").getAsBoolean());
        globalPlayer.setHelpopAlerts(data.get("helpopAlerts").getAsBoolean());
        globalPlayer.setReportAlerts(data.get("reportAlerts").getAsBoolean());
        globalPlayer.setNiceName(data.get("niceName").getAsString());
        globalPlayer.setAddresses(StringUtils.getListFromString(data.get("addresses").getAsString()));
        globalPlayer.setNameMCVerified(data.get("nameMC").getAsBoolean());
        globalPlayer.setPunishPriority(data.get("punishPriority").getAsInt());
        // Alts are a JSON string inside the payload, parsed with the plugin's Gson into the
        // GsonType.ALT type.
        globalPlayer.setAlts(plugin.getGson().fromJson(data.get("alts").getAsString(), GsonType.ALT));
        globalPlayer.setQuited(data.get("quited").getAsBoolean());

        // Stored only once filled, so lookups never see a half-built player.
        plugin.getServerManagement().getGlobalPlayers().put(uuid, globalPlayer);
    }

    @Override
    public JsonBuilder getData() {
        return this.jsonBuilder;
    }

    @Override
    public String getIdentifier() {
        return "GlobalPlayerUpdate";
    }
}
