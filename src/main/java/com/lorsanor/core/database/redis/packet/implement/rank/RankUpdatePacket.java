/*
 * Signals that a rank changed, sending only its name. A receiver works on an async task. It finds
 * the rank by name, or creates one if it is missing, and then reloads it from the first document
 * with that name in the Mongo ranks collection.
 */
package com.lorsanor.core.database.redis.packet.implement.rank;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.general.Tasks;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.rank.RankData;
import com.mongodb.client.model.Filters;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.bson.Document;

@AllArgsConstructor
@NoArgsConstructor
public class RankUpdatePacket extends RedisPacket {

  private RankData rankData;

  @Override
  public void onReceive(JsonObject jsonObject) {
    Tasks.runAsync(plugin, () -> {
      RankData rankData =
          plugin.getRankManagement().getRank(jsonObject.get("name").getAsString());
      // For an unknown name, a new RankData is built with Utilities.randomString() as its third
      // argument and added to the list. rankData is then fetched back through getRank, so the load
      // below applies to that entry.
      if (rankData == null) {
        plugin.getRankManagement().getRanks().add(new RankData(plugin,
            jsonObject.get("name").getAsString(), Utilities.randomString()));

        rankData = plugin.getRankManagement().getRank(jsonObject.get("name").getAsString());

      }
      Document document = plugin.getMongoManager().getRanks().find()
          .filter(Filters.eq("name", jsonObject.get("name").getAsString()))
          .first();
      // If no document has that name, the rank keeps whatever its constructor set.
      if (document != null) {
        rankData.load(document);
      }
    });
  }

  @Override
  public JsonBuilder getData() {
    return new JsonBuilder().addProperty("name", rankData.getName());
  }

  @Override
  public String getIdentifier() {
    return "RankUpdate";
  }

}
