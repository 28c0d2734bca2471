/*
 * Supplies Type constants that keep generic element types, built once and shared by every Gson
 * call that reads or writes these values.
 */
package com.lorsanor.core.utilities.gson.type;

import com.lorsanor.core.managers.punishments.alt.Alt;
import com.lorsanor.core.values.Permission;
import com.lorsanor.core.values.RankPermission;
import com.lorsanor.core.values.Report;
import com.google.gson.reflect.TypeToken;
import com.zenvirex.core.api.punishment.Punishment;
import com.zenvirex.core.api.rank.grant.Grant;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The types the stored JSON strings are read and written as.
 */
public class GsonType {

    /**
     * The anonymous TypeToken subclass keeps the List's element type at runtime; with a raw List,
     * Gson would read elements as generic maps rather than Alt objects.
     */
    public static final Type ALT = new TypeToken<List<Alt>>() {}.getType();
    public static final Type GRANT = new TypeToken<List<Grant>>() {}.getType();
    public static final Type PERMISSION = new TypeToken<List<Permission>>() {}.getType();
    public static final Type RANK_PERMISSION = new TypeToken<List<RankPermission>>() {}.getType();
    public static final Type REPORT = new TypeToken<List<Report>>() {}.getType();
    public static final Type STRING_LIST = new TypeToken<List<String>>() {}.getType();
    /**
     * A punishment is stored as a single object, so its plain class is enough.
     */
    public static final Type PUNISHMENT = Punishment.class;
}
