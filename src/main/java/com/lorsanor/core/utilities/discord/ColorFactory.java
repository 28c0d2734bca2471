/*
 * Maps a configured colour name to a java.awt.Color for webhook embeds, and falls back to gray for
 * null or unknown names.
 */
package com.lorsanor.core.utilities.discord;

import java.awt.Color;

/**
 * Reads an embed colour from discord.yml: a colour name in any case ("red", "DARK_GRAY").
 * Anything else gives DEFAULT.
 */
public class ColorFactory {

    public static final Color DEFAULT = Color.GRAY;

    public static Color valueOf(String name) {
        if (name == null) return DEFAULT;
        // Trimming, upper-casing and turning spaces into underscores lets "dark gray", " Dark_Gray
        // " and "DARK_GRAY" all reach the DARK_GRAY case; names outside the thirteen listed, hex
        // codes included, fall to DEFAULT.
        switch (name.trim().toUpperCase().replace(' ', '_')) {
            case "RED": return Color.RED;
            case "GREEN": return Color.GREEN;
            case "BLUE": return Color.BLUE;
            case "ORANGE": return Color.ORANGE;
            case "YELLOW": return Color.YELLOW;
            case "PINK": return Color.PINK;
            case "MAGENTA": return Color.MAGENTA;
            case "CYAN": return Color.CYAN;
            case "WHITE": return Color.WHITE;
            case "BLACK": return Color.BLACK;
            case "GRAY": return Color.GRAY;
            case "LIGHT_GRAY": return Color.LIGHT_GRAY;
            case "DARK_GRAY": return Color.DARK_GRAY;
            default: return DEFAULT;
        }
    }
}
