/*
 * Builds a menu with one button per punishment type plus one that wipes every type, and a click
 * deletes the matching documents from the punishments collection. getSlots places the type buttons
 * at indices from 0 in enum order and the wipe-all button at 8, and each WipeSlot keeps its type
 * and position. The delete runs off the main thread through Tasks.runAsync, and the clicking
 * player is then told how many documents were removed.
 */
package com.lorsanor.core.menus.punishments;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.managers.punishments.PunishmentType;
import com.lorsanor.core.menu.menu.Menu;
import com.lorsanor.core.menu.slots.Slot;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.general.Tasks;
import com.lorsanor.core.utilities.item.ItemBuilder;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import org.bson.Document;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Deletes stored punishments of one type, or all of them, from the punishments collection.
 */
public class WipeMenu extends Menu {

    @Override
    public List<Slot> getSlots(Player player) {
        List<Slot> slots = new ArrayList<>();

        // A button's index follows the enum order, so reordering PunishmentType constants moves
        // the buttons.
        PunishmentType[] types = PunishmentType.values();
        for (int i = 0; i < types.length; i++) {
            slots.add(new WipeSlot(types[i], i));
        }
        slots.add(new WipeSlot(null, 8));
        return slots;
    }

    @Override
    public String getName(Player player) {
        return CC.translate("&4Wipe punishments");
    }

    /** A null type wipes every punishment. */
    @AllArgsConstructor
    private class WipeSlot extends Slot {

        private final PunishmentType type;
        private final int slot;

        @Override
        public ItemStack getItem(Player player) {
            if (type == null) {
                return new ItemBuilder(Material.REDSTONE_BLOCK).setName("&4Wipe all punishments")
                        .addLoreLine("&7Deletes every stored punishment.").toItemStack();
            }
            // The label uses the lower-cased enum name, so a constant named FOO reads "Wipe foo
            // punishments".
            return new ItemBuilder(Material.BOOK).setName("&cWipe " + type.name().toLowerCase() + " punishments")
                    .addLoreLine("&7Deletes every stored " + type.name().toLowerCase() + ".").toItemStack();
        }

        @Override
        public int getSlot() {
            return slot;
        }

        @Override
        public void onClick(Player player, int slot, ClickType clickType) {
            // The database round trip runs asynchronously so it does not hold up the server
            // thread; the result message is also sent from that task.
            Tasks.runAsync(plugin, () -> {
                // An empty Document filter matches every document, so deleteMany clears the whole
                // collection; otherwise only documents whose "type" field equals type.toString()
                // are removed.
                long count = plugin.getMongoManager().getPunishments()
                        .deleteMany(type == null ? new Document() : Filters.eq("type", type.toString()))
                        .getDeletedCount();

                // <type> becomes "all" or the lower-cased enum name, and <count> becomes the
                // deleted count reported by the driver.
                player.sendMessage(Language.PUNISHMENTS_WIPED.toString()
                        .replace("<type>", type == null ? "all" : type.name().toLowerCase())
                        .replace("<count>", String.valueOf(count)));
            });
        }

    }

}
