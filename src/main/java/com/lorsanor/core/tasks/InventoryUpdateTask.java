/*
 * On each run, snapshots every online player's current inventory into the offline inventory held
 * by his PlayerData through its save(player) method, and skips players whose data is not loaded.
 */
package com.lorsanor.core.tasks;

import com.lorsanor.core.plugin.Hexa;
import com.lorsanor.core.utilities.Utilities;
import com.zenvirex.core.api.player.PlayerData;

import org.bukkit.entity.Player;

/**
 * Copies each online player's inventory into his offline inventory and stores it.
 */
public class InventoryUpdateTask implements Runnable {

    private Hexa plugin = Hexa.INSTANCE;

    @Override
    public void run() {
        for (Player player : Utilities.getOnlinePlayers()) {
            PlayerData playerData = plugin.getPlayerManagement().getPlayerData(player.getUniqueId());
            if (playerData == null) continue;

            playerData.getOfflineInventory().save(player);
        }
    }

}
