/*
 * Builds the forward paging button for a SwitchableMenu. The item's lore and its click handler
 * both compare the menu's current page with the page count for the viewing player, so the button
 * shows and acts on the same test. A click moves forward one page only while the current page is
 * below the count; otherwise the player gets a chat message instead.
 */
package com.lorsanor.core.menu.slots.pages;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.menu.menu.SwitchableMenu;
import com.lorsanor.core.menu.slots.Slot;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.item.ItemBuilder;

import lombok.AllArgsConstructor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

@AllArgsConstructor
public class NextPageSlot extends Slot {

    private final SwitchableMenu switchableMenu;

    @Override
    public ItemStack getItem(Player player) {
        ItemBuilder item = new ItemBuilder(Material.MELON);
        item.setName("&e&lNext page");
        item.addLoreLine(" ");

        // With page 2 of 3 this branch shows "Page: (2/3)"; at page 3 of 3 the else branch is
        // taken and the same counter reads "(3/3)".
        if (switchableMenu.getPage() < switchableMenu.getPages(player)) {
            item.addLoreLine("&6Click to head");
            item.addLoreLine("&6over to next page.");
            item.addLoreLine(" ");
            item.addLoreLine("&ePage: &7(&c" + switchableMenu.getPage() + "&7/&c" + switchableMenu.getPages(player) + "&7)");
        } else {
            item.addLoreLine("&cThere is no next page.");
            item.addLoreLine("&cYou're on the last page.");
            item.addLoreLine(" ");
            item.addLoreLine("&ePage: &7(&c" + switchableMenu.getPage() + "&7/&c" + switchableMenu.getPages(player) + "&7)");
        }

        item.addLoreLine(" ");

        return item.toItemStack();
    }

    @Override
    public void onClick(Player player, int slot, ClickType clickType) {
        // This is the lore test inverted, so changePage is never asked to go past the page count.
        if (switchableMenu.getPage() >= switchableMenu.getPages(player)) {
            player.sendMessage(CC.translate(Language.PREFIX + "&cYou're on the last page of the menu!"));
            return;
        }

        switchableMenu.changePage(player, 1);
    }

    @Override
    public int getSlot() {
        return 8;
    }

    @Override
    public int[] getSlots() {
        return new int[] { 44 };
    }
}
