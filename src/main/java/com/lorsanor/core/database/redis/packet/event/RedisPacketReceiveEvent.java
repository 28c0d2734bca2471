/*
 * Bukkit event that carries one received RedisPacket. Every instance shares the one static
 * HandlerList, which getHandlers and the static getHandlerList that Bukkit requires both return.
 */
package com.lorsanor.core.database.redis.packet.event;

import com.lorsanor.core.database.redis.packet.RedisPacket;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Getter
@RequiredArgsConstructor
public class RedisPacketReceiveEvent extends Event {

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    private static HandlerList handlers = new HandlerList();

    private final RedisPacket packet;
}
