/*
 * Tracks whether a fixed number of milliseconds has passed since a start time, comparing against
 * the wall clock on every call.
 */
package com.lorsanor.core.utilities.general;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A span of length milliseconds from start.
 */
@Getter
@AllArgsConstructor
public class Cooldown {

    private final long start;
    private final long length;

    public Cooldown(long length) {
        this(System.currentTimeMillis(), length);
    }

    public boolean hasExpired() {
        return System.currentTimeMillis() >= start + length;
    }

    public long getRemaining() {
        // Clamped at zero, so after expiry getTimeLeft reads "0s" rather than a negative span.
        return Math.max(0, start + length - System.currentTimeMillis());
    }

    public String getTimeLeft() {
        return DateUtils.formatTimeMillis(getRemaining());
    }
}
