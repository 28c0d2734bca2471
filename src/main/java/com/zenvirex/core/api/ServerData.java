/*
 * Holds one server's name, status flags, player cap and last tick, and finds its players by
 * filtering the shared global player map.
 */
package com.zenvirex.core.api;

import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.GlobalPlayer;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@RequiredArgsConstructor
@Getter
@Setter
public class ServerData {

    private final String serverName;

    private long lastTick;

    private boolean whitelisted;
    private boolean maintenance;

    private int maxPlayers;

    private double[] recentTps = new double[] {20, 20, 20};

    public List<GlobalPlayer> getPlayers() {
        // Builds a new list on every call, and the server match ignores case, so "Hub" and "hub"
        // are treated as the same server.
        return Hexa.INSTANCE.getServerManagement().getGlobalPlayers().values().stream().filter(globalPlayer -> globalPlayer.getServer().equalsIgnoreCase(serverName)).collect(Collectors.toList());
    }
}
