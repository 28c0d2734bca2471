// Stand-in for CraftBukkit's offline player (the server side of org.bukkit.OfflinePlayer).
package org.bukkit.craftbukkit;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * A player known by name and UUID; firstPlayed is set on the first join.
 */
public class CraftOfflinePlayer implements OfflinePlayer {

    private final CraftServer server;
    private final UUID uniqueId;
    volatile String name;
    volatile long firstPlayed;

    /**
     * No equals or hashCode is defined, so two instances for one UUID are unequal, unlike
     * CraftBukkit's offline player, which compares by UUID.
     */
    CraftOfflinePlayer(CraftServer server, UUID uniqueId, String name) {
        this.server = server;
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uniqueId);
    }

    @Override
    public long getFirstPlayed() {
        return firstPlayed;
    }

    @Override
    public boolean isOp() {
        return server.isOp(uniqueId);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(uniqueId, value);
    }
}
