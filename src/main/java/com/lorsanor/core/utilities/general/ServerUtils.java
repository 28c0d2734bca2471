/*
 * Derives the server's version-specific package segment once, at class load, from the runtime
 * class of the Bukkit server object.
 */
package com.lorsanor.core.utilities.general;

import org.bukkit.Bukkit;

public class ServerUtils {

    /**
     * The version segment of the server implementation's package, with dots around it: ".v1_8_R3."
     * for org.bukkit.craftbukkit.v1_8_R3, "." for org.bukkit.craftbukkit.
     */
    public static final String SERVER_PACKAGE_VERSION = packageVersion();

    /**
     * Runs during class initialization, so the Bukkit server must already exist when ServerUtils
     * is first used.
     */
    private static String packageVersion() {
        String name = Bukkit.getServer().getClass().getName();
        String segment = name.substring(0, name.lastIndexOf('.'));
        segment = segment.substring(segment.lastIndexOf('.') + 1);

        return segment.equals("craftbukkit") ? "." : "." + segment + ".";
    }
}
