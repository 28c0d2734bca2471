/*
 * An event that bundles offline punishment data, a punishment and a message; Lombok's constructor
 * sets these three final fields, and the cancelled flag starts false and has a setter.
 */
package com.zenvirex.core.api.events.impl;

import com.zenvirex.core.api.events.AquaEvent;
import com.zenvirex.core.api.player.OfflinePunishData;
import com.zenvirex.core.api.punishment.Punishment;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Getter
@RequiredArgsConstructor
public class PlayerUnPunishEvent extends AquaEvent {

    private final OfflinePunishData data;
    private final Punishment punishment;
    private final String message;

    @Setter
    private boolean cancelled;
}
