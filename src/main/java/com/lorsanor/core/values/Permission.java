/*
 * Holds one player permission entry and decides whether it applies on this server.
 */
package com.lorsanor.core.values;

import com.lorsanor.core.plugin.Hexa;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A player's own permission, for every server when server is null or empty.
 */
@Getter
@Setter
@AllArgsConstructor
public class Permission {

    private String permission;
    private String server;
    private boolean available;

    public boolean isAvailable() {
        // Needs both the flag and a server match, compared ignoring case: server "hub" applies
        // when the current server name is "HUB".
        return available && (server == null || server.isEmpty() || server.equalsIgnoreCase(Hexa.INSTANCE.getEssentialsManagement().getServerName()));
    }
}
