// Stand-in for CraftBukkit's human entity (the server side of org.bukkit.entity.HumanEntity).
package org.bukkit.craftbukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * Every permission question goes to the handler in perm, which plug-ins may swap by reflection.
 * The open window is the player's own inventory (under a small crafting grid) until another opens.
 */
public abstract class CraftHumanEntity implements HumanEntity {

    protected final CraftServer server;
    private final String name;
    private final UUID uniqueId;
    protected PermissibleBase perm;
    private final CraftInventoryPlayer inventory;
    private final CraftInventoryView defaultView;
    private volatile InventoryView openView;
    private volatile Location location;

    protected CraftHumanEntity(CraftServer server, String name, UUID uniqueId) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.perm = new PermissibleBase(this);
        this.inventory = new CraftInventoryPlayer();
        this.defaultView = new CraftInventoryView(this, new CraftInventory(5, "container.crafting"));
        this.openView = defaultView;
        this.location = new Location(server.getWorld(), 0.5, 64, 0.5);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public boolean teleport(Location location) {
        // Always succeeds and fires no event, where CraftBukkit's player teleport fires
        // PlayerTeleportEvent and returns false when it is cancelled.
        this.location = location.clone();
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes the window open before (with its close event), then opens this one. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        handleInventoryClose();
        // No InventoryOpenEvent is fired, so listeners cannot cancel the opening; CraftBukkit
        // fires one and returns null when it is cancelled.
        InventoryView view = new CraftInventoryView(this, inventory);
        openView = view;
        return view;
    }

    /** Fires the close event of an open window other than the player's own, and shows their own. */
    public void handleInventoryClose() {
        InventoryView view = openView;
        if (view == defaultView) return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        openView = defaultView;
    }

    @Override
    public boolean hasPermission(String name) {
        return perm.hasPermission(name);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return perm.getEffectivePermissions();
    }

    /** Operators are the server's list, which the console's op and deop commands change. */
    @Override
    public boolean isOp() {
        return server.isOp(uniqueId);
    }

    @Override
    public void setOp(boolean value) {
        // No recalculatePermissions call follows, unlike CraftBukkit, which recalculates the
        // player's permissions after the operator status changes.
        server.setOp(uniqueId, value);
    }
}
