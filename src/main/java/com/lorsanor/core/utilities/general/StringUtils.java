/*
 * Small text helpers for command arguments, space-separated flags and comma-separated lists.
 */
package com.lorsanor.core.utilities.general;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class StringUtils {

    public static String buildMessage(String[] args, int start) {
        // A start equal to args.length gives an empty string; a larger start throws.
        return String.join(" ", Arrays.copyOfRange(args, start, args.length));
    }

    /**
     * Whether one of the flags stands as a word of its own in the text: "-s" in "spam -s", not in
     * "anti-spam".
     */
    public static boolean hasFlag(String text, String... flags) {
        // Words come from splitting on single spaces, and flags compare exactly, so "-S" does not
        // match "-s".
        return Arrays.stream(text.split(" ")).anyMatch(Arrays.asList(flags)::contains);
    }

    /**
     * The text without the words that are one of the flags.
     */
    public static String removeFlags(String text, String... flags) {
        // Example: "spam -s now" with flag "-s" gives "spam now"; the remaining words are rejoined
        // with single spaces.
        return Arrays.stream(text.split(" ")).filter(word -> !Arrays.asList(flags).contains(word)).collect(Collectors.joining(" "));
    }

    public static String getStringFromList(List<String> list) {
        return String.join(", ", list);
    }

    /**
     * Inverse of getStringFromList; a null or empty text gives an empty list.
     */
    public static List<String> getListFromString(String text) {
        if (text == null || text.isEmpty()) return new ArrayList<>();

        // Splits on exactly ", ", so an element containing ", " does not survive a round trip, and
        // "a,b" stays one element.
        return new ArrayList<>(Arrays.asList(text.split(", ")));
    }

    public static String convertFirstUpperCase(String text) {
        if (text.isEmpty()) return text;

        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
