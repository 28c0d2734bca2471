/*
 * Turns '&' colour codes into Minecraft's section-sign codes, for a single string or for a new
 * list of them.
 */
package com.lorsanor.core.utilities.chat;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;

public class CC {

    public static String translate(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public static List<String> translate(List<String> lines) {
        // Builds a new list, so the input list is left unchanged.
        return lines.stream().map(CC::translate).collect(Collectors.toList());
    }
}
