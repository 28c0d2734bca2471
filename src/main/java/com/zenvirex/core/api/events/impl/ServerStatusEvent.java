/*
 * An immutable event that reports a server name and whether that server is online, both fixed at
 * construction.
 */
package com.zenvirex.core.api.events.impl;

import com.zenvirex.core.api.events.AquaEvent;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ServerStatusEvent extends AquaEvent {

    private final boolean online;
    private final String serverName;
}
