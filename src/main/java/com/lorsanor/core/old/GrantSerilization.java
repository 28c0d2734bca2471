/*
 * Parses the old escaped text export into Grant objects. read does the shared splitting and
 * unescaping and is also used by ReportSerilization. deserilizeGrants then maps each entry's
 * fields by position.
 */
package com.lorsanor.core.old;

import com.zenvirex.core.api.rank.grant.Grant;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads grants from the old exported text: entries end with ";", fields are separated by ",",
 * and "\" keeps the next character as it is ("\;", "\,", "\\"). A grant's fields are
 * rankName,reason,addedBy,server,addedAt,duration,permanent.
 */
public class GrantSerilization {

    public static List<Grant> deserilizeGrants(String text) {
        List<Grant> grants = new ArrayList<>();

        // Every entry needs at least seven fields, with numbers in fields 4 and 5; a shorter entry
        // or a non-number throws, and no grants are returned.
        for (List<String> f : read(text)) {
            grants.add(new Grant(f.get(0), f.get(1), f.get(2), f.get(3), Long.parseLong(f.get(4)), Long.parseLong(f.get(5)), Boolean.parseBoolean(f.get(6))));
        }
        return grants;
    }

    /**
     * Splits the old text into entries of fields; null or empty text has none.
     */
    static List<List<String>> read(String text) {
        List<List<String>> entries = new ArrayList<>();
        if (text == null || text.isEmpty()) return entries;

        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // A lone backslash as the last character has no next character, so it falls through to
            // the else branch and is kept as a literal backslash.
            if (c == '\\' && i + 1 < text.length()) {
                field.append(text.charAt(++i));
            } else if (c == ',' || c == ';') {
                fields.add(field.toString());
                field.setLength(0);

                // ";" closes both the current field and the entry: "a,b;c" gives [[a, b], [c]].
                if (c == ';') {
                    entries.add(fields);
                    fields = new ArrayList<>();
                }
            } else {
                field.append(c);
            }
        }

        // The last entry may go without its ";".
        if (field.length() > 0 || !fields.isEmpty()) {
            // Text that ends in ";" leaves both the field and the field list empty, so no extra
            // entry is added; "a," instead ends with fields [a] and adds the entry [a, ""].
            fields.add(field.toString());
            entries.add(fields);
        }
        return entries;
    }

}
