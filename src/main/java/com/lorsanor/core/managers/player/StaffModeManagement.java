/*
 * Clears the staff-mode flag on the PlayerData that is loaded for the player on this server.
 */
package com.lorsanor.core.managers.player;

import com.lorsanor.core.managers.Handler;
import com.lorsanor.core.plugin.Hexa;

import org.bukkit.entity.Player;

/**
 * Nothing here enters staff mode, so leaving it only clears the flag.
 */
public class StaffModeManagement extends Handler {

    public StaffModeManagement(Hexa plugin) {
        super(plugin);
    }

    public void disableStaffMode(Player player) {
        plugin.getPlayerManagement().getPlayerData(player.getUniqueId()).setInStaffMode(false);
    }
}
