/*
 * Keeps the ranks in a copy-on-write list that is loaded from and saved to the Mongo ranks
 * collection. Name lookups ignore case. The default rank is the first rank flagged as default, or
 * null when no rank is flagged.
 */
package com.lorsanor.core.managers.server;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;
import com.mongodb.client.model.Filters;
import com.zenvirex.core.api.rank.RankData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bson.Document;

/**
 * The ranks, held in memory and stored in the Mongo "ranks" collection.
 */
@Getter
public class RankManagement extends Handler {

    private final List<RankData> ranks = new CopyOnWriteArrayList<>();

    public RankManagement(Hexa plugin) {
        super(plugin);
    }

    public RankData getRank(String name) {
        return ranks.stream().filter(rank -> rank.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public RankData getDefaultRank() {
        return ranks.stream().filter(RankData::isDefaultRank).findFirst().orElse(null);
    }

    public void loadRanks() {
        List<RankData> loaded = new ArrayList<>();
        for (Document document : plugin.getMongoManager().getRanks().find()) {
            // Each rank is built from its stored name and id, and then loads the rest of its
            // document.
            RankData rankData = new RankData(plugin, document.getString("name"), document.getString("id"));
            rankData.load(document);
            loaded.add(rankData);
        }
        ranks.clear();
        // The new list is built before the old one is cleared, so a read that throws keeps the
        // previous ranks. Readers may still see an empty list between clear and addAll.
        ranks.addAll(loaded);
    }

    /**
     * The stored ranks become exactly the ones in the list.
     */
    public void saveRanks() {
        List<String> names = ranks.stream().map(RankData::getName).collect(Collectors.toList());
        // Documents whose name is not in memory are removed before each rank saves itself. With an
        // empty list, every stored rank is deleted.
        plugin.getMongoManager().getRanks().deleteMany(Filters.nin("name", names));
        ranks.forEach(RankData::save);
    }
}
