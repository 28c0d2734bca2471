/*
 * Holds a single slot at index 4, so Menu.open gives a single row of nine. A click closes the
 * menu, tells the player the import has started, and starts the import handler on an async task.
 */
package com.lorsanor.core.menus.migrate;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.menu.menu.Menu;
import com.lorsanor.core.menu.slots.Slot;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.general.Tasks;
import com.lorsanor.core.utilities.item.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * One button that imports the files under exported-data.
 */
public class ImportMenu extends Menu {

    @Override
    public List<Slot> getSlots(Player player) {
        List<Slot> slots = new ArrayList<>();

        slots.add(new Slot() {
            @Override
            public ItemStack getItem(Player player) {
                return new ItemBuilder(Material.CHEST).setName("&aImport data")
                        .addLoreLine("&7Imports ranks, tags, punishments")
                        .addLoreLine("&7and player data from &cexported-data&7.")
                        .toItemStack();
            }

            @Override
            public int getSlot() {
                return 4;
            }

            @Override
            public void onClick(Player player, int slot, ClickType clickType) {
                // Closing fires the close event, which removes this menu from MenuManager before
                // the import starts.
                player.closeInventory();
                player.sendMessage(Language.IMPORT_STARTED.toString());
                // Runs through Tasks.runAsync; this is the same import handler whose isInProgress
                // onPreLogin checks to turn players away.
                Tasks.runAsync(plugin, () -> plugin.getImportHandler().startImporting());
            }
        });
        return slots;
    }

    @Override
    public String getName(Player player) {
        return CC.translate("&aImport data");
    }

}
