// Stand-in for CraftBukkit's player inventory (the server side of org.bukkit.inventory.PlayerInventory).
package org.bukkit.craftbukkit.inventory;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {

    private final ItemStack[] armor = new ItemStack[4];

    public CraftInventoryPlayer() {
        super(36, "container.inventory");
    }

    @Override
    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    /** Null empties every armour slot. */
    @Override
    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < armor.length; i++) {
            ItemStack item = items == null || i >= items.length ? null : items[i];
            armor[i] = item == null ? null : item.clone();
        }
    }
}
