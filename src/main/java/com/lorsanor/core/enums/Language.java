/*
 * Each constant pairs a messages.yml path with a built-in default text or list. Callers take
 * toString and replace placeholders such as <name> or <server> themselves with String.replace.
 * Nothing here caches text: every toString asks Hexa's language configuration again, passing the
 * translated default as the second argument.
 */
package com.lorsanor.core.enums;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.chat.CC;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;

/**
 * Messages with their messages.yml path and default. Hexa.loadLanguages writes each missing default
 * into messages.yml, and toString gives the current text from there, translated.
 */
@Getter
public enum Language {

    /**
     * toString does not add PREFIX; a caller who wants it has to prepend it.
     */
    PREFIX("GENERAL.PREFIX", "&8[&4Hexa&8] &r"),
    NO_PERMISSION("GENERAL.NO_PERMISSION", "&cYou don't have permission to do this."),
    PLAYER_ONLY("GENERAL.PLAYER_ONLY", "&cFor player use only!"),
    USE_NUMBERS("GENERAL.USE_NUMBERS", "&cPlease use numbers."),
    /**
     * ReportCommand fills <name> with the typed argument, so "/report abc" for a player who is not
     * online yields "abc is not connected."
     */
    NOT_CONNECTED("GENERAL.NOT_CONNECTED", "&c<name> is not connected."),
    DOESNT_HAVE_DATA("GENERAL.DOESNT_HAVE_DATA", "&cThat player has no stored data."),
    LOADING_OFFLINE_DATA("GENERAL.LOADING_OFFLINE_DATA", "&eLoading offline data..."),
    ALL_PLAYERS("GENERAL.ALL_PLAYERS", "&eThere are &4<count> &eplayers stored."),
    ALERT_FORMAT("GENERAL.ALERT_FORMAT", "&8[&4Alert&8] &f<message>"),
    PERMISSION_SET("GENERAL.PERMISSION_SET", "&aSet &e<permission> &ato &e<value> &afor &e<name>&a."),

    CANT_PUNISH("PUNISH.CANT_PUNISH", "&cYou can't punish this player."),
    PUNISH_CANT_PERMANENT_BAN("PUNISH.CANT_PERMANENT_BAN", "&cYou can't ban permanently."),
    PUNISH_CANT_PERMANENT_MUTE("PUNISH.CANT_PERMANENT_MUTE", "&cYou can't mute permanently."),
    BAN_ALREADY_BANNED("PUNISH.BAN_ALREADY_BANNED", "&c<user> is already banned."),
    BAN_NOT_BANNED("PUNISH.BAN_NOT_BANNED", "&c<user> is not banned."),
    BLACKLIST_ALREADY_BLACKLISTED("PUNISH.BLACKLIST_ALREADY_BLACKLISTED", "&c<user> is already blacklisted."),
    BLACKLIST_NOT_BLACKLISTED("PUNISH.BLACKLIST_NOT_BLACKLISTED", "&c<user> is not blacklisted."),
    MUTE_ALREADY_MUTED("PUNISH.MUTE_ALREADY_MUTED", "&c<user> is already muted."),
    MUTE_NOT_MUTED("PUNISH.MUTE_NOT_MUTED", "&c<user> is not muted."),
    /**
     * The only list-valued entry; its three lines come out of toString joined with "\n".
     */
    MUTED("PUNISH.MUTED", Arrays.asList("&cYou are muted.", "&cReason&7: &f<reason>", "&cExpires in&7: &f<expire>")),
    PUNISHMENTS_WIPED("PUNISH.WIPED", "&aWiped &e<count> &a<type> punishments."),
    BAN_EVADING("PUNISH.BAN_EVADING", "&c<player> &7(&e<server>&7) &chas banned alts&7: <alts>"),
    JOIN_BANNED("PUNISH.JOIN_BANNED", "&c<player> &7tried to join while banned &7(expires: &c<expire>&7)."),
    JOIN_BLACKLISTED("PUNISH.JOIN_BLACKLISTED", "&c<player> &7tried to join while blacklisted &7(expires: &c<expire>&7)."),

    MAINTENANCE_INVALID_SERVER("MAINTENANCE.INVALID_SERVER", "&cThat server is unknown."),
    MAINTENANCE_ALREADY_ON("MAINTENANCE.ALREADY_ON", "&c<server> is already in maintenance."),
    MAINTENANCE_ALREADY_OFF("MAINTENANCE.ALREADY_OFF", "&c<server> is not in maintenance."),
    MAINTENANCE_TOGGLED_ON("MAINTENANCE.TOGGLED_ON", "&aMaintenance turned on for &e<server>&a."),
    MAINTENANCE_TOGGLED_OFF("MAINTENANCE.TOGGLED_OFF", "&aMaintenance turned off for &e<server>&a."),
    MAINTENANCE_KICK("MAINTENANCE.KICK", "&cThe server is in maintenance."),
    SERVER_MANAGER_SERVER_LIST("SERVER.LIST", "&eServers&7: &f<servers>"),
    SERVER_NOT_JOINABLE("SERVER.NOT_JOINABLE", "&cThe server is still starting, try again in a moment."),
    CAME_ONLINE("SERVER.CAME_ONLINE", "&a<server> &ecame online."),
    WENT_OFFLINE("SERVER.WENT_OFFLINE", "&c<server> &ewent offline."),
    IMPORT_STARTED("SERVER.IMPORT_STARTED", "&eImport started, see the console."),
    IMPORT_IN_PROGRESS("SERVER.IMPORT_IN_PROGRESS", "&cAn import is in progress, try again later."),

    STAFF_ANNOUNCE_FORMAT("STAFF.ANNOUNCE_FORMAT", "&8[&4Staff&8] &r<player>&7: &f<message>"),
    /**
     * STAFF_JOIN, STAFF_SWITCH and STAFF_LEAVE are filled by the staff packets, which replace
     * <player>, <server> and, for a switch, <from>.
     */
    STAFF_JOIN("STAFF.JOIN", "&8[&4Staff&8] &e<player> &ajoined &e<server>&a."),
    STAFF_SWITCH("STAFF.SWITCH", "&8[&4Staff&8] &e<player> &amoved from &e<from> &ato &e<server>&a."),
    STAFF_LEAVE("STAFF.LEAVE", "&8[&4Staff&8] &e<player> &cleft &e<server>&c."),
    /**
     * Uses <name> where the staff messages around it use <player>, so a caller must replace that
     * exact placeholder.
     */
    LEFT_FROZEN("STAFF.LEFT_FROZEN", "&c<name> &7left &c<server> &7while frozen."),
    TELEPORT_ALL_TO_SENDER("STAFF.TELEPORT_ALL_TO_SENDER", "&aYou teleported everyone to you."),
    TELEPORT_ALL_TO_TARGET("STAFF.TELEPORT_ALL_TO_TARGET", "&aYou were teleported to &r<sender>&a."),

    REPORT_TO_PLAYER("REPORT.TO_PLAYER", "&aYour report has been sent to the staff."),
    /**
     * <player>, <server>, <target>, <target_server> and <reason> are all left for the caller to
     * replace.
     */
    REPORT_FORMAT("REPORT.FORMAT", "&8[&4Report&8] &r<player> &7(&e<server>&7) &creported &r<target> &7(&e<target_server>&7)&7: &f<reason>"),
    /**
     * ReportCommand fills <time> from Cooldown.getTimeLeft.
     */
    REPORT_COOLDOWN("REPORT.COOLDOWN", "&cYou can report again in &e<time>&c."),

    CHAT_FORMAT("CHAT.FORMAT", "<tag><displayName>&7: <chatColor><message>"),
    CHAT_MUTED("CHAT.MUTED", "&cThe chat is muted."),
    CHAT_DELAY("CHAT.DELAY", "&cYou can talk again in &e<time>&c."),
    MENTIONED("CHAT.MENTIONED", "&e<player> &amentioned you."),
    GLOBAL_CHAT_TOGGLED("CHAT.GLOBAL_CHAT_TOGGLED", "&eYou have toggled global chat."),
    MENTIONS_TOGGLED("CHAT.MENTIONS_TOGGLED", "&eYou have toggled mentions."),
    TIPS_TOGGLED("CHAT.TIPS_TOGGLED", "&eYou have toggled tips."),

    TAGS_NO_ACCESS("TAGS.NO_ACCESS", "&cYou can't use tags."),
    TAGS_EXPORTED("TAGS.EXPORTED", "&aTags exported to tags.yml."),
    TAGS_IMPORTED("TAGS.IMPORTED", "&aTags imported from tags.yml."),
    TAG_ALREADY_CREATED("TAGS.ALREADY_CREATED", "&cTag <name> already exists."),
    TAG_CREATED("TAGS.CREATED", "&aTag &e<name> &acreated."),
    TAG_DELETED("TAGS.DELETED", "&aTag &e<name> &adeleted."),
    TAG_DONT_EXISTS("TAGS.DONT_EXISTS", "&cTag <name> doesn't exist."),
    TAG_INVALID_COLOR("TAGS.INVALID_COLOR", "&cThat colour is unknown."),
    TAG_PREFIX_SET("TAGS.PREFIX_SET", "&aPrefix of &e<name> &aset to &r<prefix>&a."),
    TAG_COLOR_SET("TAGS.COLOR_SET", "&aColour of &e<name> &aset to &r<color>&a."),
    TAG_WEIGHT_SET("TAGS.WEIGHT_SET", "&aWeight of &e<name> &aset to &e<weight>&a."),
    TAG_SELECTED("TAGS.SELECTED", "&aYou selected the tag &r<tag>&a."),
    TAG_REMOVED("TAGS.REMOVED", "&aYou removed your tag.");

    /**
     * The messages.yml key, with dots separating sections, for example "REPORT.COOLDOWN".
     */
    private final String path;
    /**
     * Exactly one of value and listValue is non-null, set by whichever constructor made the
     * constant. Whether listValue is set decides which branch toString takes.
     */
    private final String value;
    private final List<String> listValue;

    Language(String path, String value) {
        this.path = path;
        this.value = value;
        this.listValue = null;
    }

    /**
     * Used only by list entries, which here means MUTED.
     */
    Language(String path, List<String> listValue) {
        this.path = path;
        this.value = null;
        this.listValue = listValue;
    }

    /**
     * The current text from messages.yml, translated; a list is joined with line breaks.
     */
    @Override
    public String toString() {
        // The default list is colour-translated before it is passed, and the result is then
        // joined; for MUTED with no override that gives three lines.
        if (listValue != null) return String.join("\n", Hexa.INSTANCE.getLanguage().getStringList(path, CC.translate(listValue)));
        // Single texts take the same route with the translated default. For example,
        // REPORT_COOLDOWN gives "&cYou can report again in &e<time>&c." with the codes turned into
        // colours and <time> still in place.
        return Hexa.INSTANCE.getLanguage().getString(path, CC.translate(value));
    }
}
