/*
 * Keeps the chat tags in a copy-on-write list. loadTags replaces the list from Mongo and saveTags
 * writes it back; getTag matches names ignoring case.
 */
package com.lorsanor.core.managers.player;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;
import com.mongodb.client.model.Filters;
import com.zenvirex.core.api.tags.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bson.Document;

/**
 * The chat tags, held in memory and stored in the Mongo "tags" collection.
 */
@Getter
public class TagManagement extends Handler {

    private final List<Tag> tags = new CopyOnWriteArrayList<>();

    public TagManagement(Hexa plugin) {
        super(plugin);
    }

    public Tag getTag(String name) {
        return tags.stream().filter(tag -> tag.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public void loadTags() {
        List<Tag> loaded = new ArrayList<>();
        for (Document document : plugin.getMongoManager().getTags().find()) {
            Tag tag = new Tag(plugin, document.getString("name"));
            tag.load(document);
            loaded.add(tag);
        }
        // The new list is built completely before the old one is cleared, so a read that throws
        // leaves the previous tags in place. Readers may still see an empty list between clear and
        // addAll.
        tags.clear();
        tags.addAll(loaded);
    }

    /**
     * The stored tags become exactly the ones in the list.
     */
    public void saveTags() {
        List<String> names = tags.stream().map(Tag::getName).collect(Collectors.toList());
        // Documents whose name is not in the list are deleted first, and then each tag saves
        // itself. With an empty list, every stored tag is deleted.
        plugin.getMongoManager().getTags().deleteMany(Filters.nin("name", names));
        tags.forEach(Tag::save);
    }
}
