/*
 * Reads recent ticks-per-second averages by reflection on the server implementation, repeating the
 * lookups on every call.
 */
package com.lorsanor.core.utilities.server;

import org.bukkit.Bukkit;

public class TPSUtils {

    /**
     * The tick loop's own 1, 5 and 15 minute averages (its public field recentTps), reached through
     * the server implementation's getServer(); -1 each when the server has no such field.
     */
    public static double[] getRecentTps() {
        try {
            Object server = Bukkit.getServer();
            Object tickLoop = server.getClass().getMethod("getServer").invoke(server);
            // The array returned is the tick loop's own field, not a copy, so writing to it
            // changes the server's values.
            return (double[]) tickLoop.getClass().getField("recentTps").get(tickLoop);
        } catch (ReflectiveOperationException e) {
            // Callers must treat -1 as unknown, not as a real rate.
            return new double[] {-1, -1, -1};
        }
    }
}
