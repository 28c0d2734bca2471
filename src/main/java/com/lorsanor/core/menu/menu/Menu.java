/*
 * open and update both build the item map from getSlots on the calling thread and hand only the
 * inventory work to Tasks.run. open sizes and creates a fresh inventory, then registers the menu
 * in MenuManager. update refills that same inventory, so it relies on an earlier open of this menu
 * object.
 */
package com.lorsanor.core.menu.menu;

import com.lorsanor.core.menu.slots.Slot;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.general.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu built from slots. Items are built on the calling thread (menus are opened from
 * async command tasks) and the inventory is touched on the main thread only.
 */
public abstract class Menu {

    public Hexa plugin = Hexa.INSTANCE;

    /** Re-filled every second by MenuTask while open. */
    @Getter @Setter private boolean updateInTask = false;
    /**
     * Set by open inside the task and reused by update.
     */
    private Inventory inventory;

    public abstract List<Slot> getSlots(Player player);

    public abstract String getName(Player player);

    public void open(Player player) {
        Map<Integer, ItemStack> items = getItems(player);
        // Enough rows of nine for the highest slot, at most six.
        int size = Math.min(54, (items.keySet().stream().max(Integer::compare).orElse(0) / 9 + 1) * 9);
        String name = getName(player);

        Tasks.run(plugin, () -> {
            // He may have quit meanwhile; a menu kept for him would count as open when he returns.
            if (!player.isOnline()) return;
            inventory = Bukkit.createInventory(null, size, name);
            items.forEach(inventory::setItem);
            // Opening closes the previous inventory first, whose close event forgets the old menu.
            player.openInventory(inventory);
            plugin.getMenuManager().getOpenMenus().put(player.getUniqueId(), this);
        });
    }

    /**
     * Re-fills the open inventory in place.
     */
    public void update(Player player) {
        Map<Integer, ItemStack> items = getItems(player);

        Tasks.run(plugin, () -> {
            inventory.clear();
            items.forEach(inventory::setItem);
        });
    }

    /**
     * All extra indexes of a slot share its one item. When two slots claim the same index, the
     * later slot in the list wins.
     */
    private Map<Integer, ItemStack> getItems(Player player) {
        Map<Integer, ItemStack> items = new HashMap<>();

        for (Slot slot : getSlots(player)) {
            ItemStack item = slot.getItem(player);
            items.put(slot.getSlot(), item);

            if (slot.getSlots() == null) continue;
            for (int index : slot.getSlots()) items.put(index, item);
        }
        return items;
    }

}
