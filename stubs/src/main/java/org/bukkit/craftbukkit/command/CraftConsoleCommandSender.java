// Stand-in for CraftBukkit's console sender (the server side of org.bukkit.command.ConsoleCommandSender).
package org.bukkit.craftbukkit.command;

import java.util.Set;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * The console: an operator whose messages are printed as "[CONSOLE] message".
 */
public class CraftConsoleCommandSender implements ConsoleCommandSender {

    private final CraftServer server;
    private final PermissibleBase perm = new PermissibleBase(this);

    public CraftConsoleCommandSender(CraftServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        // Colour codes are stripped in print, where CraftBukkit's coloured console can show them
        // as terminal colours.
        server.print(getName(), message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }

    @Override
    public boolean hasPermission(String name) {
        return perm.hasPermission(name);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return perm.getEffectivePermissions();
    }
}
