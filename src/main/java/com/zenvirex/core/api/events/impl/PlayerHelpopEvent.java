/*
 * An event that carries a player, a server name and a reason, all fixed by the constructor;
 * cancelled starts false and can be set later.
 */
package com.zenvirex.core.api.events.impl;

import com.zenvirex.core.api.events.AquaEvent;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.bukkit.entity.Player;

@Getter
@RequiredArgsConstructor
public class PlayerHelpopEvent extends AquaEvent {

    private final Player player;

    private final String server;
    private final String reason;

    @Setter
    private boolean cancelled;
}
