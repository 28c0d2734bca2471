/*
 * Carries one player's full grant list between servers over Redis. The sending side fills the
 * fields through the all-args constructor, and getData writes the target UUID plus the grant list,
 * serialized to a JSON string with GsonType.GRANT, under "grants". A receiving server acts only if
 * that player is online there: it replaces their stored grants with the decoded list and reloads
 * their attachments.
 */
package com.lorsanor.core.database.redis.packet.implement.rank;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.utilities.gson.type.GsonType;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.rank.grant.Grant;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@AllArgsConstructor
@NoArgsConstructor
public class GrantsUpdatePacket extends RedisPacket {

  private UUID targetId;
  private List<Grant> updatedGrantList = new ArrayList<>();

  @Override
  public void onReceive(JsonObject jsonObject) {
    // The UUID is read from the message payload; the targetId field is not used on the receiving
    // side.
    UUID targetId = UUID.fromString(jsonObject.get("uuid").getAsString());
    Player target = Bukkit.getPlayer(targetId);
    // A player who is not online on this server is skipped, so their grants are not changed here.
    if (target != null) {
      PlayerData playerData = plugin.getPlayerManagement().getPlayerData(target.getUniqueId());
      playerData.setGrants(plugin.getGson().fromJson(jsonObject.get("grants").getAsString(),
          GsonType.GRANT));
      // Attachments are reloaded after setGrants, so they are built from the new list.
      playerData.loadAttachments(target);
    }
  }

  @Override
  public JsonBuilder getData() {
    return new JsonBuilder()
        .addProperty("uuid", targetId.toString())
        .addProperty("grants",
            plugin.getGson().toJson(updatedGrantList, GsonType.GRANT));
  }

  @Override
  public String getIdentifier() {
    return "GrantsUpdate";
  }

}
