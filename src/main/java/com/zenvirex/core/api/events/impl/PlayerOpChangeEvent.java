/*
 * An immutable event that carries a player and the isOped flag, both set through the two-argument
 * constructor Lombok generates.
 */
package com.zenvirex.core.api.events.impl;

import com.zenvirex.core.api.events.AquaEvent;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.entity.Player;

@Getter
@AllArgsConstructor
public class PlayerOpChangeEvent extends AquaEvent {

    private final Player player;
    private final boolean isOped;
}
