// Stand-in for the Bukkit API (1.8.8 signatures, only what the project calls).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    /** One item a stack: nothing here makes more. */
    private final int amount = 1;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    /** A copy of the item's meta: changes show only once given back with setItemMeta. */
    public ItemMeta getItemMeta() {
        // Every type, air included, gets a fresh meta here; Bukkit asks the item factory, which
        // gives null for air.
        return meta == null ? new CraftMetaItem() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        // Always true here; Bukkit returns false when the meta does not fit the type.
        return true;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack itemStack = (ItemStack) super.clone();
            if (meta != null) itemStack.meta = meta.clone();
            return itemStack;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(type.name()).append(" x ").append(amount);
        if (durability != 0) builder.append(" (").append(durability).append(')');
        if (meta != null && meta.hasDisplayName()) builder.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta != null && meta.hasLore()) builder.append(' ').append(String.join(" / ", meta.getLore()));
        return builder.toString();
    }
}
