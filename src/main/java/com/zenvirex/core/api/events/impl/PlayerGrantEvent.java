/*
 * An event that carries a grant, the player data it targets and the command sender that issued it,
 * all fixed when it is constructed.
 */
package com.zenvirex.core.api.events.impl;

import com.zenvirex.core.api.events.AquaEvent;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.rank.grant.Grant;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.command.CommandSender;

@Getter
public class PlayerGrantEvent extends AquaEvent {

    private final Grant grant;
    private final PlayerData targetData;
    private final CommandSender executor;

    /**
     * Starts false and is the only field with a setter, so it is the one value listeners can
     * change.
     */
    @Setter
    private boolean cancelled = false;

    /**
     * Lets java.beans tools match the constructor's parameters to the three properties by name.
     */
    @ConstructorProperties({"grant", "targetData", "executor"})
    public PlayerGrantEvent(Grant grant, PlayerData targetData, CommandSender executor) {
        this.grant = grant;
        this.targetData = targetData;
        this.executor = executor;
    }

}
