/*
 * Tells servers to reload or delete one tag, by name. The receiver first copies the payload into
 * its own fields. It then deletes the tag if the delete flag is set and the tag exists, reloads an
 * existing tag, or creates, loads and registers a new one.
 */
package com.lorsanor.core.database.redis.packet.implement.tag;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.database.redis.packet.RedisPacket;
import com.google.gson.JsonObject;
import com.zenvirex.core.api.tags.Tag;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
public class TagUpdatePacket extends RedisPacket {

  private String name;
  private boolean delete;

  @Override
  public void onReceive(JsonObject jsonObject) {
    this.name = jsonObject.get("name").getAsString();
    this.delete = jsonObject.get("delete").getAsBoolean();

    Tag tag = plugin.getTagManagement().getTag(name);

    // A delete for a name this server does not know does nothing.
    if (delete) {
      if (tag != null) {
        tag.delete();
      }
    } else if (tag != null) {
      tag.load();
    } else {
      // The new tag is loaded before it is added to the tag list.
      Tag created = new Tag(plugin, name);
      created.load();
      plugin.getTagManagement().getTags().add(created);
    }

  }

  @Override
  public JsonBuilder getData() {
    return new JsonBuilder().addProperty("name", name).addProperty("delete", delete);
  }

  @Override
  public String getIdentifier() {
    return "TagsUpdate";
  }

}
