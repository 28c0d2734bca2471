/*
 * Builds a JSON webhook body from the queued embeds and posts it over HTTP, reporting failure as
 * an IOException. Callers construct it with the address, add embeds and optionally set tts, then
 * call execute. The embed list is only ever added to, so a second execute sends the same embeds
 * again.
 */
package com.lorsanor.core.utilities.discord;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * One webhook post: the embeds added are sent together by execute. "<line>" in a title or
 * description becomes a line break.
 */
@RequiredArgsConstructor
public class DiscordWebhook {

    private final String url;
    @Setter
    private boolean tts;
    private final List<EmbedObject> embeds = new ArrayList<>();

    public void addEmbed(EmbedObject embed) {
        embeds.add(embed);
    }

    /**
     * Throws when the address can't be reached or answers with anything but a 2xx status.
     */
    public void execute() throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("tts", tts);
        JsonArray array = new JsonArray();
        for (EmbedObject embed : embeds) {
            JsonObject object = new JsonObject();
            object.addProperty("title", lines(embed.getTitle()));
            object.addProperty("description", lines(embed.getDescription()));
            // getRGB packs alpha into the top byte, and masking with 0xFFFFFF keeps just the
            // 24-bit RGB value, so Color.RED's 0xFFFF0000 becomes 16711680; with no colour the key
            // is left out.
            if (embed.getColor() != null) object.addProperty("color", embed.getColor().getRGB() & 0xFFFFFF);
            array.add(object);
        }
        json.add("embeds", array);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", "Hexa-Webhook");
        connection.setDoOutput(true);
        // The body must be fully written and the stream closed before getResponseCode reads the
        // status.
        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        // The connection is released before the status check, so a non-2xx answer throws without
        // leaving it open.
        if (code < 200 || code >= 300) throw new IOException("Webhook answered HTTP " + code);
    }

    private String lines(String text) {
        return text == null ? null : text.replace("<line>", "\n");
    }

    @Getter
    @Setter
    public static class EmbedObject {

        private String title, description;
        private Color color;
    }
}
