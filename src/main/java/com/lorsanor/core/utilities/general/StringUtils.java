package com.lorsanor.core.utilities.general;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    public static String buildMessage(String[] args, int start) {
        return String.join(" ", Arrays.copyOfRange(args, start, args.length));
    }

    public static String getStringFromList(List<String> list) {
        return String.join(", ", list);
    }

    /**
     * Inverse of getStringFromList; a null or empty text gives an empty list.
     */
    public static List<String> getListFromString(String text) {
        if (text == null || text.isEmpty()) return new ArrayList<>();

        return new ArrayList<>(Arrays.asList(text.split(", ")));
    }

    public static String convertFirstUpperCase(String text) {
        if (text.isEmpty()) return text;

        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
