/*
 * Records one rank grant by rank name, with who gave it, why, where and when, and decides from the
 * clock whether it has run out. The rank is looked up through the running plug-in on every call,
 * so a grant whose rank no longer exists gives a null rank and weight 0.
 */
package com.zenvirex.core.api.rank.grant;

import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.rank.RankData;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang.time.DurationFormatUtils;

/**
 * A rank given to a player, stored with Gson inside his profile. Not permanent grants last
 * duration milliseconds from addedAt.
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class Grant {

    private String rankName, reason, addedBy, server;
    private long addedAt, duration;
    private boolean permanent;

    /**
     * Null when no rank has this name now.
     */
    public RankData getRank() {
        return Hexa.INSTANCE.getRankManagement().getRank(rankName);
    }

    public boolean hasExpired() {
        // Example: addedAt 1000 with duration 500 counts as expired from 1500 on. A permanent
        // grant never expires, whatever its duration.
        return !permanent && System.currentTimeMillis() >= addedAt + duration;
    }

    public int getRankWeight() {
        RankData rankData = getRank();
        return rankData == null ? 0 : rankData.getWeight();
    }

    public String getNiceDuration() {
        // Leading and trailing zero units are dropped, so 90000 ms reads "1 minute 30 seconds".
        return permanent ? "Permanent" : DurationFormatUtils.formatDurationWords(duration, true, true);
    }
}
