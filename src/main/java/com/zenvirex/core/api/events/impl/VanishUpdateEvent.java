/*
 * An immutable event that carries only a player, set once through its constructor.
 */
package com.zenvirex.core.api.events.impl;

import com.zenvirex.core.api.events.AquaEvent;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.entity.Player;

@Getter
@AllArgsConstructor
public class VanishUpdateEvent extends AquaEvent {

    private final Player player;
}
