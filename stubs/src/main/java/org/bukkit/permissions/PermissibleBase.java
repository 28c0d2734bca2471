// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.permissions;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Answers permission checks for its operator or not. Nothing gives attachments here, so every
 * permission falls to its default: operators only.
 */
public class PermissibleBase implements Permissible {

    private final ServerOperator opable;
    /** Always empty; CorePermissibleInjector looks the field up. */
    private final List<Object> attachments = new LinkedList<>();

    public PermissibleBase(ServerOperator opable) {
        this.opable = opable;
    }

    @Override
    public boolean isOp() {
        return opable.isOp();
    }

    @Override
    public void setOp(boolean value) {
        opable.setOp(value);
    }

    public boolean isPermissionSet(String name) {
        return false;
    }

    @Override
    public boolean hasPermission(String name) {
        return isOp();
    }

    public boolean hasPermission(Permission perm) {
        return isOp();
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return new HashSet<>();
    }
}
