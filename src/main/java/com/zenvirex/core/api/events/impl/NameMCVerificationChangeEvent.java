/*
 * An event that carries a player's data and a finalLiked flag, with getters, setters and an
 * all-arguments constructor from Lombok.
 */
package com.zenvirex.core.api.events.impl;

import com.zenvirex.core.api.events.AquaEvent;
import com.zenvirex.core.api.player.PlayerData;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class NameMCVerificationChangeEvent extends AquaEvent {

    private PlayerData playerData;
    private boolean finalLiked;

}
