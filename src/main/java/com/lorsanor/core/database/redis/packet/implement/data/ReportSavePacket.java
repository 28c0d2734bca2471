/*
 * Carries a finished report in the builder given at construction. onReceive rebuilds a Report from
 * its fields, appends it to the reported player's PlayerData and saves it.
 */
package com.lorsanor.core.database.redis.packet.implement.data;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.values.Report;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.player.PlayerData;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Only the server the reported player is online on stores the report, so it is saved once.
 */
@NoArgsConstructor
@AllArgsConstructor
public class ReportSavePacket extends RedisPacket {

    /**
     * Must hold uuid, date, reporter, reason, reporterServer, reportedServer and addedAt; a
     * missing key makes onReceive throw on the server holding the player.
     */
    private JsonBuilder jsonBuilder;

    @Override
    public void onReceive(final JsonObject data) {
        Player target = Bukkit.getPlayer(UUID.fromString(data.get("uuid").getAsString()));

        if (target == null) return;

        PlayerData playerData = plugin.getPlayerManagement().getPlayerData(target.getUniqueId());

        if (playerData == null) return;

        // The arguments follow the Report constructor's order; addedAt is read as a long, the rest
        // as strings.
        playerData.getReports().add(new Report(
                data.get("date").getAsString(),
                data.get("reporter").getAsString(),
                data.get("reason").getAsString(),
                data.get("reporterServer").getAsString(),
                data.get("reportedServer").getAsString(),
                data.get("addedAt").getAsLong()));
        // Saved right after the add, so the stored profile includes the new report.
        playerData.save();
    }

    @Override
    public JsonBuilder getData() {
        return this.jsonBuilder;
    }

    @Override
    public String getIdentifier() {
        return "ReportSave";
    }
}
