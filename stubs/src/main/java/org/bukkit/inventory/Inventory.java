// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.inventory;

public interface Inventory {

    int getSize();

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    void clear();

    String getTitle();
}
