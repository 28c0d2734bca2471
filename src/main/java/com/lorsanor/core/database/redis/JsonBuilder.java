/*
 * Wraps one Gson JsonObject. Each addProperty returns the builder for chaining, and get returns
 * that same object, not a copy.
 */
package com.lorsanor.core.database.redis;

import com.google.gson.JsonObject;

/**
 * Chained JsonObject building for packet data.
 */
public class JsonBuilder {

    private final JsonObject json = new JsonObject();

    public JsonBuilder addProperty(String property, String value) {
        // Gson stores a null value as JSON null and replaces an earlier property of the same name.
        json.addProperty(property, value);
        return this;
    }

    public JsonBuilder addProperty(String property, Number value) {
        json.addProperty(property, value);
        return this;
    }

    public JsonBuilder addProperty(String property, Boolean value) {
        json.addProperty(property, value);
        return this;
    }

    public JsonObject get() {
        return json;
    }
}
