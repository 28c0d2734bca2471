// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.permissions;

/**
 * A permission a permissible holds, and its value. None exists here: nothing gives attachments.
 */
public abstract class PermissionAttachmentInfo {

    public abstract String getPermission();

    public abstract boolean getValue();
}
