/*
 * Reads and writes one panic flag in a profile document that the caller loads and stores.
 */
package com.lorsanor.core.data.other.systems;

import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.PlayerData;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bson.Document;

/**
 * Whether the player is in panic, kept under "panic" in his profile document.
 */
@RequiredArgsConstructor
public class PanicSystem {

    private final PlayerData playerData;
    private final Hexa plugin;
    @Getter
    private boolean inPanic;

    public void load(Document document) {
        // A document without "panic" reads as not in panic.
        inPanic = document.getBoolean("panic", false);
    }

    public void save(Document document) {
        // Only changes the passed document; nothing is written to the database here.
        document.put("panic", inPanic);
    }
}
