/*
 * Builds an ItemStack step by step, with each setter returning the builder so calls chain, and
 * names and lore colour-translated.
 */
package com.lorsanor.core.utilities.item;

import com.lorsanor.core.utilities.chat.CC;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {

    private final ItemStack item;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
    }

    public ItemBuilder setName(String name) {
        // Bukkit hands out a copy of the meta, so it has to be set back on the item for the change
        // to stick.
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(CC.translate(name));
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder addLoreLine(String line) {
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        lore.add(CC.translate(line));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder setDurability(int durability) {
        // The int is cast to short, so values beyond its range wrap; 40000 becomes -25536.
        item.setDurability((short) durability);
        return this;
    }

    public ItemStack toItemStack() {
        // Returns the builder's own stack, not a copy, so later builder calls still change it.
        return item;
    }

}
