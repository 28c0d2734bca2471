/*
 * Translates '&' colour codes in text through BungeeCord's ChatColor.
 */
package com.lorsanor.core.bungee.color;

import net.md_5.bungee.api.ChatColor;

public class BungeeColor {

    public static String translate(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
