/*
 * On each run, walks MenuManager's open-menu map and calls update on every menu whose
 * isUpdateInTask is true, skipping entries whose player is no longer online.
 */
package com.lorsanor.core.tasks;

import com.lorsanor.core.plugin.Hexa;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Re-fills every open menu that asked to be updated.
 */
public class MenuTask implements Runnable {

    @Override
    public void run() {
        Hexa.INSTANCE.getMenuManager().getOpenMenus().forEach((uuid, menu) -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && menu.isUpdateInTask()) menu.update(player);
        });
    }

}
