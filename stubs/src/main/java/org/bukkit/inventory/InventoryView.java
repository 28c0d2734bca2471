// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * An open window: the top inventory over the player's own. Raw slots count through the top
 * inventory first, then the player's.
 */
public abstract class InventoryView {

    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract HumanEntity getPlayer();

    public final String getTitle() {
        return getTopInventory().getTitle();
    }
}
