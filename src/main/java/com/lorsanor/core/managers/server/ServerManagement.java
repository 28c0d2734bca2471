/*
 * Keeps two concurrent maps, players by UUID and servers by name; the remove methods drop any
 * entry silent for more than INACTIVE_AFTER ms. getGlobalPlayer skips players marked as quit, and
 * getRealGlobalPlayer does not. Both scan every value for a name match that ignores case, so each
 * lookup is linear in the number of entries.
 */
package com.lorsanor.core.managers.server;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.ServerData;
import com.zenvirex.core.api.player.GlobalPlayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

/**
 * Players and servers of the whole network, as heard over Redis. DataUpdateThread refreshes both
 * every second, so anything silent for longer than INACTIVE_AFTER is gone.
 */
@Getter
public class ServerManagement extends Handler {

    private static final long INACTIVE_AFTER = 5000L;

    private final Map<UUID, GlobalPlayer> globalPlayers = new ConcurrentHashMap<>();
    private final Map<String, ServerData> serverData = new ConcurrentHashMap<>();

    public ServerManagement(Hexa plugin) {
        super(plugin);
    }

    public GlobalPlayer getGlobalPlayer(String name) {
        return globalPlayers.values().stream().filter(globalPlayer -> !globalPlayer.isQuited() && globalPlayer.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Also finds players marked as quit.
     */
    public GlobalPlayer getRealGlobalPlayer(String name) {
        return globalPlayers.values().stream().filter(globalPlayer -> globalPlayer.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public ServerData getServerData(String name) {
        return serverData.values().stream().filter(data -> data.getServerName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public ServerData createServerData(String name) {
        // An existing entry is found ignoring case before anything is added, so "Hub" and "hub"
        // share one entry. A new entry is keyed by the name exactly as given.
        ServerData data = getServerData(name);

        if (data == null) {
            data = new ServerData(name);
            serverData.put(name, data);
        }

        return data;
    }

    public void removeInActivePlayers() {
        // An entry whose last activity was at t=1000 is removed once the time passes t=6000; an
        // entry exactly 5000 ms old is kept.
        globalPlayers.values().removeIf(globalPlayer -> System.currentTimeMillis() - globalPlayer.getLastActivity() > INACTIVE_AFTER);
    }

    public void removeInActiveServers() {
        // Uses the same rule as for players, applied to each server's last tick.
        serverData.values().removeIf(data -> System.currentTimeMillis() - data.getLastTick() > INACTIVE_AFTER);
    }
}
