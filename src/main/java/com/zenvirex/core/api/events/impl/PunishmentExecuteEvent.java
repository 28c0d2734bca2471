/*
 * An immutable event that carries a punishment, a message and a player UUID, all set once through
 * Lombok's three-argument constructor.
 */
package com.zenvirex.core.api.events.impl;

import com.zenvirex.core.api.events.AquaEvent;
import com.zenvirex.core.api.punishment.Punishment;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class PunishmentExecuteEvent extends AquaEvent {

    private final Punishment punishment;
    private final String message;
    private final UUID executedOnUUID;
}
