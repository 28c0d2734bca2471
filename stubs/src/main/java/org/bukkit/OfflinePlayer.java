// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {

    boolean isOnline();

    String getName();

    UUID getUniqueId();

    Player getPlayer();

    /** Milliseconds since the epoch of the first join on this server, 0 when never. */
    long getFirstPlayed();
}
