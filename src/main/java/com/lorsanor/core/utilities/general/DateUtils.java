/*
 * Converts between compact duration text and milliseconds, and formats spans and timestamps for
 * display. handleParseTime checks the whole text against DURATION, then adds up each number-unit
 * pair that PART finds; parseDateDiff shifts the current time by that sum. The two formatters go
 * the other way: one in words limited to three units, one in a fixed short form.
 */
package com.lorsanor.core.utilities.general;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Durations are written as numbers with units y, mo, w, d, h, m, s ("1d2h30m", "7d"); a year is
 * 365 days and a month 30.
 */
public class DateUtils {

    /**
     * matches() needs the entire text to be such pairs with no spaces or other characters, so "1d
     * 2h" or "1x" is rejected.
     */
    private static final Pattern DURATION = Pattern.compile("(\\d+(mo|y|w|d|h|m|s))+", Pattern.CASE_INSENSITIVE);
    /**
     * "mo" is listed before "m" so that "2mo" reads as two months, not as two minutes followed by
     * a stray "o".
     */
    private static final Pattern PART = Pattern.compile("(\\d+)(mo|y|w|d|h|m|s)", Pattern.CASE_INSENSITIVE);

    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Weeks have no entry here, so a span of 14 days is written as "14 days".
     */
    private static final long[] WORD_UNITS = {365 * DAY, 30 * DAY, DAY, TimeUnit.HOURS.toMillis(1), TimeUnit.MINUTES.toMillis(1), 1000L};
    private static final String[] WORD_NAMES = {"year", "month", "day", "hour", "minute", "second"};

    /**
     * Now plus the duration (future) or minus it (past); -5 when the text is no duration.
     */
    public static long parseDateDiff(String text, boolean future) {
        if (text == null || !DURATION.matcher(text).matches()) return -5;

        long duration = handleParseTime(text);
        return future ? System.currentTimeMillis() + duration : System.currentTimeMillis() - duration;
    }

    /**
     * The duration in milliseconds, 0 when the text is no duration.
     */
    public static long handleParseTime(String text) {
        if (text == null || !DURATION.matcher(text).matches()) return 0;

        long duration = 0;
        Matcher matcher = PART.matcher(text);
        while (matcher.find()) {
            // A digit run too large for a long makes parseLong throw NumberFormatException.
            // Example: "1d2h30m" adds 86400000 + 7200000 + 1800000 = 95400000.
            long amount = Long.parseLong(matcher.group(1));
            switch (matcher.group(2).toLowerCase()) {
                case "y": duration += amount * 365 * DAY; break;
                case "mo": duration += amount * 30 * DAY; break;
                case "w": duration += amount * 7 * DAY; break;
                case "d": duration += amount * DAY; break;
                case "h": duration += TimeUnit.HOURS.toMillis(amount); break;
                case "m": duration += TimeUnit.MINUTES.toMillis(amount); break;
                default: duration += TimeUnit.SECONDS.toMillis(amount); break;
            }
        }
        return duration;
    }

    /**
     * The time between now and the date in words, e.g. "1 day 2 hours 3 minutes".
     */
    public static String formatDateDiff(long date) {
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(date);
        return formatDateDiff(from, to);
    }

    /**
     * The three largest non-zero units of the difference, e.g. "2 months 1 day 5 hours".
     */
    public static String formatDateDiff(Calendar from, Calendar to) {
        // The absolute value makes past and future dates read the same.
        long left = Math.abs(to.getTimeInMillis() - from.getTimeInMillis());
        List<String> words = new ArrayList<>();

        for (int i = 0; i < WORD_UNITS.length && words.size() < 3; i++) {
            long amount = left / WORD_UNITS[i];
            // The remainder is taken even when amount is zero, so a skipped unit still leaves only
            // the smaller part. Example: 90061000 ms gives 1 day, 1 hour and 1 minute, then stops
            // at three words and drops the 1 second.
            left %= WORD_UNITS[i];
            if (amount > 0) words.add(amount + " " + WORD_NAMES[i] + (amount == 1 ? "" : "s"));
        }

        return words.isEmpty() ? "0 seconds" : String.join(" ", words);
    }

    public static String getDate(long millis) {
        // Formatted in the JVM's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(millis));
    }

    /**
     * Short form, e.g. 90000 gives "1m 30s".
     */
    public static String formatTimeMillis(long millis) {
        long seconds = millis / 1000L;
        StringBuilder builder = new StringBuilder();

        // Once a larger unit is shown, every smaller one follows, zeros included: 86400000 gives
        // "1d 0h 0m 0s", and 3661000 gives "1h 1m 1s".
        if (seconds >= 86400) builder.append(seconds / 86400).append("d ");
        if (seconds >= 3600) builder.append(seconds % 86400 / 3600).append("h ");
        if (seconds >= 60) builder.append(seconds % 3600 / 60).append("m ");
        builder.append(seconds % 60).append("s");

        return builder.toString();
    }
}
