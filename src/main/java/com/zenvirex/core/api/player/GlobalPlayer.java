/*
 * Describes a player across servers: identity, current server, rank, permission list, alts and
 * alert toggles, with Lombok accessors. hasPermission answers checks from the stored list, and
 * sendMessage sends a packet addressed by UUID.
 */
package com.zenvirex.core.api.player;

import com.lorsanor.core.database.redis.packet.implement.other.PlayerMessagePacket;
import com.lorsanor.core.managers.punishments.alt.Alt;
import com.lorsanor.core.plugin.Hexa;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@RequiredArgsConstructor
@Setter
@Getter
public class GlobalPlayer {

    private Hexa plugin = Hexa.INSTANCE;

    /**
     * uniqueId and name are the only final fields, so they are the two parameters of the Lombok
     * constructor.
     */
    private final UUID uniqueId;

    private final String name;

    private String server;
    private String address;

    private String rankName;

    private String firstJoined;
    private String lastServer;
    @Getter
    private String niceName;

    private List<String> permissions = new ArrayList<>();
    private List<String> addresses = new ArrayList<>();

    private List<Alt> alts = new ArrayList<>();

    private long lastSeen;
    private long lastActivity = -1;

    private int rankWeight;
    private int punishPriority;

    private boolean quited = false;
    private boolean nameMCVerified;

    private boolean op;
    private boolean vanished;

    /**
     * Checks in this order: op, a "*" entry, a wildcard for each dotted prefix, then an exact
     * match, all ignoring case. For "a.b.c" the prefixes tried are "a.*" and "a.b.*".
     */
    public boolean hasPermission(String value) {
        if (isOp()) return true;

        List<String> permissions = new ArrayList<>(this.permissions);

        if (permissions.stream().anyMatch(permission -> permission.equalsIgnoreCase("*"))) return true;

        if (value.contains(".")) {
            for(int i = 0; i < value.length(); ++i) {
                if (value.charAt(i) == '.') {
                    int dotIndex = i;
                    if (permissions.stream().anyMatch(permission -> permission.equalsIgnoreCase(value.substring(0, dotIndex) + ".*"))) return true;
                }
            }
        }

        return permissions.stream().anyMatch(permission -> permission.equalsIgnoreCase(value));
    }

    private boolean staffChatAlerts;
    private boolean adminChatAlerts;
    private boolean helpopAlerts;
    private boolean reportAlerts;

    /**
     * Does not check whether the player is online; it only builds a packet from the UUID and text
     * and sends it.
     */
    public void sendMessage(String message) {
        new PlayerMessagePacket(uniqueId, message).send();
    }
}
