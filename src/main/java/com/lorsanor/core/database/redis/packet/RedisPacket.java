/*
 * Base class for packets: subclasses supply an identifier, a JSON payload and a handler. send()
 * publishes through RedisHandler, while send(true) skips Redis and runs onReceive locally.
 */
package com.lorsanor.core.database.redis.packet;

import com.lorsanor.core.database.redis.JsonBuilder;
import com.lorsanor.core.plugin.Hexa;
import com.google.gson.JsonObject;

public abstract class RedisPacket {
    public Hexa plugin = Hexa.INSTANCE;

    public abstract void onReceive(JsonObject data) throws Exception;
    public abstract JsonBuilder getData();
    public abstract String getIdentifier();

    public void send() {
        plugin.getRedisHandler().sendRequest(this, false);
    }

    public void send(boolean justHere) {
        plugin.getRedisHandler().sendRequest(this, justHere);
    }
}
