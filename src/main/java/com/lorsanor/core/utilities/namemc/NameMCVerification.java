/*
 * Reads two settings on every call and checks the per-UUID cache. Only on a missing or stale entry
 * does it make a blocking GET, then it stores the new answer with the time it was asked.
 */
package com.lorsanor.core.utilities.namemc;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.file.ConfigFile;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether a player liked the server on NameMC, asked from the likes API set in settings.yml
 * (name-mc.api-url, name-mc.server). Each answer, a failure included, is kept for a minute, so the
 * every-second caller asks the API about once a minute per player.
 */
public class NameMCVerification {

    private static final long KEEP = 60_000L;
    private static final Map<UUID, Answer> ANSWERS = new ConcurrentHashMap<>();

    public static boolean isVerified(UUID uuid) {
        ConfigFile settings = Hexa.INSTANCE.getCoreConfig();
        String server = settings.getString("name-mc.server");
        // With no server configured, the check fails without a request and without caching, so a
        // setting added later takes effect at once.
        if (server.isEmpty()) return false;

        Answer answer = ANSWERS.get(uuid);
        // An entry younger than KEEP (60000 ms) is returned as is, whether true or false.
        if (answer != null && System.currentTimeMillis() - answer.askedAt() < KEEP) return answer.liked();

        // The request runs on the calling thread and can block for up to the two 5-second
        // timeouts.
        boolean liked = ask(settings.getString("name-mc.api-url") + "/server/" + server + "/likes?profile=" + uuid);
        ANSWERS.put(uuid, new Answer(System.currentTimeMillis(), liked));
        return liked;
    }

    private static boolean ask(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream stream = connection.getInputStream()) {
                // Only a body that is exactly "true" after trimming counts. An HTTP error status
                // makes getInputStream throw, which lands in the catch and gives false.
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8).trim().equals("true");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    private record Answer(long askedAt, boolean liked) {
    }
}
