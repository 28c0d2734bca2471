/*
 * Announces that a rank was deleted, sending only its name. Each receiving server removes the
 * matching ranks from its in-memory rank list and then sends a new PlayerAttachmentUpdatePacket.
 */
package com.lorsanor.core.database.redis.packet.implement.rank;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.database.redis.packet.implement.data.PlayerAttachmentUpdatePacket;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class RankDeletePacket extends RedisPacket {

  private String name;

  @Override
  public void onReceive(JsonObject jsonObject) {
    // Names are compared ignoring case, so "Admin" also removes a rank stored as "admin". Every
    // match is removed, not only the first.
    plugin.getRankManagement().getRanks().removeIf
        (rank -> rank.getName().equalsIgnoreCase(jsonObject.get("name").getAsString()));
    new PlayerAttachmentUpdatePacket().send();
  }

  @Override
  public JsonBuilder getData() {
    return new JsonBuilder().addProperty("name", name);
  }

  @Override
  public String getIdentifier() {
    return "RankDelete";
  }

}
