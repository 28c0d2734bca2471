/*
 * Holds a chat tag's prefix, weight and colour and keeps it in step with the Mongo tags
 * collection. save upserts the whole tag by name and load reads it back by that name. delete
 * removes it from the database and from TagManagement's in-memory list, so the name is what links
 * all three.
 */
package com.zenvirex.core.api.tags;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.chat.ColorUtil;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bson.Document;
import org.bukkit.ChatColor;

/**
 * A chat tag, stored in the Mongo "tags" collection with one document per tag keyed by "name".
 */
@Getter
@Setter
public class Tag {

    @Getter(AccessLevel.NONE)
    private final Hexa plugin;
    private String name, prefix = "";
    private int weight;
    private ChatColor color = ChatColor.WHITE;

    public Tag(Hexa plugin, String name) {
        this.plugin = plugin;
        this.name = name;
    }

    /**
     * The colour and the prefix, colour codes translated.
     */
    public String getFormat() {
        // The colour's code comes before the prefix, so a code inside the prefix, such as "&6" in
        // "&6[VIP]", overrides it.
        return CC.translate(color + prefix);
    }

    public void save() {
        Document document = new Document("name", name)
                .append("prefix", prefix)
                .append("weight", weight)
                .append("color", ColorUtil.convertChatColor(color));

        // Replaces the whole stored document, or inserts one when no tag has this name.
        plugin.getMongoManager().getTags().replaceOne(Filters.eq("name", name), document, new UpdateOptions().upsert(true));
    }

    /**
     * Leaves the fields as they are when no tag by this name is stored.
     */
    public void load() {
        Document document = plugin.getMongoManager().getTags().find(Filters.eq("name", name)).first();
        if (document != null) load(document);
    }

    /**
     * The name is not read, so the tag keeps the name it was built with. Missing keys fall back to
     * an empty prefix, weight 0 and WHITE.
     */
    public void load(Document document) {
        prefix = document.get("prefix", "");
        weight = document.getInteger("weight", 0);
        // Throws IllegalArgumentException when the stored text is not a ChatColor constant name.
        color = ChatColor.valueOf(document.get("color", "WHITE"));
    }

    /**
     * Removes the stored tag and drops it from TagManagement's list.
     */
    public void delete() {
        plugin.getMongoManager().getTags().deleteOne(Filters.eq("name", name));
        // Tag overrides no equals, so only this very object leaves the list, not another Tag with
        // the same name.
        plugin.getTagManagement().getTags().remove(this);
    }
}
