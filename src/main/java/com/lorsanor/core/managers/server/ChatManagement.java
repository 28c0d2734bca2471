/*
 * Holds a chat muted flag and a delay number in memory and mirrors them to the core config under
 * the chat-data section; load reads both keys, and save writes both back and persists the config.
 */
package com.lorsanor.core.managers.server;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;

public class ChatManagement extends Handler {

    private boolean muted = false;
    private int delay = 3;

    public ChatManagement(final Hexa plugin) {
        super(plugin);

        // The constructor runs load, so the field initializers are replaced right away by whatever
        // the config holds.
        load();
    }

    public void save() {
        plugin.getCoreConfig().set("chat-data.muted", this.isMuted());
        plugin.getCoreConfig().set("chat-data.delay", this.getDelay());
        plugin.getCoreConfig().save();
    }

    public void load() {
        this.muted = plugin.getCoreConfig().getBoolean("chat-data.muted");
        this.delay = plugin.getCoreConfig().getInt("chat-data.delay");
    }

    public boolean isMuted() {
        return muted;
    }

    public int getDelay() {
        return delay;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
