// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.permissions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;

/**
 * Answers permission checks from the attachments given to it, in the order they were added;
 * a permission no attachment sets falls back to its default (op only when it has none).
 */
public class PermissibleBase implements Permissible {

    private final ServerOperator opable;
    private final List<PermissionAttachment> attachments = new LinkedList<>();
    private volatile Map<String, PermissionAttachmentInfo> permissions = new HashMap<>();

    public PermissibleBase(ServerOperator opable) {
        this.opable = opable;
    }

    @Override
    public boolean isOp() {
        return opable != null && opable.isOp();
    }

    @Override
    public void setOp(boolean value) {
        if (opable == null) throw new UnsupportedOperationException("Cannot change op value as no ServerOperator is set");
        opable.setOp(value);
    }

    @Override
    public boolean isPermissionSet(String name) {
        return permissions.containsKey(name.toLowerCase());
    }

    @Override
    public boolean hasPermission(String inName) {
        String name = inName.toLowerCase();
        PermissionAttachmentInfo info = permissions.get(name);
        if (info != null) return info.getValue();
        return Permission.DEFAULT_PERMISSION.getValue(isOp());
    }

    @Override
    public boolean hasPermission(Permission perm) {
        String name = perm.getName().toLowerCase();
        PermissionAttachmentInfo info = permissions.get(name);
        if (info != null) return info.getValue();
        return perm.getDefault().getValue(isOp());
    }

    public synchronized PermissionAttachment addAttachment(Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalArgumentException("Plugin " + plugin.getName() + " is disabled");
        PermissionAttachment result = new PermissionAttachment(plugin, this);
        attachments.add(result);
        recalculatePermissions();
        return result;
    }

    public synchronized void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) throw new IllegalArgumentException("Given attachment is not part of Permissible object " + this);
        recalculatePermissions();
    }

    public synchronized void recalculatePermissions() {
        Map<String, PermissionAttachmentInfo> calculated = new HashMap<>();
        for (PermissionAttachment attachment : attachments) {
            attachment.getPermissions().forEach((name, value) ->
                    calculated.put(name, new PermissionAttachmentInfo(this, name, attachment, value)));
        }
        permissions = calculated;
    }

    @Override
    public synchronized Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return new HashSet<>(permissions.values());
    }
}
