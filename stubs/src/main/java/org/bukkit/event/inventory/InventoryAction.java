// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PICKUP_HALF, MOVE_TO_OTHER_INVENTORY, UNKNOWN
}
