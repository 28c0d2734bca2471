/*
 * Gives a ChatColor either as its enum name or as a readable title-case label drawn in its own
 * colour.
 */
package com.lorsanor.core.utilities.chat;

import com.lorsanor.core.utilities.general.StringUtils;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;

public class ColorUtil {

    /**
     * The enum name, which ChatColor.valueOf reads back.
     */
    public static String convertChatColor(ChatColor color) {
        return convertChatColor(color, false);
    }

    /**
     * With pretty, the readable name drawn in its own colour: DARK_RED gives "§4Dark Red".
     */
    public static String convertChatColor(ChatColor color, boolean pretty) {
        if (!pretty) return color.name();

        // Concatenating color uses ChatColor.toString, which yields the section sign and code; the
        // "_"-separated words are each passed through StringUtils.convertFirstUpperCase and joined
        // with spaces.
        return color + Arrays.stream(color.name().toLowerCase().split("_")).map(StringUtils::convertFirstUpperCase).collect(Collectors.joining(" "));
    }
}
