/*
 * An event that carries a player, a global player held as hacker, and a reason; Lombok's
 * constructor takes only these three final fields, so cancelled starts false until it is set.
 */
package com.zenvirex.core.api.events.impl;

import com.zenvirex.core.api.events.AquaEvent;
import com.zenvirex.core.api.player.GlobalPlayer;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

@Getter
@RequiredArgsConstructor
public class PlayerReportEvent extends AquaEvent {

    private static HandlerList handlers = new HandlerList();

    private final Player player;
    private final GlobalPlayer hacker;
    private final String reason;

    @Setter
    private boolean cancelled;
}
