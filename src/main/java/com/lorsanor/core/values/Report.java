/*
 * Holds one report, keeping the date both as display text and as addedAt milliseconds; the
 * no-argument constructor allows filling it through setters.
 */
package com.lorsanor.core.values;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class Report {

    private String date;
    private String reporter;
    private String reason;
    private String reporterServer;
    private String reportedServer;
    private long addedAt;
}
