/*
 * Holds the latest inventory and armour arrays taken from a live player and writes them to a
 * per-player YAML file. update only copies the arrays in, save() writes whatever update last took,
 * and save(Player) does both in that order.
 */
package com.lorsanor.core.data.other;

import com.lorsanor.core.plugin.Hexa;
import com.zenvirex.core.api.player.PlayerData;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The last copy of a player's inventory and armour, stored in the data folder as
 * inventories/uuid.yml with each item as "MATERIAL:amount:durability" (empty slots "AIR:0:0").
 */
@RequiredArgsConstructor
public class OfflineInventory {

    private final Hexa plugin;
    private final PlayerData playerData;
    /**
     * Both arrays are empty until the first update, so calling save() before it writes two empty
     * lists.
     */
    private ItemStack[] contents = new ItemStack[0], armor = new ItemStack[0];

    public void update(Player player) {
        contents = player.getInventory().getContents();
        armor = player.getInventory().getArmorContents();
    }

    public void save(Player player) {
        update(player);
        save();
    }

    /**
     * Stores the copy the last update took.
     */
    public void save() {
        YamlConfiguration configuration = new YamlConfiguration();
        configuration.set("contents", toStrings(contents));
        configuration.set("armor", toStrings(armor));

        File file = new File(plugin.getDataFolder(), "inventories/" + playerData.getUniqueId() + ".yml");
        // Creates the inventories folder on first use; a failed save only prints the stack trace,
        // and nothing is retried or reported.
        file.getParentFile().mkdirs();
        try {
            configuration.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static List<String> toStrings(ItemStack[] items) {
        // For example, 16 STONE with durability 0 becomes "STONE:16:0".
        return Arrays.stream(items).map(item -> item == null ? "AIR:0:0" : item.getType().name() + ":" + item.getAmount() + ":" + item.getDurability()).collect(Collectors.toList());
    }
}
