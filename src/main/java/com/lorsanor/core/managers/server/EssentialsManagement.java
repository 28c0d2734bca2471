/*
 * Holds this server's name and maintenance flag, read from the core config at construction. It
 * also holds a joinable flag that starts false, so onPreLogin refuses everyone until something
 * sets it.
 */
package com.lorsanor.core.managers.server;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;

import lombok.Getter;
import lombok.Setter;

/**
 * This server's name and maintenance state (settings.yml), and whether joins are open yet.
 */
@Getter
public class EssentialsManagement extends Handler {

    private final String serverName;
    @Setter private boolean maintenance;
    @Setter private boolean serverJoinable = false;

    public EssentialsManagement(Hexa plugin) {
        super(plugin);
        this.serverName = plugin.getCoreConfig().getString("server-name");
        this.maintenance = plugin.getCoreConfig().getBoolean("maintenance");
    }

    public void updateMaintenance() {
        // The setter changes only memory; this writes the current flag into the config and saves
        // the file.
        plugin.getCoreConfig().set("maintenance", maintenance);
        plugin.getCoreConfig().save();
    }
}
