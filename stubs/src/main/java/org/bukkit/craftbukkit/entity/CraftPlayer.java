// Stand-in for CraftBukkit's player (the server side of org.bukkit.entity.Player).
package org.bukkit.craftbukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * A joined player. What the server sends the player is printed as "[name] message".
 */
public class CraftPlayer extends CraftHumanEntity implements Player {

    private final InetSocketAddress address;
    private volatile String displayName;
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            // Sends only the plain text, so colours and click or hover actions are lost, where
            // Spigot passes the whole component on to the client.
            CraftPlayer.this.sendMessage(component.toPlainText());
        }
    };

    public CraftPlayer(CraftServer server, String name, UUID uniqueId, InetSocketAddress address) {
        super(server, name, uniqueId);
        this.address = address;
        this.displayName = name;
    }

    @Override
    public void sendMessage(String message) {
        // Prints through the server, where CraftBukkit sends a chat packet to the client.
        server.print(getName(), message);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? getName() : name;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public Player getPlayer() {
        return this;
    }

    @Override
    public long getFirstPlayed() {
        return server.getFirstPlayed(getUniqueId());
    }

    @Override
    public boolean teleport(Location location) {
        super.teleport(location);
        sendMessage("TELEPORTED to " + location.getWorld().getName() + " " + location.getX() + ", " + location.getY() + ", " + location.getZ());
        // Always true and fires no PlayerTeleportEvent; CraftBukkit fires one and returns false if
        // it is cancelled.
        return true;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        InventoryView view = super.openInventory(inventory);
        server.printInventory(this, inventory);
        return view;
    }

    /** Closes on the calling thread, as 1.8.8 does, firing the close event there. */
    @Override
    public void closeInventory() {
        InventoryView view = getOpenInventory();
        handleInventoryClose();
        if (view != getOpenInventory()) sendMessage("CLOSED " + view.getTitle());
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + getName() + "}";
    }
}
