/*
 * An event that pairs offline punishment data with a punishment; the constructor fixes both, and
 * cancelled starts false and can be set later.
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
public class PlayerPunishEvent extends AquaEvent {

    private final OfflinePunishData data;
    private final Punishment punishment;

    @Setter
    private boolean cancelled;
}
