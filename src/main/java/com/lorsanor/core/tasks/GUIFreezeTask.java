/*
 * On each run, reopens the freeze screen for every online player whose PlayerData is marked as
 * GUI-frozen and who is not already looking at it. It reads MenuManager's open-menu map to tell
 * whether a FreezeMenu is shown. A player cannot leave the screen for longer than the gap between
 * runs until isGuiFrozen turns false. After that the task leaves the screen alone, and it stays
 * open until the player closes it.
 */
package com.lorsanor.core.tasks;

import com.lorsanor.core.menu.menu.Menu;
import com.lorsanor.core.menu.slots.Slot;
import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.item.ItemBuilder;
import com.zenvirex.core.api.player.PlayerData;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps GUI-frozen players in the freeze screen: whoever closed it gets it opened again.
 */
public class GUIFreezeTask implements Runnable {

    @Override
    public void run() {
        Hexa plugin = Hexa.INSTANCE;

        for (Player player : Utilities.getOnlinePlayers()) {
            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
            // Players whose data is not loaded are skipped rather than frozen.
            if (playerData == null || !playerData.isGuiFrozen()) continue;

            // instanceof is false for null, so a player with no open menu also gets the screen,
            // and any other open menu is replaced by it.
            if (!(plugin.getMenuManager().getOpenMenus().get(player.getUniqueId()) instanceof FreezeMenu)) {
                new FreezeMenu().open(player);
            }
        }
    }

    private static class FreezeMenu extends Menu {

        @Override
        public List<Slot> getSlots(Player player) {
            // The single item sits at slot 4, the middle of a nine-slot row.
            return Collections.singletonList(new Slot() {
                @Override
                public ItemStack getItem(Player player) {
                    return new ItemBuilder(Material.PACKED_ICE).setName("&cYou are frozen")
                            .addLoreLine("&7Don't log out and follow")
                            .addLoreLine("&7the staff's instructions.")
                            .toItemStack();
                }

                @Override
                public int getSlot() {
                    return 4;
                }

                // The handler does nothing, so clicking the item has no effect beyond what Menu
                // itself does.
                @Override
                public void onClick(Player player, int slot, ClickType clickType) {
                }
            });
        }

        @Override
        public String getName(Player player) {
            return CC.translate("&cYou are frozen");
        }

    }

}
