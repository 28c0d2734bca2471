/*
 * Turns the old report export into Report objects, using GrantSerilization.read for the splitting
 * and unescaping and taking the six fields by position.
 */
package com.lorsanor.core.old;

import com.lorsanor.core.values.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads reports from the old exported text, written as GrantSerilization reads grants; a report's
 * fields are date,reporter,reason,reporterServer,reportedServer,addedAt.
 */
public class ReportSerilization {

    public static List<Report> deserilizeReports(String text) {
        List<Report> reports = new ArrayList<>();

        // An entry with fewer than six fields, or a non-number in the sixth field, throws, and no
        // reports are returned.
        for (List<String> f : GrantSerilization.read(text)) {
            reports.add(new Report(f.get(0), f.get(1), f.get(2), f.get(3), f.get(4), Long.parseLong(f.get(5))));
        }
        return reports;
    }

}
