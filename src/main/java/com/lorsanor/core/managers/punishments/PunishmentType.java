/*
 * Punishment kinds; the import maps its lowercase section names onto these constants.
 */
package com.lorsanor.core.managers.punishments;

public enum PunishmentType {

    BAN, BLACKLIST, MUTE, KICK, WARN;

}
