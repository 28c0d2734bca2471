// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.permissions;

import java.util.Set;

public interface Permissible extends ServerOperator {

    boolean hasPermission(String name);

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
