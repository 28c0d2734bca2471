/*
 * Each slot supplies an item, a main index, optional extra indexes and a click action. Menu reads
 * getSlot and getSlots to place the item, and MenuListener reads them to route clicks.
 */
package com.lorsanor.core.menu.slots;

import com.lorsanor.core.utilities.item.ItemBuilder;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * One item of a menu, shown at getSlot() and at every index of getSlots().
 */
public abstract class Slot {

    public abstract ItemStack getItem(Player player);

    public abstract int getSlot();

    public abstract void onClick(Player player, int slot, ClickType clickType);

    public int[] getSlots() {
        // Null means the slot occupies getSlot() alone.
        return null;
    }

    public static boolean hasSlot(List<Slot> slots, int index) {
        // Only main indexes are compared; extra indexes from getSlots() are not checked.
        return slots.stream().anyMatch(slot -> slot.getSlot() == index);
    }

    /**
     * A grey glass pane without a name that does nothing on click.
     */
    public static Slot getGlass(int index) {
        return new Slot() {
            @Override
            public ItemStack getItem(Player player) {
                // A new item is built on every call, so each open or update gets a fresh stack.
                return new ItemBuilder(Material.STAINED_GLASS_PANE).setDurability(7).setName(" ").toItemStack();
            }

            @Override
            public int getSlot() {
                return index;
            }

            @Override
            public void onClick(Player player, int slot, ClickType clickType) {
            }
        };
    }

}
