// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.event.inventory;

/**
 * No constant is named here: the stand-in server passes no action (nothing reads it).
 */
public enum InventoryAction {
}
