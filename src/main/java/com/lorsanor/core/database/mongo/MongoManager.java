/*
 * Builds the MongoDB client from the database.yml settings, checks it with a ping and exposes five
 * collections through Lombok getters. connect must succeed before any collection is used, because
 * the fields stay null until then. On success it loads ranks and tags; on failure it closes the
 * half-made client and returns false.
 */
package com.lorsanor.core.database.mongo;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.Collections;

import lombok.Getter;

import org.bson.Document;

/**
 * The MongoDB connection (database.yml MONGO.*) and the collections Hexa stores in.
 */
@Getter
public class MongoManager extends Handler {

    private MongoClient mongoClient;
    /**
     * All five stay null until connect has got through the ping.
     */
    private MongoCollection<Document> documentation, punishments, ranks, tags, cooldowns;

    public MongoManager(Hexa plugin) {
        super(plugin);
    }

    /**
     * Connects and proves the connection with a ping; on success loads ranks and tags.
     */
    public boolean connect() {
        String host = plugin.getDataBase().getString("MONGO.HOST");
        int port = plugin.getDataBase().getInt("MONGO.PORT");
        String username = plugin.getDataBase().getString("MONGO.USERNAME");
        String databaseName = plugin.getDataBase().getString("MONGO.DATABASE");
        // Authentication is used only when a username is set, so an empty or missing
        // MONGO.USERNAME connects without credentials.
        boolean auth = username != null && !username.isEmpty();

        Utilities.log("&eTrying to connect mongo &7(&c" + host + ":" + port + "&7, &c" + (auth ? "Password Authentication" : "No Authentication") + "&7)");
        try {
            MongoClientSettings.Builder settings = MongoClientSettings.builder()
                    .applyToClusterSettings(cluster -> cluster.hosts(Collections.singletonList(new ServerAddress(host, port))));
            // The credential authenticates against the MONGO.DATABASE database itself, and the
            // password is read only when a username is set.
            if (auth) settings.credential(MongoCredential.createCredential(username, databaseName, plugin.getDataBase().getString("MONGO.PASSWORD").toCharArray()));

            mongoClient = MongoClients.create(settings.build());
            MongoDatabase database = mongoClient.getDatabase(databaseName);
            // Creating the client does not contact the server. The ping forces a round trip, so an
            // unreachable or refusing server fails here rather than on first use.
            database.runCommand(new Document("ping", 1));

            documentation = database.getCollection("documentation");
            punishments = database.getCollection("punishments");
            ranks = database.getCollection("ranks");
            tags = database.getCollection("tags");
            cooldowns = database.getCollection("cooldowns");
        } catch (Exception e) {
            // On failure the client, if one was made, is closed and cleared, so nothing
            // half-connected is left behind.
            if (mongoClient != null) mongoClient.close();
            mongoClient = null;
            Utilities.log("&cCould not connect to mongo, Hexa can't start without it. &7(&c" + e.getMessage() + "&7)");
            return false;
        }

        Utilities.log("&aMongo is now successfully connected.");
        // Ranks and tags load only after the collections are assigned, and never after a failed
        // connect.
        plugin.getRankManagement().loadRanks();
        plugin.getTagManagement().loadTags();
        return true;
    }
}
