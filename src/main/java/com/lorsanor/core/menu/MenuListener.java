/*
 * Routes clicks to the menu registered for the clicker in MenuManager and forgets that menu on
 * close. A player therefore counts as being in a menu from the moment Menu.open registers it until
 * his next inventory close.
 */
package com.lorsanor.core.menu;

import com.lorsanor.core.menu.menu.Menu;
import com.lorsanor.core.menu.slots.Slot;
import com.lorsanor.core.plugin.Hexa;

import java.util.Arrays;

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

@RequiredArgsConstructor
public class MenuListener implements Listener {

    private final Hexa plugin;

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Menu menu = plugin.getMenuManager().getOpenMenus().get(event.getWhoClicked().getUniqueId());
        if (menu == null) return;

        // Nothing moves while a menu is open, not even in the player's own inventory.
        event.setCancelled(true);

        int index = event.getRawSlot();
        // Raw slots at or past the top inventory's size belong to the player's own inventory, and
        // negative ones (such as clicks outside the window) are out of range too; the click stays
        // cancelled but reaches no slot.
        if (index < 0 || index >= event.getInventory().getSize()) return;

        Player player = (Player) event.getWhoClicked();
        for (Slot slot : menu.getSlots(player)) {
            // The first slot whose main index or extra indexes contain the click handles it, so
            // when slots overlap, list order decides.
            if (slot.getSlot() == index || (slot.getSlots() != null && Arrays.stream(slot.getSlots()).anyMatch(i -> i == index))) {
                slot.onClick(player, index, event.getClick());
                return;
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        plugin.getMenuManager().getOpenMenus().remove(event.getPlayer().getUniqueId());
    }

}
