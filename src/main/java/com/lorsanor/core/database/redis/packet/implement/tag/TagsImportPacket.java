/*
 * Sends an empty message; on receipt, a server calls loadTags on its tag management.
 */
package com.lorsanor.core.database.redis.packet.implement.tag;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.google.gson.JsonObject;

public class TagsImportPacket extends RedisPacket {

  @Override
  public void onReceive(JsonObject jsonObject) {
    plugin.getTagManagement().loadTags();
  }

  @Override
  public JsonBuilder getData() {
    // The payload is an empty JsonBuilder because onReceive reads nothing from it.
    return new JsonBuilder();
  }

  @Override
  public String getIdentifier() {
    return "TagsImport";
  }

}
