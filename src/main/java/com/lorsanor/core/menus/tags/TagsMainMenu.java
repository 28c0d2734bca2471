/*
 * Lists every loaded tag in a paged menu, sorted by weight from highest to lowest, and lets the
 * player toggle one as his own tag. getPages and getSwitchableSlots each read and sort the tags
 * again on every call, so the page count and contents follow the current tag list. TagSlot uses
 * isSelected against the player's data both to draw its lore and to decide what a click does. A
 * click changes the in-memory PlayerData at once, saves it asynchronously and redraws the menu.
 */
package com.lorsanor.core.menus.tags;

import com.lorsanor.core.enums.Language;
import com.lorsanor.core.menu.menu.SwitchableMenu;
import com.lorsanor.core.menu.slots.Slot;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.general.Tasks;
import com.lorsanor.core.utilities.item.ItemBuilder;
import com.zenvirex.core.api.player.PlayerData;
import com.zenvirex.core.api.tags.Tag;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Every tag, highest weight first, 27 a page in the rows between the page buttons.
 */
public class TagsMainMenu extends SwitchableMenu {

    private static final int PER_PAGE = 27;

    @Override
    public String getName(Player player) {
        return CC.translate("&6Tags &7(" + getPage() + "/" + getPages(player) + ")");
    }

    @Override
    public int getPages(Player player) {
        // This is ceiling division: 27 tags give 1 page and 28 give 2; with no tags the result is
        // still 1, so the title never reads "1/0".
        return Math.max(1, (getTags().size() + PER_PAGE - 1) / PER_PAGE);
    }

    @Override
    public List<Slot> getSwitchableSlots(Player player) {
        List<Slot> slots = new ArrayList<>();
        List<Tag> tags = getTags();

        // Page p covers indices (p-1)*27 up to p*27 exclusive, capped at the list size; for
        // example, page 2 of 40 tags covers indices 27 to 39.
        for (int i = (getPage() - 1) * PER_PAGE; i < Math.min(tags.size(), getPage() * PER_PAGE); i++) {
            // i % PER_PAGE restarts at 0 on each page and the offset of 9 skips the first row, so
            // slots run from 9 to 35; for example, index 30 goes to slot 12.
            slots.add(new TagSlot(tags.get(i), 9 + i % PER_PAGE));
        }
        return slots;
    }

    private List<Tag> getTags() {
        // Each call sorts into a new list, and tags of equal weight keep the order in which
        // getTags yields them.
        return plugin.getTagManagement().getTags().stream()
                .sorted(Comparator.comparingInt(Tag::getWeight).reversed())
                .collect(Collectors.toList());
    }

    private boolean isSelected(PlayerData playerData, Tag tag) {
        // The match is by name ignoring case, not by object identity; a null current tag means
        // nothing is selected.
        return playerData.getTag() != null && playerData.getTag().getName().equalsIgnoreCase(tag.getName());
    }

    @AllArgsConstructor
    private class TagSlot extends Slot {

        private final Tag tag;
        private final int slot;

        @Override
        public ItemStack getItem(Player player) {
            boolean selected = isSelected(plugin.getPlayerManagement().getPlayerData(player.getUniqueId()), tag);

            return new ItemBuilder(Material.NAME_TAG)
                    .setName(tag.getFormat())
                    .addLoreLine("&7Name: &f" + tag.getName())
                    .addLoreLine(" ")
                    .addLoreLine(selected ? "&aSelected. &7Click to remove it." : "&eClick to select.")
                    .toItemStack();
        }

        @Override
        public int getSlot() {
            return slot;
        }

        @Override
        public void onClick(Player player, int slot, ClickType clickType) {
            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());

            if (isSelected(playerData, tag)) {
                playerData.setTag("");
                player.sendMessage(Language.TAG_REMOVED.toString());
            } else {
                playerData.setTag(tag.getName());
                player.sendMessage(Language.TAG_SELECTED.toString().replace("<tag>", tag.getFormat()));
            }

            // The save runs off the main thread while update(player) redraws at once from the
            // already changed in-memory data, so the lore switches without waiting for the write.
            Tasks.runAsync(plugin, () -> playerData.save());
            update(player);
        }

    }

}
