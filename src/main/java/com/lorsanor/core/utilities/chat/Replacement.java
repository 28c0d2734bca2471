/*
 * Collects key-to-value pairs and substitutes them into a text with plain String.replace,
 * optionally translating colour codes afterwards. toString works on the text stored at
 * construction, while apply works on any text passed in.
 */
package com.lorsanor.core.utilities.chat;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.NoArgsConstructor;

/**
 * Placeholder values to put into a text, in the order they were added.
 */
@NoArgsConstructor
public class Replacement {

    private final Map<String, Object> replacements = new LinkedHashMap<>();
    private String text = "";

    public Replacement(String text) {
        this.text = text;
    }

    /**
     * Adding a key that already exists overwrites its value but keeps its first position in the
     * order.
     */
    public Replacement add(String key, Object value) {
        replacements.put(key, value);
        return this;
    }

    /**
     * The given text with every placeholder replaced, translated.
     */
    public String apply(String text) {
        return CC.translate(replace(text));
    }

    @Override
    public String toString() {
        return toString(true);
    }

    public String toString(boolean translate) {
        return translate ? apply(text) : replace(text);
    }

    private String replace(String text) {
        for (Map.Entry<String, Object> entry : replacements.entrySet()) {
            // Each key replaces every occurrence, literally and not as a regex, and a null value
            // becomes "null". Because keys run in insertion order, a value that contains a later
            // key is replaced again.
            text = text.replace(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return text;
    }
}
