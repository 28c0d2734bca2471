/*
 * Builds the backward paging button for a SwitchableMenu and mirrors the next-page button. Its
 * lore and its click handler both read the menu's current page and the per-player page count, and
 * a click moves back one page by calling changePage with -1. The lore shows the go-back text only
 * above page 1, and a click is refused with a chat message when the page is exactly 1.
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
public class PreviousPageSlot extends Slot {

    private final SwitchableMenu switchableMenu;

    @Override
    public ItemStack getItem(Player player) {
        ItemBuilder item = new ItemBuilder(Material.MELON);
        item.setName("&e&lPrevious Page");
        item.addLoreLine(" ");

        // Page numbers are read as starting at 1; at page 1 of 4 the else branch shows "Page:
        // (1/4)".
        if (switchableMenu.getPage() > 1) {
            item.addLoreLine("&6Click to head");
            item.addLoreLine("&6over to previous page.");
            item.addLoreLine(" ");
            item.addLoreLine("&ePage: &7(&c" + switchableMenu.getPage() + "&7/&c" + switchableMenu.getPages(player) + "&7)");
        } else {
            item.addLoreLine("&cThere is no previous page.");
            item.addLoreLine("&cYou're on the first page.");
            item.addLoreLine(" ");
            item.addLoreLine("&ePage: &7(&c" + switchableMenu.getPage() + "&7/&c" + switchableMenu.getPages(player) + "&7)");
        }

        item.addLoreLine(" ");

        return item.toItemStack();
    }

    @Override
    public void onClick(Player player, int slot, ClickType clickType) {
        // Equality with 1 is the only stop, so from page 2 a click calls changePage with -1, and
        // after that further clicks are refused.
        if (switchableMenu.getPage() == 1) {
            player.sendMessage(CC.translate(Language.PREFIX + "&cYou're on the first page of the menu!"));
            return;
        }

        switchableMenu.changePage(player, -1);
    }

    @Override
    public int getSlot() {
        return 0;
    }

    @Override
    public int[] getSlots() {
        return new int[] { 36 };
    }

}
