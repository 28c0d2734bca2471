// Stand-in for CraftBukkit's inventory (the server side of org.bukkit.inventory.Inventory).
package org.bukkit.craftbukkit.inventory;

import java.util.Arrays;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Slots holding copies of the items put in them.
 */
public class CraftInventory implements Inventory {

    private final ItemStack[] items;
    private final String title;

    public CraftInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Air is kept here as a copied item; CraftBukkit empties the slot for it instead.
        items[index] = item == null ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }
}
